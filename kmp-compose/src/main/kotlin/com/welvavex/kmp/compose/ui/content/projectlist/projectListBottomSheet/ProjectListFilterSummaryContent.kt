/*
 * Renders the filter summary panel of the project list bottom sheet: a header, rows summarizing
 * the in-court toggle, the sort choice and the status selection, and an apply action. Every user
 * action is forwarded as a FilterSortEvent through onSortEvent, and the panel keeps no filter
 * state of its own apart from the switch's local selection. The layout depends on the window width
 * class. Compact windows put the reset link in the header, add dividers and push a full-width
 * apply button to the bottom. Wider windows put the reset link beside a wrap-content apply button.
 * The in-court switch is built from DualToggleSwitch and SwitchItem, which report their measured
 * sizes so a highlight can slide and resize under the selected label.
 */
@file:OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class)

package com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.projectListDivider
import com.welvavex.kmp.compose.ui.content.projectlist.ApplicationSheetState
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortEvent
import com.welvavex.kmp.compose.ui.content.projectlist.FilterSortUIState
import com.welvavex.kmp.compose.ui.content.projectlist.FilterItemRow
import com.welvavex.kmp.compose.ui.content.projectlist.fieldNameFromEnum
import com.welvavex.kmp.compose.ui.content.projectlist.sortDirectionText
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import tables.forms.DomainValue

