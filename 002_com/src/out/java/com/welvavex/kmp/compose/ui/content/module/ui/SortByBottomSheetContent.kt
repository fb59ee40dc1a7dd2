/*
 * Renders a sort-by bottom sheet where the user picks one sort column and its direction. The picks
 * are made on a local working copy of the options, and the edited list reaches the caller only
 * when the apply button is pressed. SortByBottomSheetContent owns that working list in remembered
 * state. SortOptionsList and SortListItem only draw the list and report taps through onSelected
 * and onAscendingToggle, which rebuild the list with copy. SheetHeader's reset swaps in the
 * default list, while close hides the sheet without calling onSortSelectedEvent.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun SortByBottomSheetContent(
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    onSortSelectedEvent: (List<SortOptionsListState>) -> Unit,
    applyButtonText: String,
    applyButtonStyle: ButtonStyle = ButtonStyle.PRIMARY,
    onHideBottomSheet: () -> Unit,
) {

    // The state is seeded once from editableSortOptionsUiState because remember has no key. A
    // different list passed on a later recomposition is ignored while this content stays composed,
    // so in-progress edits are kept until apply.
    var editableSortAttributesList by remember {
        mutableStateOf(editableSortOptionsUiState)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface).kmpTestTag("SortOptionsListBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Reset replaces the whole working list with defaultSortOptionsUiState. The caller sees
        // the reset values only if apply is pressed afterwards.
        SheetHeader(
            onReset = { editableSortAttributesList = defaultSortOptionsUiState },
            onHideBottomSheet = onHideBottomSheet
        )

        Divider()

        Column(
            modifier = Modifier.fillMaxSize().kmpTestTag("SortOptionsListContentContainer"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both callbacks match the tapped item with ==, so every entry equal to it is changed,
            // and the new list triggers recomposition of the rows.
            SortOptionsList(
                editableSortAttributesList = editableSortAttributesList,
                onSelected = { selectedItem ->
                    editableSortAttributesList = editableSortAttributesList.map { sortAttribute ->
                        if (sortAttribute == selectedItem) {
                            // The chosen item keeps its current isAscending, while every other
                            // item becomes unselected and descending. For example, with A selected
                            // and ascending and B unselected, tapping B gives A unselected and
                            // descending, and B selected with whatever direction it already had.
                            sortAttribute.copy(isSelected = true)
                        } else {
                            sortAttribute.copy(isAscending = false, isSelected = false)
                        }
                    }
                },
                onAscendingToggle = { selectedItem ->
                    editableSortAttributesList = editableSortAttributesList.map { sortAttribute ->
                        if (sortAttribute == selectedItem) {
                            // Only the matching item's direction flips. SortListItem calls this
                            // only for a selected row, so the direction of unselected rows stays
                            // descending after a selection change.
                            sortAttribute.copy(isAscending = !sortAttribute.isAscending)
                        } else {
                            sortAttribute
                        }
                    }
                })

            Divider()

            // The working list is handed to onSortSelectedEvent before onHideBottomSheet runs, so
            // the caller has the result before the sheet is dismissed.
            ApplyButton(
                onClick = {
                    onSortSelectedEvent(editableSortAttributesList)
                    onHideBottomSheet()
                },
                applyButtonText = applyButtonText,
                applyButtonStyle = applyButtonStyle,
            )
            // The trailing spacer takes its height from the top padding of the safeContent insets
            // and sits below the apply button.
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(WindowInsets.safeContent.asPaddingValues().calculateTopPadding()))
        }

    }
}

/**
 * Draws a fixed 60dp header in one Box, placing the optional reset button at the start, the title
 * in the centre and the icon-only close button at the end by alignment. Reset and close only
 * forward to the given callbacks.
 */
@Composable
fun SheetHeader(
    onReset: () -> Unit,
    onHideBottomSheet: () -> Unit,
    shouldShowReset: Boolean = true
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp).kmpTestTag("SortOptionsHeader"),
        contentAlignment = Alignment.TopStart
    ){
        // shouldShowReset defaults to true and hides only the reset button. The title and close
        // button are always drawn.
        if (shouldShowReset) {
            ModusButton(
                text = text(SharedRes.strings.reset),
                modifier = Modifier.align(Alignment.CenterStart).kmpTestTag("Sort Reset Button"),
                style = ButtonStyle.TEXT_ONLY,
                onClick = onReset
            )
        }
        ModusText(
            modifier = Modifier.align(Alignment.Center),
            text = text(SharedRes.strings.sort_by),
            textStyle = ModusTheme.typography.h5,
            color = ModusTheme.colors.onSurface
        )
        ModusButton(
            text = "",
            modifier = Modifier.align(Alignment.CenterEnd).kmpTestTag("Sort Options BottomSheet Close Button"),
            icon = SharedRes.images.close,
            style = ButtonStyle.ICON_ONLY,
            buttonSize = ButtonSize.X_SMALL,
            onClick = onHideBottomSheet
        )
    }
}

