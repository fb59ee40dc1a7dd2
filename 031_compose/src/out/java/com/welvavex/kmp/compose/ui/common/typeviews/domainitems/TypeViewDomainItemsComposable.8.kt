/*
 * Renders a collapsible header card for a group of related domain items and turns card actions
 * into attribute editor events. The header row holds a chevron that toggles the caller-owned
 * expanded flag, the group's type description as a title, and an add button that requests a new
 * child item. The item list below the row is shown only while the flag is set. The action handler
 * maps an action name to an event after calling the supplied close callback.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun RelatedDomainItemGroupCardContent(
    relatedDomainItemDisplayItem: RelatedDomainItemDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    attributeColumnName: String,
    rotationState: State<Float>,
    isExpanded: MutableState<Boolean>
) {
    Column {
        Row(
            modifier = Modifier
                .padding(
                    horizontal = 12.dp,
                    vertical = 16.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The chevron's angle comes from rotationState, but a click only flips isExpanded, so
            // the caller must derive or animate the angle from that flag to keep the two in step.
            ImageButton(
                SharedRes.images.chevron_down,
                Modifier
                    .size(24.dp)
                    .rotate(rotationState.value)
                    .kmpTestTag("expandAndCollapseButton"),
                ModusTheme.colors.onSurface,
                "Expand and Collapse Icon",
                {
                    isExpanded.value = !isExpanded.value
                }
            )

            // A null type description falls back to "Smart Forms". weight(1f) gives the title the
            // leftover width, which pushes the add button to the row's end.
            ModusText(
                text = relatedDomainItemDisplayItem.domainItemTypeDescription
                    ?: "Smart Forms",
                style = ModusTheme.typography.h5,
                modifier = Modifier.weight(1f),
                color = ModusTheme.colors.onSurface,
            )

            // New child items take the type of the first listed item
            val onAddClick = remember(relatedDomainItemDisplayItem, onUiEvent, attributeColumnName) {
                {
                    // When the list is empty or the first item's type id is null, the click sends
                    // nothing, so the add button does nothing for such a group.
                    relatedDomainItemDisplayItem.domainItemList.firstOrNull()?.domainItemTypeId?.let {
                        onUiEvent(AttributeEditorUiEvent.OnAddChildDomainItemEvent(attributeColumnName, it))
                    }
                }
            }

            ImageButton(
                SharedRes.images.ic_add,
                Modifier.size(24.dp),
                ModusTheme.colors.primary,
                text(SharedRes.strings.add),
                onAddClick
            )
        }
        // The card list is composed only while isExpanded is true, and collapsing animates it out
        // of view.
        AnimatedVisibility(
            visible = isExpanded.value,
        ) {
            RelatedDomainItemCardList(
                relatedDomainItemDisplayItem.domainItemList,
                attributeColumnName,
                onUiEvent
            )
        }
    }
}

/**
 * Only "EDIT" and "DELETE" are handled. Any other name matches no branch, so neither onClose nor
 * onUiEvent runs. Both branches send the item's id together with the attribute column name.
 */
private fun RelatedDomainItemCardActionHandler(onClose: () -> Unit, onUiEvent: (AttributeEditorUiEvent) -> Unit, domainItemDisplayItem: DomainItemListDisplayItem, attributeColumnName: String, actionName: String) {
    when (actionName) {
        "EDIT" -> {
            // The close callback runs before the event is sent, in both branches.
            onClose()
            onUiEvent(
                AttributeEditorUiEvent.DomainItemSelectedEvent(
                    domainItemId = domainItemDisplayItem.domainItemId,
                    attributeColumnName = attributeColumnName
                )
            )
        }

        "DELETE" -> {
            onClose()
            onUiEvent(
                AttributeEditorUiEvent.OnDeleteFormListItemEvent(
                    domainItemId = domainItemDisplayItem.domainItemId,
                    columnName = attributeColumnName
                )
            )
        }

    }
}
