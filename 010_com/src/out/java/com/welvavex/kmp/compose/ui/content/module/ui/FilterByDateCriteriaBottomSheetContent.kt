/*
 * Renders a date-range filter sheet: a title row with a reset action, five quick-filter chips
 * (today, yesterday, this week, last week, custom) and, when custom is selected, start and end
 * fields. Tapping either field opens a date dialog, then a time dialog. The range lives in two
 * remembered Instant states. Quick chips overwrite both ends with whole-day or whole-week bounds
 * in the system time zone, while the custom flow writes one end at a time and clamps it against
 * the other end. Which dialog is open and which end it edits are kept in a saveable
 * DateTimePickerState. The private helpers further down build assist-chip rows, apply a filter
 * option with its label, and handle the date dialog's confirm and cancel through getter and setter
 * functions on the same kinds of state.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.TimePicker
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toDeprecatedInstant
import kotlinx.datetime.toLocalDateTime
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import dev.icerock.moko.resources.ImageResource
import androidx.compose.material3.HorizontalDivider
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MaterialTheme.typography
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import dev.icerock.moko.resources.compose.stringResource
import kotlin.uuid.ExperimentalUuidApi
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalTime
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.common.typeviews.date.toInstant
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import com.welvavex.kmp.compose.theme.errorIndicatorColor

// The criteria version of the date filter sheet (filter option, criteria list, dismiss), which no
// caller of this build uses; kept out of the build beside FilterByDateBottomSheetContent.kt.
/**
 * Composable function for displaying the filter by date bottom sheet content.
 *
 * @param filterOption Current filter option.
 * @param onFilterApplied Callback for when filter criteria are applied.
 * @param onDismiss Callback for when the bottom sheet is dismissed.
 * @param defaultFilterOption Filter option to use for resetting filters.
 */
