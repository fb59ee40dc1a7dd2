package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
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
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.util.toImageBitmap
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.launch

/**
 * Card showing one related domain item's title, with a more-actions sheet that reports edit or
 * delete for it under attributeColumnName.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RelatedDomainItemCard(
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeColumnName: String,
    index: Int,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val moreActionsSheetState = rememberModalBottomSheetState()
    var showMoreActionsSheet by remember { mutableStateOf(false) }

    Surface(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all leftover width, pushing the icons to the end of the
            // row.
            ModusText(
                domainItemDisplayItem.title,
                ModusTheme.typography.h5,
                Modifier.weight(1f),
                ModusTheme.colors.primary,
            )
            if (domainItemDisplayItem.isUnsynced) {
                Image(
                    painterResource(SharedRes.images.ic_unsynced),
                    "Unsynced Icon",
                    Modifier
                        .padding(4.dp)
                        .size(24.dp)
                        .kmpTestTag("Unsynced Icon"),
                )
            }
            ImageButton(
                SharedRes.images.ic_more_vertical,
                Modifier
                    .size(24.dp)
                    .kmpTestTag("moreIconButtonTag"),
                ModusTheme.colors.onSurface,
                "More Icon Button",
            ) {
                // The flag is set before show() because the sheet is only composed while the flag
                // is true, and show() needs a sheet in composition to animate.
                scope.launch {
                    showMoreActionsSheet = true
                    moreActionsSheetState.show()
                }
            }
        }
    }

    if (showMoreActionsSheet) {
        // The flag is cleared only once hide() ends, so the sheet slides out before leaving
        // composition. invokeOnCompletion also runs if the hide is cancelled, so the flag never
        // stays true.
        val onClose: () -> Unit = {
            scope.launch { moreActionsSheetState.hide() }.invokeOnCompletion {
                showMoreActionsSheet = false
            }
        }
        ModalBottomSheet(
            onDismissRequest = onClose,
            sheetState = moreActionsSheetState,
        ) {
            // Handles the action picked in the more-actions sheet
            val onOptionsSelected: (String) -> Unit = { actionName ->
                when (actionName) {
                    "EDIT" -> {
                        // onClose only starts the hide; the event below is sent at once, without
                        // waiting for the animation.
                        onClose()
                        onUiEvent(
                            AttributeEditorUiEvent.DomainItemSelectedEvent(
                                domainItemDisplayItem.domainItemId,
                                attributeColumnName,
                            )
                        )
                    }
                    "DELETE" -> {
                        onClose()
                        onUiEvent(
                            AttributeEditorUiEvent.OnDeleteFormListItemEvent(
                                domainItemDisplayItem.domainItemId,
                                attributeColumnName,
                            )
                        )
                    }
                }
            }
            // Action names other than EDIT and DELETE match no branch and are ignored, and the
            // sheet stays open.
            MoreActionsSheetContent(onOptionSelected = { onOptionsSelected(it) })
        }
    }
}

/**
 * Shows the item's badges, wrapping onto new lines when they exceed the width.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RelatedDomainItemListItem(
    domainItemDisplayItem: DomainItemListDisplayItem,
) {
    Surface(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Badges Row
            FlowRow(
                modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // An empty badge list still leaves the row's vertical padding.
                domainItemDisplayItem.badges.forEach {
                    // A badge without a borderColor gets a border in its own background colour, so
                    // every badge has the same 1dp outline size.
                    ModusBadge(
                        modifier = Modifier
                            .background(it.backgroundColor, ModusTheme.shapes.standardButton)
                            .border(
                                1.dp,
                                it.borderColor ?: it.backgroundColor,
                                ModusTheme.shapes.standardButton,
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                            .height(24.dp)
                            .wrapContentHeight(Alignment.CenterVertically),
                        text = it.text,
                        textColor = it.textColor,
                        icon = it.badgeIcon?.toImageBitmap(),
                    )
                }
            }
        }
    }
}
