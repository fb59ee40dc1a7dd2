/*
 * Provides one shared composable that renders the attachments type view with fixed test data. The
 * data is a view-only photo field allowing up to 50 attachments. Value changes are only logged,
 * and all other events are dropped.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsComposable
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsTestData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.info

object `ComposableSingletons$AttachmentsScreenKt` {
    internal val `lambda$949979776`: (Composer, Int) -> Unit = composableLambdaInstance(949979776, false) @Composable {
        // remember keeps this callback instance the same across recompositions, so the view is not
        // handed a new lambda each time; each change is written to the info log with its column
        // name and value.
        val onFieldValueChanged = remember { { e: AttributeEditorUiEvent.ValueChangedEvent -> info("Selected: ${e.columnName} ${e.value}") } }
        val attachmentState: AttributeUiState = AttributeUiState(
            fieldType = FieldType.FieldTypePhotos,
            key = "column_name_attachments",
            displayName = "Attachments",
            visible = true,
            enabled = true,
            attachedItems = TypeViewAttachmentsTestData.allItems(),
            maxAttachments = 50L,
            config = AttributeDefinitionData.Config(
                viewOnly = true,
            ),
        )
        // Other UI events are ignored in this preview.
        val onUiEvent = remember { { _: AttributeEditorUiEvent -> } }

        // State comes first, then the general event handler, then the value-change handler that
        // logs selections.
        TypeViewAttachmentsComposable(
            attachmentState,
            onUiEvent,
            onFieldValueChanged,
        )
    } as (Composer, Int) -> Unit
}
