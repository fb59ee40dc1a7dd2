/*
 * Draws the field's label and then, under it, each visible child attribute as its own type view.
 * Every child is indented and gets this field's callbacks and background color, so the block looks
 * and behaves as one field.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.relatedItem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewComposableFactory
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Shows the attributes of the related item under the field's label. The view model fills
 * [AttributeUiState.relatedItemAttributesDisplayItem] with the related item's attributes, sorted by
 * column name and made read-only, so each one is drawn by its own type view.
 */
@Composable
fun TypeViewRelatedItemAttributes(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    // A null display item or a null attributes map both become an empty map, so only the label is
    // drawn.
    val attributes = attributeUiState.relatedItemAttributesDisplayItem?.attributes.orEmpty()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .kmpTestTag("typeViewRelatedItemAttributes"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The label ignores taps. isEnabled follows editable, while the children's own states
        // decide their editing.
        FieldLabel(
            text = attributeUiState.aliasName,
            testTag = "typeViewRelatedItemAttributesLabel",
            isMandatory = attributeUiState.mandatory,
            isEnabled = attributeUiState.editable,
            onClick = {},
        )
        // Hidden children are skipped and leave no gap. The rest appear in the map's iteration
        // order.
        attributes.values.filter { it.visible }.forEach { childAttribute ->
            Column(modifier = Modifier.padding(start = 8.dp)) {
                // The parent's callbacks are passed on unchanged, so child edits and events reach
                // the same handlers as this field's own.
                TypeViewComposableFactory.CreateTypeView(
                    attributeUiState = childAttribute,
                    onValueChanged = onValueChanged,
                    onUiEvent = onUiEvent,
                    backgroundColor = backgroundColor,
                )
            }
        }
    }
}