@OptIn(
    ExperimentalMaterial3Api::class,
    ExperimentalLayoutApi::class, ExperimentalUuidApi::class
)
@Composable
fun FilterByDateBottomSheetContent(
    filterOption: FilterOption,
    onFilterApplied: (filterOption: FilterOption, allFilterCriteria: List<FilterRadioButtonModel>) -> Unit,
    onDismiss: () -> Unit,
    defaultFilterOption: FilterOption,
) {

    // Both picker states are shared by the two dialogs. The date dialog fills selectedDateMillis
    // and the time dialog fills hour and minute, and the time dialog's confirm reads both back to
    // build the chosen instant.
    val (datePickerState, timePickerState) = initDateTimePickerState()

    // Used only as the column's bottom padding, so the last row keeps a gap above the sheet's
    // edge.
    val sheetBottomPadding = 16.dp

    // This list is rebuilt from localized strings on every recomposition, but only the first
    // composition's copy reaches quickFiltersState, because remember keeps its initial value.
    // Later code matches chips by comparing their title with freshly resolved strings.
    val quickFilters: List<DateQuickFilters> = listOf(
        DateQuickFilters(text(SharedRes.strings.today)),
        DateQuickFilters(text(SharedRes.strings.yesterday)),
        DateQuickFilters(text(SharedRes.strings.this_week)),
        DateQuickFilters(text(SharedRes.strings.last_week)),
        DateQuickFilters(text(SharedRes.strings.custom))
    )
    // This remember has no key, so a new filterOption argument on a later recomposition does not
    // replace the editable copy. Only resetFilters swaps it, for defaultFilterOption.
    val editableFilterOptionState = remember { mutableStateOf(filterOption) }
    // The start of the range. It is seeded once from filterOption, then changed by quick filters,
    // by reset, and by the FROM branch of the time dialog.
    var fromDateTime: MutableState<Instant> = remember { mutableStateOf(filterOption.fromDate) }

    // The end of the range. It is seeded once from filterOption, then changed by quick filters, by
    // reset, and by the TO branch of the time dialog.
    var toDateTime: MutableState<Instant> = remember { mutableStateOf(filterOption.toDate) }

    // Holds the chip list together with each chip's isSelected flag. Every selection change
    // replaces the whole list with copies, so Compose sees a new value and redraws the chips.
    val quickFiltersState = remember { mutableStateOf(quickFilters) }

    // Recomputes the "from - to" label only when either Instant state changes; each end is
    // formatted by asDateTimeToLocalTime.
    val selectedFromAndToDateTime = remember {
        derivedStateOf {
            "${fromDateTime.value.asDateTimeToLocalTime()} - ${
                toDateTime.value.asDateTimeToLocalTime()
            }"
        }
    }


    // The listSaver stores the three fields by position, and restore casts them back by the same
    // index. Changing the order or count in save without matching restore would make the casts
    // fail. dateType may be null when no end is being edited.
    val showDateTimePicker =
        rememberSaveable(
            stateSaver = listSaver<DateTimePickerState, Any?>(
                save = {
                    listOf(
                        it.showDatePicker,
                        it.showTimePicker,
                        it.dateType
                    )
                },
                restore = {
                    DateTimePickerState(
                        showDatePicker = it[0] as Boolean,
                        showTimePicker = it[1] as Boolean,
                        dateType = it[2] as DATETYPE?,
                    )
                }
            )
        ) { mutableStateOf(DateTimePickerState(showDatePicker = false, showTimePicker = false)) }
    // Falls back to the current time in epoch milliseconds when the date picker starts with no
    // selection. The time dialog's confirm later overwrites this value.
    val pickedDate = remember {
        mutableStateOf(datePickerState.selectedDateMillis ?: Clock.System.now().toEpochMilliseconds())
    }
    // Starts from whatever hour and minute the shared time picker state was initialised with.
    val pickedTime = remember { mutableStateOf(LocalTime(timePickerState.hour, timePickerState.minute)) }
    val initialValue = remember(key1 = selectedFromAndToDateTime) { mutableStateOf(selectedFromAndToDateTime.value) }

    // **Logic to reset filters**
    fun resetFilters() {
        // Reset first restores the default option, then copies its from and to dates, so the range
        // matches the default rather than the filterOption this sheet opened with.
        editableFilterOptionState.value = defaultFilterOption
        fromDateTime.value = editableFilterOptionState.value.fromDate
        toDateTime.value = editableFilterOptionState.value.toDate
        // Clearing every chip's selection also hides the custom section, because that section is
        // shown only while the custom chip is selected.
        quickFiltersState.value = quickFiltersState.value.map { it.copy(isSelected = false) }
    }

    // Select quick filter
    fun selectQuickFilter(quickFiltersModel: DateQuickFilters) {
        // Update the selected quick filter
        quickFiltersState.value = quickFiltersState.value.map {
            // Selection is decided by title equality, so exactly the chips whose title matches the
            // tapped one end up selected. Two chips with the same title would both light up.
            it.copy(isSelected = it.title == quickFiltersModel.title)
        }
        // The branch is chosen by comparing the tapped title with freshly resolved strings. A
        // title that matches none of them leaves the range unchanged.
        when (quickFiltersModel.title) {
            text(SharedRes.strings.today) -> {
                // Today runs from local midnight to 23:59:59 of the same date, both turned into
                // instants in the current system zone.
                val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
                fromDateTime.value =
                    today.atStartOfDayIn(TimeZone.currentSystemDefault())
                toDateTime.value =
                    today.atTime(23, 59, 59)
                        .toInstant(TimeZone.currentSystemDefault())

            }

            text(SharedRes.strings.yesterday) -> {
                val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
                // Yesterday is found by stepping the local date back one day and then taking the
                // same midnight-to-23:59:59 bounds.
                val yesterday = today.minus(1, DateTimeUnit.DAY)
                fromDateTime.value =
                    yesterday.atStartOfDayIn(TimeZone.currentSystemDefault())
                toDateTime.value = yesterday.atTime(23, 59, 59)
                    .toInstant(TimeZone.currentSystemDefault())

            }

            text(SharedRes.strings.this_week) -> {
                val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
                // In kotlinx-datetime, DayOfWeek ordinals run from Monday = 0 to Sunday = 6. On a
                // Thursday the ordinal is 3, so startOfWeek goes back three days to Monday and
                // endOfWeek is the following Sunday.
                val dayOfWeek = today.dayOfWeek.ordinal
                val startOfWeek = today.minus(dayOfWeek, DateTimeUnit.DAY)
                val endOfWeek = startOfWeek.plus(6, DateTimeUnit.DAY)

                fromDateTime.value =
                    startOfWeek.atStartOfDayIn(TimeZone.currentSystemDefault())
                toDateTime.value = endOfWeek.atTime(23, 59, 59)
                    .toInstant(TimeZone.currentSystemDefault())
            }

            text(SharedRes.strings.last_week) -> {
                val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
                val dayOfWeek = today.dayOfWeek.ordinal
                // Going back ordinal + 7 days lands on the previous Monday. On a Thursday that is
                // 3 + 7 = 10 days back, and endOfLastWeek is six days later, the Sunday just
                // before this week's Monday.
                val startOfLastWeek = today.minus(dayOfWeek + 7, DateTimeUnit.DAY)
                val endOfLastWeek = startOfLastWeek.plus(6, DateTimeUnit.DAY)

                fromDateTime.value =
                    startOfLastWeek.atStartOfDayIn(TimeZone.currentSystemDefault())
                toDateTime.value = endOfLastWeek.atTime(23, 59, 59)
                    .toInstant(TimeZone.currentSystemDefault())
            }

            // Custom leaves both instants as they are. Selecting it only reveals the start and end
            // fields, which drive the dialogs below.
            text(SharedRes.strings.custom) -> {

            }
                // Do nothing as custom is handled separately
        }

    }

    // This is the sheet's single column; the 16 dp spacing separates the title row, the chip grid
    // and the custom section.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 24.dp, bottom = sheetBottomPadding), // Added padding
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // **Reset Button and Title**
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(SharedRes.strings.filter_by_date),
                style = MaterialTheme.typography.titleMedium
            )
            // The reset label is plain clickable text rather than a button. Tapping it runs
            // resetFilters, which restores the defaults and clears every chip.
            Text(
                text = stringResource(SharedRes.strings.reset),
                modifier = Modifier.clickable { resetFilters() },
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary
            )
        }

        // With at most two chips per row, the five quick filters wrap into rows of 2, 2 and 1.
        FlowRow(
            maxItemsInEachRow = 2,
            itemVerticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceAround
        ) {
            quickFiltersState.value.forEach { option ->
                FilterChip(
                    modifier = Modifier
                        .padding(horizontal = 8.dp, vertical = 8.dp)
                        .clip(RoundedCornerShape(8.dp)), // added roundness
                    onClick = { selectQuickFilter(option) },
                    label = { Text(option.title) },
                    selected = option.isSelected,
                    leadingIcon = if (option.isSelected && option.title.isNotEmpty()) {
                        {
                            // The check icon is drawn only for a selected chip with a non-empty
                            // title. That title also serves as the icon's content description.
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = option.title,
                                modifier = Modifier.size(FilterChipDefaults.IconSize),
                            )
                        }
                    } else null,
                    shape = RoundedCornerShape(8.dp)
                )
            }
        }

        // The custom section is composed only while the chip titled custom is selected. Otherwise
        // a 16 dp spacer takes its place, and any open dialog disappears with it.
        if (quickFiltersState.value.any { it.title == text(SharedRes.strings.custom) && it.isSelected }) {
            // This marks the date dialog as open and records which end of the range is being
            // edited. The time dialog's confirm later reads that dateType to decide whether to
            // write the start or the end.
            val openDateTimeDialog = { date: DATETYPE ->
                showDateTimePicker.value = showDateTimePicker.value.copy(showDatePicker = true, dateType = date)
            }
            val openTimePicker = {
                showDateTimePicker.value = showDateTimePicker.value.copy(showTimePicker = true)
            }

            HorizontalDivider()
            Text(
                text = stringResource(SharedRes.strings.custom),
                modifier = Modifier.padding(horizontal = 16.dp),
                style = typography.labelLarge
            )

            // The remembered derivedStateOf reads showDateTimePicker.value inside its block, so it
            // re-evaluates whenever the saveable state is replaced by a copy.
            val openCalendar = remember {
                derivedStateOf {
                    // The calendar opens only while showDatePicker is set and dateType names the
                    // end of the range being edited.
                    showDateTimePicker.value.showDatePicker && showDateTimePicker.value.dateType != null
                }
            }
            // Mirrors showTimePicker. The date dialog's Next button sets that flag, which opens
            // the time dialog.
            val openTimePickerState = remember {
                derivedStateOf {
                    showDateTimePicker.value.showTimePicker
                }
            }

            // Both dismissing and confirming the time dialog clear showTimePicker. Only confirm
            // combines the chosen date and time and writes one end of the range.
            if (openTimePickerState.value) {
                TimePickerDialog(
                    onDismissRequest = {
                        showDateTimePicker.value = showDateTimePicker.value.copy(showTimePicker = false)
                    },
                    onConfirm = {
                        showDateTimePicker.value = showDateTimePicker.value.copy(showTimePicker = false)
                        pickedDate.value = datePickerState.selectedDateMillis ?: pickedDate.value
                        pickedTime.value = LocalTime(timePickerState.hour, timePickerState.minute)
                        when (showDateTimePicker.value.dateType) {
                            // Combines the date part of the picked milliseconds with the picked
                            // hour and minute in the system zone. If the result falls after the
                            // current end, the start is set equal to the end and a message is
                            // shown. For example, picking 18:00 while the end is 17:00 on the same
                            // day leaves the start at 17:00.
                            DATETYPE.FROM -> {
                                val localDate = pickedDate.value?.asMillisToLocalDateTime()?.date
                                val localTime = pickedTime.value

                                val localDateTime = localDate?.atTime(localTime)

                                // Despite its name, this value is an Instant, which is compared
                                // directly with the stored range ends.
                                val millis = localDateTime?.toInstant(TimeZone.currentSystemDefault())
                                if (millis != null) {
                                    if (millis > toDateTime.value) {
                                        fromDateTime.value = toDateTime.value
                                        showErrorMessage(
                                            UiText.StringResourceId(SharedRes.strings.start_date_custom_2_min_msg)
                                        )
                                    } else {
                                        fromDateTime.value = millis
                                    }
                                }
                            }
                            // This mirrors the FROM branch: an end earlier than the current start
                            // is raised to equal the start, and the same message resource is
                            // shown.
                            DATETYPE.TO -> {

                                val localDate = pickedDate.value?.asMillisToLocalDateTime()?.date
                                val localTime = pickedTime.value

                                val localDateTime = localDate?.atTime(localTime)

                                val millis = localDateTime?.toInstant(TimeZone.currentSystemDefault())
                                if (millis != null) {
                                    if (millis < fromDateTime.value) {
                                        toDateTime.value = fromDateTime.value
                                        showErrorMessage(
                                            UiText.StringResourceId(SharedRes.strings.start_date_custom_2_min_msg)
                                        )
                                    } else {
                                        toDateTime.value = millis
                                    }
                                }
                            }

                            else -> {
                                //Do nothing as it's not used
                            }
                        }
                    },
                    title = if (showDateTimePicker.value.dateType === DATETYPE.FROM) {
                        // FROM gets the start-time title; TO or a null dateType gets the end-time
                        // title.
                        text(SharedRes.strings.start_time)
                    } else {
                        text(SharedRes.strings.end_time)
                    }
                ) {
                    // Uses the shared timePickerState, so its hour and minute are exactly what
                    // onConfirm reads.
                    TimePicker(
                        timePickerState,
                    )
                }
            }

            // Next closes the date dialog and opens the time dialog in one state update, keeping
            // dateType. Cancel and dismiss only clear showDatePicker, leaving dateType as it was.
            if (openCalendar.value) {
                DatePickerDialog(
                    onDismissRequest = {
                        showDateTimePicker.value = showDateTimePicker.value.copy(showDatePicker = false)
                    },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                showDateTimePicker.value =
                                    showDateTimePicker.value.copy(showDatePicker = false, showTimePicker = true)
                            }
                        ) { Text(text(SharedRes.strings.next)) }
                    },
                    dismissButton = {
                        TextButton(onClick = {
                            showDateTimePicker.value = showDateTimePicker.value.copy(showDatePicker = false)
                        }) {
                            Text(text(SharedRes.strings.cancel))
                        }
                    }
                ) {
                    // With the mode toggle hidden, the user can only pick from the calendar and
                    // cannot switch to typed input.
                    DatePicker(
                        state = datePickerState,
                        showModeToggle = false,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
            }

            // The start and end columns each take weight 1, so they share the row's width equally
            // on either side of the divider.
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .align(Alignment.CenterHorizontally),
                // Center the row horizontally
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Start Date
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "${text(SharedRes.strings.start)}",
                        style = typography.labelMedium,
                        maxLines = 1,
                        modifier = Modifier.padding(bottom = 4.dp),
                        color = MaterialTheme.colorScheme.onPrimaryContainer
                    )
                    // Tapping the start value opens the date dialog with dateType FROM, which
                    // starts the date-then-time flow for the start of the range.
                    Text(
                        text = fromDateTime.value.asDateTimeToLocalTime(),
                        style = typography.labelLarge,
                        maxLines = 1,
                        modifier = Modifier.clickable {
                            openDateTimeDialog(DATETYPE.FROM)
                        },
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                // Spacer
                Spacer(modifier = Modifier.width(16.dp))

                // Vertical Divider
                VerticalDivider(
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.2f),
                    thickness = 1.dp,
                    modifier = Modifier
                        .height(40.dp) // Adjust the height to fit the content better
                        .padding(vertical = 8.dp) // Add vertical padding for spacing
                )

                // Spacer
                Spacer(modifier = Modifier.width(16.dp))

                // End Date
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = text(SharedRes.strings.end),
                        style = typography.labelMedium,
                        maxLines = 1,
                        modifier = Modifier.padding(bottom = 4.dp),
                        color = MaterialTheme.colorScheme.onPrimaryContainer
                    )
                    // Tapping the end value opens the same flow with dateType TO, so the time
                    // dialog's confirm writes toDateTime.
                    Text(
                        text = toDateTime.value.asDateTimeToLocalTime(),
                        style = typography.labelLarge,
                        maxLines = 1,
                        modifier = Modifier.clickable {
                            openDateTimeDialog(DATETYPE.TO)
                        },
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

        } else {
            // Keeps some space below the chips when the custom section is hidden.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }

}

