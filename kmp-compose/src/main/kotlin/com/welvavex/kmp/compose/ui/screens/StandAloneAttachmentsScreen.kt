/*
 * Shows a field's attachments as a full screen. A ScreenWrapper supplies the title with the
 * attachment count, a top-bar add button and back handling, and a Column below holds the
 * attachment list. Adding goes out through raiseEvent as an AddFieldSpecificAttachmentEvent built
 * from the sheet state's attribute definition id. Changes to the listed attachments go out through
 * onValueChanged. The screen holds no state of its own apart from the remembered click handler.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.AttachmentsListView
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

object StandAloneAttachmentsScreen {

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    fun Content(
        showAddAttachmentsSheet: FieldAddAttachmentSheetState,
        fieldName: String?,
        attachmentList: List<AttachmentListDisplayItem>,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        raiseEvent: (AttributeEditorUiEvent) -> Unit,
        onBack: (() -> Unit)? = {},
    ) {
        // The title is formatted with the size of the list passed in, so each recomposition with a
        // new list updates the count.
        ScreenWrapper(
            title = text(SharedRes.strings.attachments_with_count, attachmentList.size),
            topAppBarActions = {
                val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
                ImageButton(
                    buttonImage = SharedRes.images.ic_add,
                    modifier = Modifier.size(if (isTablet) 40.dp else 32.dp),
                    tint = ModusTheme.colors.primary,
                    contentDescription = text(SharedRes.strings.add),
                    onClick = remember(raiseEvent, showAddAttachmentsSheet) {{
                        // The handler is remembered with raiseEvent and the sheet state as keys,
                        // so a new lambda is built only when either of them changes, and it reads
                        // the attribute definition id current at that time.
                        raiseEvent(
                            AttributeEditorUiEvent.AddFieldSpecificAttachmentEvent(
                                attributeDefinitionId = showAddAttachmentsSheet.attributeDefinitionId ?: ""
                            )
                        )
                    }},
                )
            },
            onBack = onBack ?: {}
        ) {
            Column(
                modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The list's own add option is turned off, so the top-bar button is the only place
                // to add; the list shows the existing items under the field name.
                AttachmentsListView(
                    typeViewDisplayItem = TypeViewAttachmentDisplayItem(
                        existingAttachmentList = attachmentList,
                        canAddAttachments = false,
                    ),
                    subHeader = fieldName,
                    onValueChanged = onValueChanged
                )
            }
        }
    }
}
