/*
 * Renders a bottom sheet for choosing one sort field and its direction, editing a working copy of
 * the options and passing the edited list to a callback only when Apply is pressed.
 * SortByBottomSheetContent holds that working list in remembered state and builds the selection
 * and direction callbacks. SortOptionsList passes them down to each SortListItem, which only
 * reports taps and never changes the list itself. The header's reset swaps in the default list.
 * Closing through the header only hides the sheet, so unapplied edits never reach
 * onSortSelectedEvent.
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
import androidx.compose.foundation.lazy.items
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

/**
 * The caller gives two lists: defaultSortOptionsUiState is what reset restores, and
 * editableSortOptionsUiState seeds the working state. Nothing is reported until Apply runs
 * onSortSelectedEvent and then onHideBottomSheet, in that order.
 */
@Composable
fun SortByBottomSheetContent(
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    onSortSelectedEvent: (List<SortOptionsListState>) -> Unit,
    applyButtonText: String,
    applyButtonStyle: ButtonStyle = ButtonStyle.PRIMARY,
    onHideBottomSheet: () -> Unit,
) {
    // remember has no key, so the list is read from the parameter only on first composition. Later
    // recompositions with a different editableSortOptionsUiState keep the edited working list.
    var editableSortAttributesList by remember { mutableStateOf(editableSortOptionsUiState) }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(ModusTheme.colors.surface)
                .kmpTestTag("SortOptionsListBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Reset replaces the whole working list with the default list but does not apply it; Apply
        // must still be pressed.
        SheetHeader(
            onReset = { editableSortAttributesList = defaultSortOptionsUiState },
            onHideBottomSheet = onHideBottomSheet,
            shouldShowReset = true,
        )

        Divider()

        // Selecting an item clears the selection and ascending order of all other items
        val onSelected: (SortOptionsListState) -> Unit = { selectedItem ->
            editableSortAttributesList =
                editableSortAttributesList.map { item ->
                    if (item == selectedItem) {
                        item.copy(isSelected = true)
                    } else {
                        item.copy(isAscending = false, isSelected = false)
                    }
                }
        }
        // Flips isAscending only on entries equal to the given one and leaves all others as they
        // are. SortListItem calls it only for a selected row, so the single selected entry is the
        // only one whose direction can become ascending.
        val onAscendingToggle: (SortOptionsListState) -> Unit = { selectedItem ->
            editableSortAttributesList =
                editableSortAttributesList.map { item ->
                    if (item == selectedItem) {
                        item.copy(isAscending = !item.isAscending)
                    } else {
                        item
                    }
                }
        }
        Column(
            modifier =
                Modifier.fillMaxSize().kmpTestTag("SortOptionsListContentContainer"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SortOptionsList(
                editableSortAttributesList,
                onSelected,
                onAscendingToggle,
            )
            Divider()
            // Sends the list as it stands at click time, including any reset, and then hides the
            // sheet.
            ApplyButton(
                onClick = {
                    onSortSelectedEvent(editableSortAttributesList)
                    onHideBottomSheet()
                },
                applyButtonText = applyButtonText,
                applyButtonStyle = applyButtonStyle,
            )
            // The spacer's height is the top inset of WindowInsets.safeContent, turned into
            // padding values. This adds that much empty space below the Apply button.
            Spacer(
                Modifier.fillMaxWidth().height(
                    height =
                        WindowInsets.safeContent
                            .asPaddingValues()
                            .calculateTopPadding(),
                ),
            )
        }
    }
}

/**
 * Three children share one 60dp Box and are placed by their own align calls: reset at the start,
 * the title centred and close at the end. They are not laid out in a row, so long texts can
 * overlap.
 */
@Composable
fun SheetHeader(
    onReset: () -> Unit,
    onHideBottomSheet: () -> Unit,
    shouldShowReset: Boolean = true,
) {
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("SortOptionsHeader"),
        contentAlignment = Alignment.TopStart,
    ) {
        if (shouldShowReset) {
            ModusButton(
                text = text(SharedRes.strings.reset),
                modifier =
                    Modifier
                        .align(Alignment.CenterStart)
                        .kmpTestTag("Sort Reset Button"),
                onClick = onReset,
                style = ButtonStyle.TEXT_ONLY,
            )
        }

        ModusText(
            text = text(SharedRes.strings.sort_by),
            style = ModusTheme.typography.h5,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface,
        )

        // The close button has an empty label and shows only the close icon.
        ModusButton(
            text = "",
            leadingIcon = SharedRes.images.close,
            onClick = onHideBottomSheet,
            style = ButtonStyle.ICON_ONLY,
            size = ButtonSize.X_SMALL,
            modifier =
                Modifier
                    .align(Alignment.CenterEnd)
                    .kmpTestTag("Sort Options BottomSheet Close Button"),
        )
    }
}