/**
 * Shows a chip's title in Modus button typography and onSurface colour; orEmpty turns a missing
 * title into an empty label.
 */
@Composable
private fun QuickFilterChipLabel(quickFilter: DateQuickFilters) {
    ModusText(
        text = quickFilter.title.orEmpty(),
        color = ModusTheme.colors.onSurface,
        typography = ModusTheme.typography.button2,
    )
}

/**
 * Draws one assist chip per entry returned by quickFilters. A selected chip is tinted with the
 * primary colour at 20% alpha, and an unselected one uses filterChipBackground. The click lambda
 * is remembered per chip value, so a copy with a changed isSelected gets a fresh lambda. The
 * lambda hands the chip and all three states to the top-level selectQuickFilter.
 */
@Composable
private fun FlowRowScope.QuickFilterChips(
    quickFiltersState: MutableState<List<DateQuickFilters>>,
    fromDateTimeState: MutableState<Instant>,
    toDateTimeState: MutableState<Instant>
) {
    quickFilters(quickFiltersState).forEach { quickFilter ->
        val chipModifier: Modifier = Modifier.padding(horizontal = 2.dp)
        val shape = RoundedCornerShape(25.dp)
        val elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 1.dp)
        val containerColor = if (quickFilter.isSelected) {
            ModusTheme.colors.primary.copy(alpha = 0.2f)
        } else filterChipBackground
        val colors = AssistChipDefaults.assistChipColors(
            containerColor = containerColor,
            labelColor = filterChipText,
        )
        AssistChip(
            onClick = remember(quickFilter) {
                {
                    selectQuickFilter(
                        quickFilter,
                        quickFiltersState,
                        fromDateTimeState,
                        toDateTimeState
                    )
                }
            },
            label = {
                QuickFilterChipLabel(quickFilter)
            },
            modifier = chipModifier,
            shape = shape,
            colors = colors,
            elevation = elevation,
        )
    }
}

