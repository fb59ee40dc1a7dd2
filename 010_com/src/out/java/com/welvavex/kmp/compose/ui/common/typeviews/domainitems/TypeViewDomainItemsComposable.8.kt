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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The caller owns both the expansion flag and the chevron rotation, so collapse state survives as
 * long as the caller keeps those states.
 */
@Composable
private fun relatedDomainItemGroupCardContent(
    relatedDomainItemDisplayItem: RelatedDomainItemDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    attributeColumnName: String,
    rotationState: State<Float>,
    isExpandedState: MutableState<Boolean>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row with expand/collapse control and add button.
        Row(
            modifier = Modifier.padding(vertical = 16.dp, horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The click flips the current expanded value rather than setting a fixed one, so each
            // tap toggles the group.
            ImageButton(
                imageResource = SharedRes.images.chevron_down,
                modifier = Modifier.size(24.dp)
                    .rotate(relatedDomainItemGroupCardRotation(rotationState = rotationState))
                    .kmpTestTag("expandAndCollapseButton"),
                tint = ModusTheme.colors.onSurface,
                contentDescription = "Expand and Collapse Icon",
                onClick = {
                    setRelatedDomainItemGroupCardIsExpanded(
                        isExpandedState,
                        !relatedDomainItemGroupCardIsExpanded(isExpandedState = isExpandedState)
                    )
                }
            )
            // If the group has no type description, "Smart Forms" is shown instead. The weight
            // lets this text fill the row so the add button sits at the far end.
            ModusText(
                text = relatedDomainItemDisplayItem.domainItemTypeDescription ?: "Smart Forms",
                style = ModusTheme.typography.h5,
                modifier = Modifier.weight(1f),
                color = ModusTheme.colors.onSurface
            )
            ImageButton(
                modifier = Modifier.size(24.dp),
                imageResource = SharedRes.images.ic_add,
                contentDescription = text(SharedRes.strings.add),
                onClick = {
                    relatedDomainItemDisplayItem.domainItemList.firstOrNull()?.run {
                        // The child's type is taken from the first item in the group, so every
                        // item is assumed to share one type. With an empty list or a null type id,
                        // the click does nothing.
                        domainItemTypeId?.let { relatedDomainItemTypeId ->
                            onUiEvent(
                                AttributeEditorUiEvent.OnAddChildDomainItemEvent(
                                    attributeColumnName,
                                    relatedDomainItemTypeId
                                )
                            )
                        }
                    }
                },
                tint = ModusTheme.colors.primary
            )
        }
        // Show the group's items only while the group is expanded.
        AnimatedVisibility(visible = relatedDomainItemGroupCardIsExpanded(isExpandedState = isExpandedState)) {
            // The AnimatedVisibility scope is passed on so the content can use its enter and exit
            // animations.
            relatedDomainItemGroupCardAnimatedContent(
                relatedDomainItemDisplayItem = relatedDomainItemDisplayItem,
                attributeColumnName = attributeColumnName,
                onUiEvent = onUiEvent,
                scope = this
            )
        }
    }
}

/**
 * This returns the state's current value at the moment of the call.
 */
private fun relatedDomainItemCardShowMoreActionsSheet(showMoreActionsSheetState: MutableState<Boolean>): Boolean {
    return showMoreActionsSheetState.value
}