@Composable
fun ProjectListFilterSummaryContent(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    onSortEvent: (FilterSortEvent) -> Unit = {}
) {
    val windowInfo = calculateWindowSizeClass()
    val scope = rememberCoroutineScope()
    // Only the Compact width class counts as a phone layout; Medium and Expanded both take the
    // tablet branches below.
    val isTablet = windowInfo.widthSizeClass != WindowWidthSizeClass.Compact
    Column(
        Modifier
            .fillMaxWidth()
            .background(color = ModusTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The reset link appears here only on compact widths and in the footer row only on
            // wider ones, so exactly one reset link is shown in either layout.
            if (!isTablet) {
                Text(
                    modifier = Modifier
                        .kmpTestTag("filterReset")
                        .clickable {
                            onSortEvent(FilterSortEvent.ResetFilter)
                        }
                        .align(Alignment.CenterStart),
                    text = text(SharedRes.strings.reset_all),
                    color = ModusTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600,
                )
            }
            Text(
                modifier = Modifier
                    .kmpTestTag("filterTitle")
                    .align(Alignment.Center),
                text = text(SharedRes.strings.all_filters),
                color = ModusTheme.colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.W600,
            )

            // close button
            IconButton(
                modifier = Modifier.kmpTestTag("filterClose")
                        .size(24.dp)
                        .background(color = ModusTheme.colors.surface)
                        .align(Alignment.CenterEnd)
                , onClick = {
                    onSortEvent(FilterSortEvent.CloseModal)
                }, content = {
                    Icon(
                        Icons.Default.ChevronLeft, contentDescription = "",
                        modifier = Modifier.rotate(90f)
                            .kmpTestTag("iconFilter"),
                        tint = ModusTheme.colors.onSurface
                    )
                }
            )
        }
        // On compact widths this divider separates the header from the filter rows; wider layouts
        // omit it.
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider
            )
        }

        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The toggle is driven by the state passed in, and each change is reported as
            // ToggleInCourtFilter carrying the newly chosen value.
            val hasInCourtItemsToggled = uiFilterSortState.hasInCourtItemsToggled
            SearchInCourtFilterItem(hasInCourtItemsToggled) { searchInCourt ->
                onSortEvent(FilterSortEvent.ToggleInCourtFilter(searchInCourt))
            }

            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider
            )
            // The description is the field name followed by the direction text in parentheses;
            // sortDirectionText also receives the field, so the direction wording can differ per
            // field.
            FilterItemRow(
                text(SharedRes.strings.sort_by),
                "${fieldNameFromEnum(uiFilterSortState.sortField)} (${sortDirectionText(uiFilterSortState.sortField, uiFilterSortState.sortDirection)})"
            ) {
                // Tapping the row does not change the sort here; it only asks for the Sort sheet
                // to be opened.
                onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Sort))
            }
            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider
            )
            // The description is chosen by precedence. Select-all wins and shows the "all" string.
            // Otherwise the descriptions of the statuses whose map value is true are joined, in
            // map iteration order: {A→true, B→false, C→true} gives "A, C", and a null description
            // contributes an empty entry. If no status is true, the "none" string is shown.
            FilterItemRow(
                title = text(SharedRes.strings.filter_option_status),
                description = if (uiFilterSortState.isSelectAllChecked) {
                    text(SharedRes.strings.all)
                } else if (uiFilterSortState.statusList.any { s -> s.value }) {
                    uiFilterSortState.statusList.filter { s -> s.value }.keys.joinToString(", ") { d: DomainValue -> d.description ?: "" }
                } else {
                    text(SharedRes.strings.none)
                }
            ) {
                // As with sorting, status changes happen in the Status sheet; this row only opens
                // it.
                onSortEvent(FilterSortEvent.OpenBottomSheet(ApplicationSheetState.Status))
            }

            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider
            )
        }
        // On compact widths the weighted spacer takes the remaining vertical space in the column,
        // pushing the divider and apply button to the bottom.
        if (!isTablet) {
            Spacer(modifier = Modifier.weight(1f))
        }
        if (!isTablet) {
            HorizontalDivider(
                modifier = Modifier.height(1.dp).fillMaxWidth(),
                color = projectListDivider
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // In the tablet footer, the reset link sits at the start and the weighted spacer
            // pushes the apply button to the end of the row.
            if (isTablet) {
                Text(
                    text = text(SharedRes.strings.reset_all),
                    color = ModusTheme.colors.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600,
                    modifier = Modifier.wrapContentWidth()
                        .align(Alignment.CenterVertically)
                        .kmpTestTag("sortReset")
                        .clickable {
                            onSortEvent(FilterSortEvent.ResetFilter)
                        }
                )
                Spacer(
                    modifier = Modifier.weight(1f)
                )
            }
            // The modifier swaps between wrap-content on wider windows and full width on compact
            // ones, and keeps the same test tag in both.
            ModusButton(
                text(SharedRes.strings.apply),
                modifier = if (isTablet) Modifier.wrapContentWidth().kmpTestTag("filterApply")
                else {
                    Modifier.fillMaxWidth().kmpTestTag("filterApply")
                },
                onClick = {
                    onSortEvent(FilterSortEvent.ApplyFilter)
                    scope.launch {
                        // scrollToItem is a suspend call, so it runs in the remembered coroutine
                        // scope. It sends the grid back to the first item after ApplyFilter has
                        // been emitted.
                        scrollState.scrollToItem(0)
                        yield()
                    }
                }, enabled = true
            )
        }
    }
}

/**
 * Places the label and the two-option switch at opposite ends of the row and passes the toggle
 * callback through unchanged.
 */
@Composable
private fun SearchInCourtFilterItem(
    inCourtSelected: Boolean,
    onToggle: (Boolean) -> Unit
) {

    Row(
        Modifier
            .padding(16.dp, 14.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text(SharedRes.strings.search_in),
            color = ModusTheme.colors.onSurface,
            fontWeight = FontWeight.W600,
            style = ModusTheme.typography.h5,
        )
        DualToggleSwitch(inCourtSelected, onToggle = onToggle)
    }
}

/**
 * Draws two adjacent labels over a rounded track, with a filled highlight under the selected one.
 * The highlight's position and width come from the sizes that each SwitchItem reports.
 */
