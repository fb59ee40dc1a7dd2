/*
 * Renders the body of a sort bottom sheet where the user picks one sort option and, for some
 * options, its direction. SortByBottomSheetContent keeps a working copy of the options list in
 * remembered state and passes it down to a scrolling list of SortListItem rows. Each row reports a
 * tap back as the option it shows, and the parent rebuilds the whole list from that. Emissions
 * from resetFlow replace the working copy with the defaults. The apply button hands the list to
 * the caller only after a location check for distance sorting.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.sync.cityworkssync.common.CommonSortOptions
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.flow.SharedFlow

/**
 * This composable renders the entire standard Sort options list content that fills the bottom sheet.
 * It allows the user to select their sort option and sort direction.
 */
@Composable
fun SortByBottomSheetContent(
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    onSortSelectedEvent: (List<SortOptionsListState>) -> Unit,
    applyButtonText: String,
    applyButtonStyle: ButtonStyle = ButtonStyle.PRIMARY,
    resetFlow: SharedFlow<Unit>,
    onHideBottomSheet: () -> Unit,
    isUserLocationAvailable: () -> Boolean,
    sortByDistanceUnavailable: () -> Unit,
) {
    // remember has no keys, so the working list is seeded from editableSortOptionsUiState on the
    // first composition only; later values of that parameter do not overwrite the user's edits
    // while this content stays composed.
    var editableSortAttributesListState by remember {
        mutableStateOf<List<SortOptionsListState>>(
            editableSortOptionsUiState,
        )
    }

    // Keyed on Unit, one collector runs for as long as this content is composed and is never
    // restarted, so it keeps the resetFlow and defaultSortOptionsUiState captured at first launch.
    // Each emission discards the user's edits in favour of those defaults.
    LaunchedEffect(Unit) {
        resetFlow.collect {
            editableSortAttributesListState = defaultSortOptionsUiState
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.surface)
            .kmpTestTag("SortOptionsListBottomSheet"),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .kmpTestTag("SortOptionsListContentContainer"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SortOptionsList(
                editableSortAttributesList = editableSortAttributesListState,
                onSelected = { selectedSortOption ->
                    editableSortAttributesListState = editableSortAttributesListState.map {
                        if (it == selectedSortOption) {
                            it.copy(isSelected = true)
                        } else {
                            it.copy(isSelected = false)
                        }
                    }
                },
                onAscendingToggle = { selectedSortOption ->
                    editableSortAttributesListState = editableSortAttributesListState.map {
                        if (it == selectedSortOption) {
                            it.copy(isAscending = !it.isAscending)
                        } else {
                            it
                        }
                    }
                },
            )
            Divider()
            // The location check runs at tap time through the lambda. When distance is selected
            // without a location, only sortByDistanceUnavailable is called: nothing is emitted and
            // the sheet stays open. Otherwise the list is emitted before the sheet is hidden.
            ApplyButton(
                onClick = {
                    val isDistanceSortSelected =
                        editableSortAttributesListState.any {
                            it.isSelected &&
                                it.columnName == CommonSortOptions.distance.columnName
                        }

                    if (isDistanceSortSelected && !isUserLocationAvailable()) {
                        sortByDistanceUnavailable()
                    } else {
                        onSortSelectedEvent(editableSortAttributesListState)
                        onHideBottomSheet()
                    }
                },
                applyButtonText = applyButtonText,
                applyButtonStyle = applyButtonStyle,
            )
        }
    }
}

@Composable
private fun ColumnScope.SortOptionsList(
    editableSortAttributesList: List<SortOptionsListState>,
    onSelected: (SortOptionsListState) -> Unit,
    onAscendingToggle: (SortOptionsListState) -> Unit,
) {
    // weight(1f) gives the list whatever height the outer column has left, which keeps the divider
    // and apply button below it on screen however long the list gets.
    Column(
        modifier = Modifier.fillMaxSize().weight(1f),
    ) {
        val state = rememberLazyListState()
        LazyListScrollable(
            Modifier.fillMaxSize(),
            state,
            PaddingValues(top = 8.dp, bottom = 25.dp),
            Arrangement.spacedBy(2.dp),
        ) {
            items(editableSortAttributesList) { sortAttribute ->
                SortListItem(sortAttribute, onSelected, onAscendingToggle)
            }
        }
    }
}