/**
 * Lays out the rows in a scrolling lazy list. It is a ColumnScope extension because weight(1f)
 * lets the list take the height left over in the parent column, which keeps the divider and apply
 * button below it instead of pushed off screen.
 */
@Composable
private fun ColumnScope.SortOptionsList(
    editableSortAttributesList: List<SortOptionsListState>,
    onSelected: (sortAttribute: SortOptionsListState) -> Unit,
    onAscendingToggle: (sortAttribute: SortOptionsListState) -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().weight(1f)) {
        LazyListScrollable(
            modifier = Modifier.fillMaxSize(),
            state = rememberLazyListState(),
            contentPadding = PaddingValues(top = 8.dp, bottom = 25.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Items are addressed by index without keys, so each row's identity follows its
            // position in the list.
            items(editableSortAttributesList.size) { index ->
                SortListItem(
                    sortAttribute = editableSortAttributesList[index],
                    onSelected = onSelected,
                    onAscendingToggle = onAscendingToggle
                )
            }
        }
    }
}

@Composable
fun SortListItem(
    sortAttribute: SortOptionsListState,
    onSelected: (sortAttribute: SortOptionsListState) -> Unit,
    onAscendingToggle: (sortAttribute: SortOptionsListState) -> Unit) {

    // The upward-arrow icon animates to 0 degrees for ascending and 180 degrees for descending, so
    // it turns to point down when the direction changes.
    val rotationState by animateFloatAsState(
        targetValue = if (sortAttribute.isAscending) 0f else 180f )

    // Tapping anywhere on the row and tapping the radio button both report the same selection. The
    // selected row is shaded with surfaceVariant.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .clickable { onSelected(sortAttribute) }
            .background(if (sortAttribute.isSelected) ModusTheme.colors.surfaceVariant else ModusTheme.colors.surface)
            .padding(start = 16.dp, end = 16.dp)
            .kmpTestTag("SortItemContainer"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ModusRadioButton(
            selected = sortAttribute.isSelected,
            onClick = { onSelected(sortAttribute) },
            modifier = Modifier.padding(10.dp).kmpTestTag("SortItem_${sortAttribute.columnName}"),
            size = RadioButtonSize.LARGE,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start
        ) {
            ModusText(
                text = sortAttribute.displayName,
                textStyle = ModusTheme.typography.h5,
                modifier = Modifier.kmpTestTag("SortItemDisplayName"),
                color = ModusTheme.colors.onSurface
            )
            // The description switches between the ascending and descending text according to the
            // item's current direction.
            ModusText(
                text = if (sortAttribute.isAscending)
                    sortAttribute.ascendingDescription else sortAttribute.descendingDescription,
                textStyle = ModusTheme.typography.body1,
                modifier = Modifier.kmpTestTag("SortItemDescription"),
                color = ModusTheme.colors.onSurface
            )
        }
        // Tapping the arrow on an unselected row does nothing, and the arrow is greyed with
        // outlineVariant to show this. The test tag names the direction the arrow currently shows.
        IconButton(
            modifier = Modifier.kmpTestTag(if (sortAttribute.isAscending) "upArrow" else "downArrow"),
            onClick = {
                if (sortAttribute.isSelected) {
                    onAscendingToggle(sortAttribute)
                }
            }) {
            Icon(
                painter = painterResource(SharedRes.images.arrow_upward),
                tint = if (sortAttribute.isSelected) ModusTheme.colors.primary else ModusTheme.colors.outlineVariant,
                contentDescription = "Sort Arrow Icon",
                modifier = Modifier.size(24.dp).rotate(rotationState)
            )
        }
    }

    // This divider is emitted after the Row inside the same lazy item, so each option is followed
    // by its own separator.
    Divider()

}

/**
 * Draws a full-width apply button with 16dp side padding. The text and style come from the caller.
 */
@Composable
private fun ApplyButton(
    onClick: () -> Unit,
    applyButtonText: String,
    applyButtonStyle: ButtonStyle,
) {
    ModusButton(
        text = applyButtonText,
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
            .kmpTestTag("SortOption Done Button"),
        onClick = onClick,
        style = applyButtonStyle,
    )
}

/**
 * Draws a 1dp outlineVariant line, used between the header and the list, between the list and the
 * apply button, and under each row.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        Modifier.fillMaxWidth().height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )
}
