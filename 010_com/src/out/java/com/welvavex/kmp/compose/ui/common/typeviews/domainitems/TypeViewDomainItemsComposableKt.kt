package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.generated.resources.ModusRes
import com.welvavex.kmp.compose.theme.EllipsizeTextStyle
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import org.jetbrains.compose.resources.painterResource

// Shows the filter, sort and zoom-all controls of the domain items type view.
// The bar is laid out only when one of them, or the add button, is enabled.
@Composable
private fun AllFilterBar(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    val relatedDomainItems = attributeUiState.relatedDomainItems

    // The display items are used here only to decide whether the zoom-all button shows.
    val domainItemListDisplayItems = convertToDomainItemListDisplayItems(relatedDomainItems)

    // A null config hides both the filter and the sort chip.
    val showFilterChip = attributeUiState.config?.showFilter ?: false

    val showSortChip = attributeUiState.config?.showSort ?: false

    // Zoom-all shows when at least one related item can be viewed on the map; an empty list hides
    // it.
    val showZoomAllButton = domainItemListDisplayItems.any { it.showViewOnMap }

    val showAddButton = attributeUiState.showAddButton
    if (
        showAddButton
        || showFilterChip
        || showSortChip
        || showZoomAllButton
    ) {
        // Fixed 48.dp height minus the 12.dp bottom padding leaves 36.dp for the controls, which
        // are aligned to the top.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(start = 12.dp, end = 12.dp, bottom = 12.dp, top = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (showFilterChip) {
                IconButton(
                    modifier = Modifier.kmpTestTag("AllFilterIcon"),
                    onClick = { },
                    content = {
                        Icon(
                            painter = painterResource(ModusRes.drawable.segmented_filter_filled),
                            contentDescription = null,
                            tint = filterChipText,
                        )
                    }
                )
            }

            if (showSortChip) {
                SortByChip(
                    onClickEvent = {

                    },
                )
            }

            if (showZoomAllButton) {
                // The weight-1 Spacer takes all free width in the Row, so the zoom-all button sits
                // at the end edge while the filter and sort chips stay at the start.
                Spacer(Modifier.weight(1f))
                ModusButton(
                    text = text(SharedRes.strings.zoom_all),
                    iconRes = SharedRes.images.location_on,
                    buttonSize = ButtonSize.X_SMALL,
                    buttonStyle = ButtonStyle.PRIMARY_VARIANT,
                    shape = ButtonType.PILL,
                    onClick = {
                        onUiEvent(AttributeEditorUiEvent.OnAssetViewAllOnMapEvent(attributeUiState.attributeDefinitionId))
                    }
                )
            }
        }

    }
}

/**
 * Sort chip with a localized label and a downward sort icon; clicks go to onClickEvent.
 */
@Composable
private fun SortByChip(
    onClickEvent: () -> Unit,
) {
    // Adds 2.dp on each side, so the chip is separated from its neighbours in the row.
    AssistChip(
        modifier = Modifier.padding(horizontal = 2.dp),
        onClick = {  onClickEvent() },
        label = { Text(text = text(SharedRes.strings.title_sort), style = EllipsizeTextStyle)},
        trailingIcon = {
            Icon(
                painter = painterResource(ModusRes.drawable.sort_downward_outlined),
                contentDescription = text(SharedRes.strings.title_sort),
                tint = filterChipText,
            )
        },
        elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 1.dp),
        shape = RoundedCornerShape(25.dp),
        colors = AssistChipDefaults.assistChipColors(
            containerColor = filterChipBackground,
            labelColor = filterChipText
        ),
    )
}
