/*
 * Renders the body of a bottom sheet that edits a date-range filter. It shows a summary row,
 * quick-filter chips, and From/To buttons that open Material3 date and time dialogs. Every edit
 * goes into local state: the working filter option, the chip list and two instants.
 * LaunchedEffects copy changes to the instants and the selected chip title back into the working
 * option. That option reaches the caller only through onDateFilterApplied when Done is pressed.
 * Which dialog is open, and for which end of the range, is kept in saveable state so an open
 * dialog survives recreation. Confirming a date opens the time dialog for the same end.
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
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
import com.welvavex.kmp.compose.theme.errorIndicatorColor
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.common.typeviews.date.toInstant
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Takes two options. editableFilterOption seeds the working copy, and defaultFilterOption is what
 * the header's back action resets to. onDateFilterApplied receives the working copy and is
 * followed by onHideBottomSheet. The two also run in that order on Done.
 */
@OptIn(
    ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class,
    ExperimentalLayoutApi::class
)
@Composable
fun FilterByDateBottomSheetContent(
    defaultFilterOption: FilterOption,
    editableFilterOption: FilterOption,
    onDateFilterApplied: (FilterOption) -> Unit,
    onHideBottomSheet: () -> Unit
) {
    // remember has no keys, so later changes to editableFilterOption are not seen while this
    // composition lives. Only the first value is used.
    var dateFilterOption by remember {
        mutableStateOf(
            editableFilterOption
        )
    }
    // The chips start with at most one selection: the chip whose title equals the option's stored
    // quick-filter title.
    var quickFilters by remember {
        mutableStateOf(
            getQuickFilters(dateFilterOption.dateQuickFilter)
        )
    }
    // The start and end instants are edited separately from dateFilterOption. Both quick-filter
    // chips and picker dialogs write them, and the effects below copy them into the option.
    var fromDateTime by remember {
        mutableStateOf(dateFilterOption.fromDate)
    }
    var toDateTime by remember {
        mutableStateOf(dateFilterOption.toDate)
    }
    // derivedStateOf recomputes only when fromDateTime or toDateTime change. With both set, the
    // text is "<from> - <to>". With only the start set, it is the localized "from" label, " - ",
    // then the formatted start. With only the end set, the "to" label is used the same way.
    // Instants are shown in the system default time zone.
    val selectedFromAndToDateTime by remember {
        derivedStateOf {
            when {
                fromDateTime == null && toDateTime == null -> text(SharedRes.strings.all_dates)
                fromDateTime != null && toDateTime != null -> "${
                    fromDateTime?.toLocalDateTime(
                        TimeZone.currentSystemDefault()
                    )?.let { DateUtilsJvm.format(it) }
                } - ${
                    toDateTime?.toLocalDateTime(TimeZone.currentSystemDefault())
                        ?.let { DateUtilsJvm.format(it) }
                }"

                fromDateTime != null -> "${text(SharedRes.strings.from)} - ${
                    fromDateTime?.toLocalDateTime(
                        TimeZone.currentSystemDefault()
                    )?.let { DateUtilsJvm.format(it) }
                }"

                toDateTime != null -> "${text(SharedRes.strings.to)} - ${
                    toDateTime?.toLocalDateTime(TimeZone.currentSystemDefault())
                        ?.let { DateUtilsJvm.format(it) }
                }"

                else -> ""
            }
        }
    }
    // The state is saved as a three-element list: date flag, time flag, date type. restore reads
    // it back by index and casts, so the order in save and restore must stay the same.
    val dateTimePickerStateSaver = listSaver<DateTimePickerState, Any?>(
        save = { state ->
            listOf(
                state.showDatePicker,
                state.showTimePicker,
                state.dateType
            )
        },
        restore = { list ->
            DateTimePickerState(
                list[0] as Boolean,
                list[1] as Boolean,
                (list[2] as DATETYPE?)
            )
        }
    )
    // Assigning a new DateTimePickerState replaces the whole value. Setting one dialog's flag
    // through the constructor also resets the other fields to their constructor defaults.
    val dateTimePickerSavableState = rememberSaveable(stateSaver = dateTimePickerStateSaver) {
        mutableStateOf(DateTimePickerState())
    }
    // Assignments update the saveable state, so the open dialog survives recreation.
    var showDateTimePicker: DateTimePickerState by dateTimePickerSavableState

    // Keep the edited filter option in sync with the picked dates
    LaunchedEffect(fromDateTime) {
        // The effect is keyed on the instant, so it runs on first composition and again after
        // every change to fromDateTime. Whether a chip, a picker or nothing changed it, the option
        // always carries the current start.
        dateFilterOption = dateFilterOption.copy(fromDate = fromDateTime)
    }

    LaunchedEffect(toDateTime) {
        // Same as the start, for the end instant.
        dateFilterOption = dateFilterOption.copy(toDate = toDateTime)
    }

    // Store the title of the selected quick filter in the edited filter option
    LaunchedEffect(quickFilters) {
        // If no chip is selected, dateQuickFilter becomes null. A new list with the same content
        // does not count as a change, so it does not rerun this effect.
        val selectedQuickFilter = quickFilters.firstOrNull { it.isSelected }
        dateFilterOption = dateFilterOption.copy(dateQuickFilter = selectedQuickFilter?.title)
    }

    // True when the window height class is Compact. In that case the date picker is forced into
    // input mode without a mode toggle, the time picker is laid out horizontally, and the time
    // dialog drops the platform default width.
    val minimumHeight =
        calculateWindowSizeClass().heightSizeClass == WindowHeightSizeClass.Compact
    val initialDisplayMode = if (minimumHeight) DisplayMode.Input else DisplayMode.Picker

    // Holds the picked date as epoch milliseconds; 0 stands in when the date picker has no
    // selection. Both dialogs' confirm handlers write it before converting to an instant.
    val datePickerTime = remember { mutableStateOf(0L) }
    val pickedTime = remember { mutableStateOf<LocalTime?>(null) }

    // A read-only delegate, never reassigned. It only serves as the fallback text when an instant
    // is null.
    val initialValue by remember {
        mutableStateOf<String?>("")
    }

    val isDateSelectedFromPicker = mutableStateOf(false)
    // One state pair per end of the range, so From and To keep separate selections. The first
    // element is used as the date picker state and the second as the time picker state.
    val (fromDatePickerState, fromTimePickerState) = initDateTimePickerState()
    val (toDatePickerState, toTimePickerState) = initDateTimePickerState()


    // Formats the start instant in the system time zone. When the start is null, the fallback
    // chain yields a non-null string.
    val fromDateTimeNullFormat =
        fromDateTime?.toLocalDateTime(TimeZone.currentSystemDefault())?.let {
            DateUtilsJvm.format(
                it
            )
        } ?: initialValue ?: ""

    // Needs the formatted text to contain a comma. Given "A, B", the date button shows "A" and the
    // time button shows "B". Any text after a second comma is dropped. A text with no comma would
    // make index 1 throw.
    val (fromDate, fromTime) = if (fromDateTimeNullFormat.isNotBlank()) {
        val fromDateTimeSplit = fromDateTimeNullFormat.split(",")
        Pair(
            fromDateTimeSplit[0].trim(),
            fromDateTimeSplit[1].trim()
        )
    } else {
        // With no start set, both the date and the time button get the same blank text.
        Pair(fromDateTimeNullFormat, fromDateTimeNullFormat)
    }


    // Same formatting as the start, for the end instant.
    val toDateTimeNullFormat = toDateTime?.toLocalDateTime(TimeZone.currentSystemDefault())?.let {
        DateUtilsJvm.format(
            it
        )
    } ?: initialValue ?: ""
    // Same comma split as the start: the first part goes to the date button and the second to the
    // time button.
    val (toDate, toTime) = if (toDateTimeNullFormat.isNotBlank()) {
        val toDateTimeSplit = toDateTimeNullFormat.split(",")
        Pair(
            toDateTimeSplit[0].trim(),
            toDateTimeSplit[1].trim()
        )
    } else {
        Pair(toDateTimeNullFormat, toDateTimeNullFormat)
    }


    // The outer column holds the header, a weighted middle section, the Done button and a bottom
    // spacer. The picker dialogs are declared last, inside it.
    Column(
        Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.surface)
            .kmpTestTag("Date Filter SubList")
    ) {
        // The header title falls back to the localized "all filters" text when the option has no
        // display name. onBack resets to the default option but keeps the current instants. This
        // is needed because the effects keyed on fromDateTime and toDateTime do not rerun when
        // those values are unchanged. Without these lines, the option would hold the default's
        // range while the buttons still show the current one.
        SheetHeaderView(
            dateFilterOption.displayName ?: text(SharedRes.strings.all_filters),
            onBack = {
                dateFilterOption = defaultFilterOption
                dateFilterOption = dateFilterOption.copy(fromDate = fromDateTime)
                dateFilterOption = dateFilterOption.copy(toDate = toDateTime)
                quickFilters = getQuickFilters(dateFilterOption.dateQuickFilter)
            },
            onHide = onHideBottomSheet
        )
        Divider()
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(16.dp)
                .kmpTestTag("Date Filter SubList Container"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A summary row with a date icon and the derived range text. It is at least 40dp tall.
            Row(
                modifier = Modifier
                    .background(ModusTheme.colors.background, RoundedCornerShape(4.dp))
                    .padding(horizontal = 10.dp)
                    .fillMaxWidth()
                    .heightIn(min = 40.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    painter = painterResource(SharedRes.images.ic_date),
                    contentDescription = "Date Filter Icon",
                    tint = ModusTheme.colors.onSurface
                )
                Spacer(modifier = Modifier.width(10.dp))

                ModusText(
                    text = selectedFromAndToDateTime,
                    style = ModusTheme.typography.h6,
                    modifier = Modifier.fillMaxWidth(),
                    color = ModusTheme.colors.onSurface
                )
            }


            Spacer(modifier = Modifier.height(16.dp))

            ModusText(
                text = text(SharedRes.strings.quick_filters),
                style = ModusTheme.typography.h6,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onSurfaceVariant
            )

            Spacer(modifier = Modifier.height(8.dp))

            FlowRow {
                // Clicking a chip selects it and unselects every other chip by comparing titles.
                // It then dispatches on the same localized title to fill the range. The range runs
                // from the start of the first day to 23:59:59 of the last day, both in the system
                // default time zone.
                quickFilters.forEach { quickFilter ->
                    AssistChip(
                        onClick = {
                            quickFilters =
                                quickFilters.map { it.copy(isSelected = it.title == quickFilter.title) }
                            when (quickFilter.title) {
                                text(SharedRes.strings.today) -> {
                                    // Today's local date in the system zone. The range runs from
                                    // its start of day to 23:59:59 the same day.
                                    val now = Clock.System.now()
                                        .toLocalDateTime(TimeZone.currentSystemDefault()).date
                                    fromDateTime = now.atStartOfDayIn(TimeZone.currentSystemDefault())
                                    toDateTime = now.atTime(23, 59, 59)
                                        .toInstant(TimeZone.currentSystemDefault())
                                }

                                text(SharedRes.strings.yesterday) -> {
                                    // One calendar day before today, with the same start-of-day
                                    // and 23:59:59 bounds.
                                    val yesterday = Clock.System.now()
                                        .toLocalDateTime(TimeZone.currentSystemDefault()).date
                                        .minus(1, DateTimeUnit.DAY)
                                    fromDateTime = yesterday.atStartOfDayIn(TimeZone.currentSystemDefault())
                                    toDateTime = yesterday.atTime(23, 59, 59)
                                        .toInstant(TimeZone.currentSystemDefault())
                                }

                                text(SharedRes.strings.this_week) -> {
                                    val now = Clock.System.now()
                                        .toLocalDateTime(TimeZone.currentSystemDefault()).date
                                    // The dayOfWeek ordinal is 0 for Monday, so weeks run Monday
                                    // to Sunday. On a Thursday the ordinal is 3, so the week
                                    // starts three days back on Monday and ends six days later on
                                    // Sunday.
                                    val startOfWeek = now.minus(now.dayOfWeek.ordinal, DateTimeUnit.DAY)
                                    val endOfWeek = startOfWeek.plus(6, DateTimeUnit.DAY)
                                    fromDateTime = startOfWeek.atStartOfDayIn(TimeZone.currentSystemDefault())
                                    toDateTime = endOfWeek.atTime(23, 59, 59)
                                        .toInstant(TimeZone.currentSystemDefault())
                                }

                                text(SharedRes.strings.last_week) -> {
                                    val now = Clock.System.now()
                                        .toLocalDateTime(TimeZone.currentSystemDefault()).date
                                    // Adding 7 moves one week further back. On a Thursday that is
                                    // 3 + 7 = 10 days back, which lands on the previous Monday.
                                    // Six days after that is the previous Sunday.
                                    val startOfLastWeek =
                                        now.minus(now.dayOfWeek.ordinal + 7, DateTimeUnit.DAY)
                                    val endOfLastWeek = startOfLastWeek.plus(6, DateTimeUnit.DAY)
                                    fromDateTime =
                                        startOfLastWeek.atStartOfDayIn(TimeZone.currentSystemDefault())
                                    toDateTime = endOfLastWeek.atTime(23, 59, 59)
                                        .toInstant(TimeZone.currentSystemDefault())
                                }

                                // Custom only moves the selection; the current range is kept.
                                text(SharedRes.strings.custom) -> {}
                            }
                        },
                        label = { Text(quickFilter.title) },
                        modifier = Modifier.padding(horizontal = 2.dp),
                        shape = RoundedCornerShape(25.dp),
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = if (quickFilter.isSelected) {
                                // The selected chip uses the primary color at 20% alpha; the
                                // others use the shared chip background.
                                ModusTheme.colors.primary.copy(alpha = 0.2f)
                            } else {
                                filterChipBackground
                            },
                            labelColor = filterChipText
                        ),
                        elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 1.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            ModusText(
                text = text(SharedRes.strings.from),
                style = ModusTheme.typography.h6,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onSurfaceVariant
            )

            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Each button opens one dialog and also records which end of the range it edits.
                // The confirm handlers later read that end to decide which instant to write.
                DateTimePickerButton(
                    fromDate,
                    SharedRes.images.ic_calender,
                    "From - Date Filter Icon"
                ) {
                    // Opens the date dialog for the start.
                    showDateTimePicker = DateTimePickerState(
                        showDatePicker = true,
                        dateType = DATETYPE.FROM
                    )
                }
                DateTimePickerButton(
                    fromTime,
                    SharedRes.images.ic_clock,
                    "From - Time Filter Icon"
                ) {
                    // Opens the time dialog for the start. The time is combined with the start
                    // date picker's current selection.
                    showDateTimePicker = DateTimePickerState(
                        showTimePicker = true,
                        dateType = DATETYPE.FROM
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            ModusText(
                text = text(SharedRes.strings.to),
                style = ModusTheme.typography.h6,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                DateTimePickerButton(
                    toDate,
                    SharedRes.images.ic_calender,
                    "To - Date Filter Icon"
                ) {
                    // Opens the date dialog for the end.
                    showDateTimePicker = DateTimePickerState(
                        showDatePicker = true,
                        dateType = DATETYPE.TO
                    )
                }
                DateTimePickerButton(
                    toTime,
                    SharedRes.images.ic_clock,
                    "To - Time Filter Icon"
                ) {
                    // Opens the time dialog for the end. The time is combined with the end date
                    // picker's current selection.
                    showDateTimePicker = DateTimePickerState(
                        showTimePicker = true,
                        dateType = DATETYPE.TO
                    )
                }
            }

        }

        Divider()

        // Done button fixed at the bottom
        DoneButton {
            // This is the only place the edited option leaves this sheet. The sheet closes right
            // after.
            onDateFilterApplied(dateFilterOption)
            onHideBottomSheet()
        }

        // The bottom spacer is as tall as the top inset of the safe-content window insets.
        Spacer(modifier = Modifier.fillMaxWidth().height(WindowInsets.safeContent.asPaddingValues().calculateTopPadding()))

        // The date state is picked outside the date dialog branch. The time dialog's confirm also
        // reads it to get the day for the chosen end.
        val datePickerState =
            if (showDateTimePicker.dateType == DATETYPE.FROM) fromDatePickerState else toDatePickerState
        // Confirming the date closes this dialog and opens the time dialog. copy keeps the same
        // date type. The chosen day is turned into an instant with a midnight LocalTime and
        // written to the chosen end. The Custom chip then becomes the only selected chip.
        if (showDateTimePicker.showDatePicker) {
            DatePickerDialog(
                onDismissRequest = {
                    showDateTimePicker = showDateTimePicker.copy(showDatePicker = false)
                },
                confirmButton = {
                    DialogConfirmButton(onClick = {
                        showDateTimePicker =
                            showDateTimePicker.copy(showDatePicker = false, showTimePicker = true)
                        datePickerTime.value = datePickerState.selectedDateMillis ?: 0L
                        val instantValue = datePickerTime.value.toInstant(
                            LocalTime(
                                0,
                                0,
                                0,
                                0
                            ), true
                        )
                        if (showDateTimePicker.dateType == DATETYPE.FROM) {
                            // Writing the instant triggers the matching LaunchedEffect, which
                            // updates the working option.
                            fromDateTime = instantValue
                        } else {
                            toDateTime = instantValue
                        }
                        isDateSelectedFromPicker.value = true
                        quickFilters =
                            quickFilters.map { it.copy(isSelected = it.title == text(SharedRes.strings.custom)) }
                    })
                },
                dismissButton = {
                    DialogCancelButton(
                        onClick = {
                            showDateTimePicker = showDateTimePicker.copy(showDatePicker = false)
                        })
                },
                modifier = Modifier.kmpTestTag("datePicker")
            ) {
                // Runs each time the dialog content composes. On a non-compact window, input mode
                // is kept if the user switched to it; otherwise the picker mode is restored. On a
                // compact window, input mode is always used.
                datePickerState.displayMode =
                    if (!minimumHeight && datePickerState.displayMode == DisplayMode.Input) {
                        DisplayMode.Input
                    } else
                        initialDisplayMode
                // The mode toggle is hidden on compact windows, matching the forced input mode.
                // The date text field's error colors all use the theme's error indicator color.
                DatePicker(
                    state = datePickerState,
                    showModeToggle = !minimumHeight,
                    colors = DatePickerDefaults.colors(
                        dateTextFieldColors = TextFieldDefaults.colors(
                            errorTextColor = errorIndicatorColor,
                            errorIndicatorColor = errorIndicatorColor,
                            errorLabelColor = errorIndicatorColor,
                            errorSupportingTextColor = errorIndicatorColor
                        )
                    )
                )
            }
        }

        // Confirming combines the chosen end's date picker millis with the chosen hour and minute,
        // with seconds and nanoseconds set to zero. If that end has no selected date, 0 millis is
        // used. The result replaces the start or end instant, and Custom becomes the only selected
        // chip.
        if (showDateTimePicker.showTimePicker) {
            val timePickerState =
                if (showDateTimePicker.dateType == DATETYPE.FROM) fromTimePickerState else toTimePickerState

            AlertDialog(
                onDismissRequest = {
                    showDateTimePicker = showDateTimePicker.copy(showTimePicker = false)
                },
                confirmButton = {
                    DialogConfirmButton(onClick = {
                        showDateTimePicker = showDateTimePicker.copy(showTimePicker = false)
                        datePickerTime.value = datePickerState.selectedDateMillis ?: 0L
                        pickedTime.value = LocalTime(
                            timePickerState.hour,
                            timePickerState.minute,
                            0,
                            0
                        )
                        val instantValue = datePickerTime.value.toInstant(
                            pickedTime.value
                        )
                        if (showDateTimePicker.dateType == DATETYPE.FROM) {
                            if (instantValue?.toLocalDateTime(TimeZone.currentSystemDefault())
                                    ?.let { DateUtilsJvm.format(it) } == null
                            ) {
                                initialValue
                            }
                            // Writing the start here overrides the midnight value set when the
                            // date was confirmed.
                            fromDateTime = instantValue
                        } else {
                            // Same as the start: this overrides the end's midnight value from the
                            // date step.
                            toDateTime = instantValue
                        }
                        isDateSelectedFromPicker.value = true
                        quickFilters =
                            quickFilters.map { it.copy(isSelected = it.title == text(SharedRes.strings.custom)) }
                    })
                },
                dismissButton = {
                    DialogCancelButton(
                        onClick = {
                            showDateTimePicker = showDateTimePicker.copy(showTimePicker = false)
                        })
                },
                modifier = Modifier.kmpTestTag("timePicker"),
                properties = DialogProperties(
                    usePlatformDefaultWidth = !minimumHeight
                ),
                title = {},
                text = {
                    TimePicker(
                        state = timePickerState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        colors = TimePickerDefaults.colors(
                            periodSelectorSelectedContainerColor = ModusTheme.colors.primary,
                            periodSelectorSelectedContentColor = ModusTheme.colors.onPrimary
                        ),
                        layoutType = if (minimumHeight) {
                            // On compact windows the clock and the time fields sit side by side to
                            // save height.
                            TimePickerLayoutType.Horizontal
                        } else {
                            TimePickerLayoutType.Vertical
                        }
                    )
                })
        }
    }
}

/**
 * Returns five chips in a fixed order: Custom, Today, Yesterday, This week, Last week. A chip is
 * selected only when its localized title equals the given title, so a null or unmatched title
 * leaves all five unselected. The chip click handler matches on these same localized strings.
 */
fun getQuickFilters(initialDateQuickFilter: String?): List<DateQuickFilters> {
    return listOf(
        text(SharedRes.strings.custom),
        text(SharedRes.strings.today),
        text(SharedRes.strings.yesterday),
        text(SharedRes.strings.this_week),
        text(SharedRes.strings.last_week)
    ).map {
        DateQuickFilters(
            it,
            it == initialDateQuickFilter
        )
    }
}