/**
 * The label is written into the editable option before the callback runs, so onDateFilterApplied
 * receives an option whose dateTimeFilterLabel matches the current range text. The sheet is hidden
 * only after that.
 */
private fun applyDateFilter(
    onDateFilterApplied: (FilterOption) -> Unit,
    onHideBottomSheet: () -> Unit,
    editableFilterOptionState: MutableState<FilterOption>,
    selectedFromAndToDateTimeState: State<String>
) {
    setEditableFilterOption(
        editableFilterOptionState,
        editableFilterOption(editableFilterOptionState).copy(
            dateTimeFilterLabel = selectedFromAndToDateTime(selectedFromAndToDateTimeState),
        ),
    )
    onDateFilterApplied(editableFilterOption(editableFilterOptionState))
    onHideBottomSheet()
}

// Stores the picked day as the from/to date, moves on to the time picker and
// marks only the custom quick filter as selected.
private fun confirmDatePick(
    datePickerState: DatePickerState,
    isDateSelectedFromPicker: MutableState<Boolean>,
    dateTimePickerState: MutableState<DateTimePickerState>,
    pickedDateState: MutableState<Long>,
    fromDateTimeState: MutableState<Instant>,
    toDateTimeState: MutableState<Instant>,
    quickFiltersState: MutableState<List<DateQuickFilters>>,
) {
    setCurrentDateTimePicker(
        dateTimePickerState,
        currentDateTimePicker(dateTimePickerState).copy(showDatePicker = false, showTimePicker = true),
    )
    // A date dialog confirmed with no selection stores 0 milliseconds.
    setPickedDate(pickedDateState, datePickerState.selectedDateMillis ?: 0)

    // Builds the instant at 00:00 on the picked day with the imported toInstant helper. The time
    // dialog that opens next may change it again.
    val convertedInstantInSystemTime = toInstant(pickedDate(pickedDateState), LocalTime(0, 0), true)

    // Only FROM writes the start; TO and a null dateType both write the end.
    if (currentDateTimePicker(dateTimePickerState).dateType == DATETYPE.FROM) {
        setFromDateTime(fromDateTimeState, convertedInstantInSystemTime)
    } else {
        setToDateTime(toDateTimeState, convertedInstantInSystemTime)
    }
    // Marks that the current range came from the picker rather than from a quick filter.
    isDateSelectedFromPicker.value = true
    // The date now comes from the picker, so every chip is deselected except custom, which keeps
    // the custom section visible.
    setQuickFilters(
        quickFiltersState,
        quickFilters(quickFiltersState).map { quickFilter ->
            quickFilter.copy(isSelected = quickFilter.title == text(SharedRes.strings.custom))
        },
    )
}

