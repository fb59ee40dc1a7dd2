/*
 * Holds one composable lambda that shows the position-metadata attribute editor for a field named
 * geometry, with every flag in its state set to true and handlers that ignore every event. The
 * editor can therefore be rendered and clicked through without any state holder behind it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.positionmetadata.TypeViewPositionMetaDataComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Suppress("ktlint:standard:trailing-comma-on-declaration-site", "ktlint:standard:filename")
internal object `ComposableSingletons$TypeViewPositionMetaDataScreenKt` {
    /**
     * The lambda is a property of the object, so every caller gets the same instance instead of a
     * new one built on each composition.
     */
    internal val `lambda-1`: @Composable () -> Unit =
        composableLambdaInstance(
            -408213251,
            false,
            @Composable {
                val state =
                    AttributeUiState(
                        fieldType = FieldType.FieldTypePositionMetaData,
                        name = "geometry",
                        label = "Geometry",
                        isEditable = true,
                        value = "",
                        isVisible = true,
                        isEnabled = true,
                        showLabel = true,
                        rangeMinError = "",
                    )
                // The no-op handlers are wrapped in remember so the same function objects survive
                // recomposition; without it the editor would receive new callback parameters on
                // every pass.
                val onUiEvent = remember { { _: AttributeEditorUiEvent -> } }
                val onValueChange = remember { { _: AttributeEditorUiEvent.ValueChangedEvent -> } }
                TypeViewPositionMetaDataComposable(
                    state = state,
                    onUiEvent = onUiEvent,
                    onValueChange = onValueChange,
                )
            },
        ) as @Composable () -> Unit
}