@Composable
private fun DualToggleSwitch(
    inCourtSelected: Boolean,
    modifier: Modifier = Modifier,
    onToggle: (Boolean) -> Unit
) {
    // The selection is seeded from inCourtSelected and reseeded whenever that parameter changes,
    // because remember is keyed on it. Between changes, the switch keeps its own state.
    var isMyCourtSelected by remember(inCourtSelected) { mutableStateOf(inCourtSelected) }

    val selectedColor = ModusTheme.colors.primary
    val unselectedColor = ModusTheme.colors.background
    val density = LocalDensity.current

    // Measure widths of both text items
    var myCourtWidth by remember { mutableStateOf(0) }
    // Measured widths and height start at 0, so the highlight has no size until the first
    // onSizeChanged callbacks arrive.
    var allWidth by remember { mutableStateOf(0) }
    // The track height is taken only from the "all" item's measured size.
    var totalHeight by remember { mutableStateOf(0) }
    // The highlight width targets the selected label's width. For example, with an in-court label
    // 90px wide, an "all" label 60px wide and density 2, selecting in-court gives 45dp, and
    // selecting "all" gives 30dp.
    val targetWidth = if (isMyCourtSelected) myCourtWidth else allWidth
    val animatedWidth by animateDpAsState(
        targetValue = density.run { targetWidth.toDp() },
        label = "widthAnimation"
    )
    // The in-court item is first in the row, so its highlight sits at offset 0. The "all" item
    // starts right after it, so its highlight is offset by the in-court width: 45dp in the example
    // above.
    val animatedOffset by animateDpAsState(
        targetValue = if (isMyCourtSelected) 0.dp else density.run { myCourtWidth.toDp() },
        label = "offsetAnimation"
    )
    // Height is converted directly, not animated, so it jumps to the measured value.
    val animatedHeight = density.run { totalHeight.toDp() }

    // The outer clip rounds the track by 4dp. The highlight rounds only the left corners when it
    // is on the first item and only the right corners when it is on the second, so its outer edges
    // follow the clip.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(unselectedColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Background Slider Effect
        Box(
            modifier = Modifier
                .offset(x = animatedOffset)
                .width(animatedWidth)
                .height(animatedHeight)
                .background(selectedColor,
                    if (isMyCourtSelected)
                        RoundedCornerShape(
                            topStart = 4.dp,
                            topEnd = 0.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 4.dp,
                        )
                    else RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 4.dp,
                        bottomEnd = 4.dp,
                        bottomStart = 0.dp,
                    )
                )
        )

        // Texts (used for visibility + animation trigger)
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
        ) {
            // Clicks on the item that is already selected are ignored, so onToggle fires only on
            // an actual change.
            SwitchItem(
                text = text(SharedRes.strings.badge_in_court),
                isSelected = isMyCourtSelected,
                onClick = {
                    if (!isMyCourtSelected) {
                        // Local state is set before notifying the parent, so the highlight starts
                        // moving at once. A later change to inCourtSelected from the parent
                        // reseeds this state through the remember key.
                        isMyCourtSelected = true
                        onToggle(true)
                    }
                },
                onSizeChanged = { size -> myCourtWidth = size.width }
            )
            // Besides its width, this item's size also supplies the track height.
            SwitchItem(
                text = text(SharedRes.strings.all),
                isSelected = !isMyCourtSelected,
                onClick = {
                    if (isMyCourtSelected) {
                        // This mirrors the in-court branch: the local flag is cleared first, then
                        // the parent is told that "all" is now selected.
                        isMyCourtSelected = false
                        onToggle(false)
                    }
                },
                onSizeChanged = { size ->
                    allWidth = size.width
                    totalHeight = size.height }
            )
        }
    }
}

/**
 * Draws one clickable, padded label and reports its laid-out size to the parent switch.
 */
@Composable
private fun SwitchItem(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    onSizeChanged: (IntSize) -> Unit,
    modifier: Modifier = Modifier
) {
    // The label colour animates between surface, for contrast on the filled highlight, and
    // onSurface, for the unselected track.
    val textColor = animateColorAsState(if (isSelected) ModusTheme.colors.surface else ModusTheme.colors.onSurface)

    // onSizeChanged comes before padding in the chain, so the reported size includes the 12dp
    // horizontal and 8dp vertical padding, and the highlight covers the whole padded area.
    Box(
        modifier = modifier
            .clickable(onClick = onClick)
            .onSizeChanged(onSizeChanged)

            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The text is set in semi-bold regardless of selection; only its colour reflects the
        // selected state.
        Text(
            text = text,
            color = textColor.value,
            style = TextStyle(fontWeight = FontWeight.SemiBold),
        )
    }
}