@Composable
private fun DatePickerConfirmButton(
    datePickerState: DatePickerState,
    isDateSelectedFromPicker: MutableState<Boolean>,
    dateTimePickerState: MutableState<DateTimePickerState>,
    pickedDateState: MutableState<Long>,
    fromDateTimeState: MutableState<Instant>,
    toDateTimeState: MutableState<Instant>,
    quickFiltersState: MutableState<List<DateQuickFilters>>,
) {
    // The click lambda is remembered with datePickerState and isDateSelectedFromPicker as keys,
    // and it forwards all seven arguments to confirmDatePick.
    DialogConfirmButton(
        onClick = remember(
            datePickerState,
            isDateSelectedFromPicker,
        ) {
            {
                confirmDatePick(
                    datePickerState,
                    isDateSelectedFromPicker,
                    dateTimePickerState,
                    pickedDateState,
                    fromDateTimeState,
                    toDateTimeState,
                    quickFiltersState,
                )
            }
        },
    )
}

@Composable
private fun DatePickerCancelButton(
    dateTimePickerState: MutableState<DateTimePickerState>,
) {
    // Cancel only clears showDatePicker. showTimePicker and dateType keep their values, and no
    // part of the range is touched.
    DialogCancelButton(
        onClick = remember {
            {
                setCurrentDateTimePicker(
                    dateTimePickerState,
                    currentDateTimePicker(dateTimePickerState).copy(showDatePicker = false),
                )
            }
        },
    )
}