/**
 * As a ColumnScope extension it can use weight(1f). The list then takes the height left over after
 * the header, dividers, Apply button and spacer, instead of pushing them off screen.
 */
@Composable
private fun ColumnScope.SortOptionsList(
    editableSortAttributesList: List<SortOptionsListState>,
    onSelected: (item: SortOptionsListState) -> Unit,
    onAscendingToggle: (item: SortOptionsListState) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The list state is remembered here, so the scroll position lasts only as long as this
        // composable stays in composition.
        LazyListScrollable(
            Modifier
                .fillMaxSize(),
            rememberLazyListState(),
            PaddingValues(
                top = 8.dp,
                bottom = 25.dp,
            ),
            Arrangement.spacedBy(2.dp),
        ) {
            // The lazy list is keyed by position only. Each row draws from its own copy of the
            // state, and callbacks receive that copy for == matching.
            items(editableSortAttributesList) { item ->
                SortListItem(item, onSelected, onAscendingToggle)
            }
        }
    }
}

/**
 * A row shows the item's state without changing it. Tapping the row or its radio button selects
 * it, and the arrow flips the direction only when the row is already selected.
 */
@Composable
internal fun SortListItem(
    sortAttribute: SortOptionsListState,
    onSelected: (item: SortOptionsListState) -> Unit,
    onAscendingToggle: (item: SortOptionsListState) -> Unit,
) {
    // Ascending gives 0° and descending gives 180°. The arrow_upward image therefore points up for
    // ascending and down for descending, and flipping the direction animates between the two
    // angles.
    val rotationState by animateFloatAsState(
        targetValue = if (sortAttribute.isAscending) 0f else 180f,
    )
    // The click handler is placed before background and padding. Its area is the full row, and the
    // selected row gets the surfaceVariant background.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = 72.dp)
                .clickable { onSelected(sortAttribute) }
                .background(if (sortAttribute.isSelected) ModusTheme.colors.surfaceVariant else ModusTheme.colors.surface)
                .padding(start = 16.dp, end = 16.dp)
                .kmpTestTag("SortItemContainer"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ModusRadioButton(
            selected = sortAttribute.isSelected,
            onClick = { onSelected(sortAttribute) },
            size = RadioButtonSize.LARGE,
            modifier = Modifier.padding(10.dp).kmpTestTag("SortItem_${sortAttribute.columnName}"),
        )
        Column(
            modifier =
                Modifier
                    .weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
        ) {
            ModusText(
                text = sortAttribute.displayName,
                style = ModusTheme.typography.h5,
                modifier = Modifier.kmpTestTag("SortItemDisplayName"),
                color = ModusTheme.colors.onSurface,
            )
            // The description is chosen by direction: ascendingDescription when ascending,
            // otherwise descendingDescription. When the chosen one is null, an empty string is
            // shown, so the row keeps its layout.
            ModusText(
                text = (if (sortAttribute.isAscending) sortAttribute.ascendingDescription else sortAttribute.descendingDescription) ?: "",
                style = ModusTheme.typography.body1,
                modifier = Modifier.kmpTestTag("SortItemDescription"),
                color = ModusTheme.colors.onSurface,
            )
        }

        // The button is always enabled and clickable. On unselected rows the tap does nothing, and
        // the outlineVariant tint marks the arrow as inactive.
        IconButton(
            onClick = {
                if (sortAttribute.isSelected) {
                    onAscendingToggle(sortAttribute)
                }
            },
            modifier =
                Modifier
                    .kmpTestTag(if (sortAttribute.isAscending) "upArrow" else "downArrow"),
        ) {
            Icon(
                painter = painterResource(SharedRes.images.arrow_upward),
                contentDescription = "Sort Arrow Icon",
                modifier = Modifier.size(24.dp).rotate(rotationState),
                tint = if (sortAttribute.isSelected) ModusTheme.colors.primary else ModusTheme.colors.outlineVariant,
            )
        }
    }
    // Emitted after the Row inside the same lazy item, so every row, including the last, is
    // followed by a divider.
    Divider()
}

@Composable
private fun ApplyButton(
    onClick: () -> Unit,
    applyButtonText: String,
    applyButtonStyle: ButtonStyle,
) {
    ModusButton(
        text = applyButtonText,
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                .kmpTestTag("SortOption Done Button"),
        onClick = onClick,
        style = applyButtonStyle,
    )
}

/**
 * A 1dp full-width line in outlineVariant, used between the header, the list rows and the Apply
 * button.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )
}
