/*
 * Renders two Compose rows for items related through an attribute: a card with the item title, an
 * unsynced marker and an overflow button that opens an edit/delete sheet, and a list row of
 * wrapping badges with a selection checkbox. Neither function changes domain data itself; each
 * reports user actions upward through the onUiEvent callback. The card keeps its own coroutine
 * scope, sheet state and visibility flag, and routes the chosen sheet action to
 * RelatedDomainItemCardActionHandler together with a close lambda.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.utils.MoreActionItem
import com.welvavex.kmp.compose.ui.utils.MoreActionsSheet
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.util.toImageBitmap
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RelatedDomainItemCard(
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeColumnName: String,
    index: Int,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // Sheet show() and hide() are suspend calls, so click and close lambdas need this
    // composition-bound scope to launch them.
    val scope = rememberCoroutineScope()
    val moreActionsSheetState = rememberModalBottomSheetState()
    // Held with remember, so the flag survives recomposition but starts false whenever the card
    // enters composition anew.
    var showMoreActionsSheet by remember { mutableStateOf(false) }

    Surface {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the title all width left over after the icon and button, so those
            // stay pinned to the end of the row.
            ModusText(
                text = domainItemDisplayItem.title,
                modifier = Modifier.weight(1f),
                typography = ModusTheme.typography.h5,
                color = ModusTheme.colors.primary,
            )
            // The marker is composed only for unsynced items, so synced rows have no gap before
            // the button.
            if (domainItemDisplayItem.isUnsynced) {
                Image(
                    painter = painterResource(SharedRes.images.ic_unsynced),
                    contentDescription = "Unsynced Icon",
                    modifier =
                        Modifier
                            .padding(4.dp)
                            .size(24.dp)
                            .kmpTestTag("Unsynced Icon"),
                )
            }
            ImageButton(
                image = SharedRes.images.ic_more_vertical,
                contentDescription = "More Icon Button",
                modifier =
                Modifier
                    .size(24.dp)
                    .kmpTestTag("moreIconButtonTag"),
                tint = ModusTheme.colors.onSurface,
                onClick = {
                    // Opens the more-actions sheet
                    scope.launch {
                        // Setting the flag first puts the sheet into composition, and show() then
                        // animates it open.
                        showMoreActionsSheet = true
                        moreActionsSheetState.show()
                    }
                },
            )
        }
    }

    // The sheet is composed only while the flag is set; the flag is cleared once the hide ends,
    // so the sheet slides out before it leaves composition.
    if (showMoreActionsSheet) {
        // Shared by the action handler and the sheet's dismiss path, so both hide the sheet before
        // clearing the flag; invokeOnCompletion runs even if the hide job is cancelled, so the
        // flag is still reset.
        val onClose: () -> Unit = {
            scope.launch { moreActionsSheetState.hide() }.invokeOnCompletion { showMoreActionsSheet = false }
        }
        // Offers two actions with the ids EDIT and DELETE; the selected item arrives as it and is
        // passed on with the close lambda, the event callback, the display item and the column
        // name.
        MoreActionsSheet(
            moreActionsSheetState,
            listOf(MoreActionItem("EDIT", text(SharedRes.strings.edit)), MoreActionItem("DELETE", text(SharedRes.strings.delete))),
            { RelatedDomainItemCardActionHandler(onClose, onUiEvent, domainItemDisplayItem, attributeColumnName, it) },
            onClose,
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RelatedDomainItemListItem(
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeUiState: AttributeUiState,
    isSelected: Boolean,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the badges wrap onto extra lines while the checkbox keeps its place at
        // the row's end.
        FlowRow(Modifier.weight(1f)) {
            // The border falls back to the background colour, so a badge without a border colour
            // looks borderless yet keeps the same 1 dp outline size; background and border are
            // applied before padding, so the padding sits inside the outline.
            domainItemDisplayItem.badges.forEach { badge ->
                ModusBadge(
                        modifier =
                            Modifier
                                .background(
                                    badge.backgroundColor,
                                    ModusTheme.shapes.standardButton,
                                ).border(
                                    1.dp,
                                    badge.borderColor ?: badge.backgroundColor,
                                    ModusTheme.shapes.standardButton,
                                ).padding(horizontal = 4.dp, vertical = 2.dp)
                                .height(24.dp)
                                .wrapContentHeight(Alignment.CenterVertically),
                        text = badge.text,
                        textColor = badge.textColor,
                        iconBitmap = badge.badgeIcon?.toImageBitmap(),
                )
            }
        }
        // The new checked value is ignored; a toggle event with the column name and item id is
        // sent instead, so the box only changes when the caller passes a new isSelected.
        Checkbox(
            checked = isSelected,
            onCheckedChange = {
                onUiEvent(
                    AttributeEditorUiEvent.MultiSelectCheckBoxToggleEvent(
                        attributeUiState.columnName,
                        domainItemDisplayItem.domainItemId,
                    )
                )
            },
        )
    }
}