/**
 * Draws one option as a full-width row. Tapping the row or its radio button reports this option as
 * selected. Options that allow a direction change also get an arrow button.
 */
@Composable
private fun SortListItem(
    sortAttribute: SortOptionsListState,
    onSelected: (SortOptionsListState) -> Unit,
    onAscendingToggle: (SortOptionsListState) -> Unit,
) {
    // One upward-arrow image serves both directions: 0 degrees points up for ascending and 180
    // points down for descending. animateFloatAsState eases between the two when the flag changes.
    val degrees = if (sortAttribute.isAscending) 0f else 180f
    val rotationState by animateFloatAsState(degrees)

    // clickable is applied before background and padding, so the touch area spans the full row
    // including the 16dp side padding. The selected row is shaded with surfaceVariant.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .clickable { onSelected(sortAttribute) }
            .background(
                if (sortAttribute.isSelected) {
                    ModusTheme.colors.surfaceVariant
                } else {
                    ModusTheme.colors.surface
                },
            )
            .padding(start = 16.dp, end = 16.dp)
            .kmpTestTag("SortItemContainer"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ModusRadioButton(
            modifier =
                Modifier
                    .padding(10.dp)
                    .kmpTestTag("SortItem_${sortAttribute.columnName}"),
            typeIconSize = RadioButtonSize.LARGE,
            isChecked = sortAttribute.isSelected,
            onCheckedChange = { onSelected(sortAttribute) },
        )

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        ) {
            ModusText(
                text = sortAttribute.displayName,
                textStyle = ModusTheme.typography.h5,
                modifier = Modifier.kmpTestTag("SortItemDisplayName"),
                color = ModusTheme.colors.onSurface,
            )
            // The second line describes the current direction, so it changes text when the arrow
            // is toggled.
            ModusText(
                text =
                    if (sortAttribute.isAscending) {
                        sortAttribute.ascendingDescription
                    } else {
                        sortAttribute.descendingDescription
                    },
                textStyle = ModusTheme.typography.body1,
                modifier = Modifier.kmpTestTag("SortItemDescription"),
                color = ModusTheme.colors.onSurface,
            )
        }
        // The arrow only toggles direction on the selected row. On an unselected row a tap does
        // nothing and does not select the row either, and the outlineVariant tint marks it as
        // inactive.
        if (sortAttribute.allowDirectionChange) {
            IconButton(
                onClick = { if (sortAttribute.isSelected) onAscendingToggle(sortAttribute) },
                modifier =
                    Modifier.kmpTestTag(
                        if (sortAttribute.isAscending) {
                            "upArrow"
                        } else {
                            "downArrow"
                        },
                    ),
            ) {
                Icon(
                    painter = painterResource(SharedRes.images.arrow_upward),
                    contentDescription = "Sort Arrow Icon " + sortAttribute.displayName,
                    modifier =
                        Modifier
                            .size(24.dp)
                            .rotate(rotationState),
                    tint = if (sortAttribute.isSelected) {
                        ModusTheme.colors.primary
                    } else {
                        ModusTheme.colors.outlineVariant
                    },
                )
            }
        }
    }
    // Emitted after each row inside the same list item, so every option, the last one included, is
    // followed by a separator.
    Divider()
}

/**
 * Full-width action button with side padding. It forwards clicks to onClick, which performs the
 * apply logic above.
 */
@Composable
private fun ApplyButton(
    onClick: () -> Unit,
    applyButtonText: String,
    applyButtonStyle: ButtonStyle,
) {
    ModusButton(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                .kmpTestTag("SortOption Done Button"),
        text = applyButtonText,
        onClicked = onClick,
        style = applyButtonStyle,
    )
}

/**
 * A 1dp outlineVariant line. It is used after each list row and between the list and the apply
 * button.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )
}
