/*
 * Renders the body of a bottom sheet where the user picks a date-time range for a filter, either
 * with quick-filter chips or with separate date and time pickers for each bound. The two bounds
 * live in fromDateTime and toDateTime. Chip clicks and picker confirmations write those bounds,
 * derived state turns them into a summary line, and effects copy them and the selected chip title
 * into a working FilterOption. A reset flow restores the default option. The Done button hands the
 * working option to onDateFilterApplied and then calls onHideBottomSheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * editableFilterOption only seeds remembered state, and those remember calls have no keys. A new
 * value passed for it while this composable stays in composition is therefore ignored.
 * defaultFilterOption is read only when resetFlow emits.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class, ExperimentalTime::class)
@Composable
fun FilterByDateBottomSheetContent(
    defaultFilterOption: FilterOption,
    editableFilterOption: FilterOption,
    resetFlow: SharedFlow<Unit>,
    onDateFilterApplied: (FilterOption) -> Unit,
    onHideBottomSheet: () -> Unit,
) {
    // Working copy of the filter that the effects below keep in step with the bounds and the
    // selected chip. The Done button reads this copy.
    val editableFilterOptionState = remember { mutableStateOf(editableFilterOption) }

    // When the incoming option has no bounds, the all-dates chip starts selected. Otherwise the
    // chip whose title equals the stored dateQuickFilter starts selected. A title that matches
    // none of the six chips leaves every chip unselected.
    val quickFilters = remember {
        mutableStateOf(
            getQuickFilters(
                initialDateQuickFilter = if (editableFilterOption.fromDate == null && editableFilterOption.toDate == null) {
                    text(SharedRes.strings.all_dates)
                } else {
                    editableFilterOption.dateQuickFilter
                }
            )
        )
    }
    // Instant bounds of the range, seeded from the incoming option. A null bound is open on that
    // side. Chip clicks, picker confirmations and resets write these two values.
    val fromDateTime = remember { mutableStateOf(editableFilterOptionState.value.fromDate) }
    val toDateTime = remember { mutableStateOf(editableFilterOptionState.value.toDate) }

    // Recomputed only when either bound changes, and shown in the header row and stored by Done.
    // For example, with only fromDateTime set, the text is the localized "from" word, then " - ",
    // then the formatted local date-time. With both set, it is "<from> - <to>". With neither set,
    // it is the all-dates text.
    val selectedFromAndToDateTime = remember {
            derivedStateOf {
                val fromDateTimeVal = fromDateTime.value
                val toDateTimeVal = toDateTime.value
                val fromDate = fromDateTimeVal?.toLocalDateTime(TimeZone.currentSystemDefault())?.let {
                    DateUtilsJvm.format(it)
                }
                val toDate = toDateTimeVal?.toLocalDateTime(TimeZone.currentSystemDefault())?.let {
                    DateUtilsJvm.format(it)
                }
                when {
                    fromDateTimeVal == null && toDateTimeVal == null -> "${text(SharedRes.strings.all_dates)}"
                    fromDateTimeVal != null && toDateTimeVal != null -> "$fromDate - $toDate"
                    fromDateTimeVal != null -> "${text(SharedRes.strings.from)} - $fromDate"
                    toDateTimeVal != null -> "${text(SharedRes.strings.to)} - $toDate"
                    else -> ""
                }
            }
        }

    // Stores the three picker-visibility fields as a list in a fixed order. restore reads them
    // back by index with casts, so the save order and the restore indices must change together.
    val dateTimePickerSaver = listSaver<DateTimePickerState, Any?>(
        save = {
            listOf(it.showDatePicker, it.showTimePicker, it.dateType)
        },
        restore = {
            DateTimePickerState(it[0] as Boolean, it[1] as Boolean, it[2] as DATETYPE)
        }
    )

        // Which dialog is open, and for which bound, is kept with rememberSaveable. It therefore
        // survives saved-state restoration, unlike the remember-based bounds and chips above.
        val dateTimePickerSavableState = rememberSaveable(stateSaver = dateTimePickerSaver) {
                mutableStateOf(DateTimePickerState())
        }
        // This state is the saveable state itself. Later assignments go to it and are saved.
        val showDateTimePickerstate = dateTimePickerSavableState

        // The effect restarts on every new from value and copies it into the working option. The
        // copy lands after the composition that changed it. On first composition it rewrites the
        // seeded value unchanged.
        LaunchedEffect(fromDateTime.value) {
            editableFilterOptionState.value = editableFilterOptionState.value.copy(
                fromDate = fromDateTime.value
            )
        }

        // Mirror of the from effect, for the upper bound.
        LaunchedEffect(toDateTime.value) {
            editableFilterOptionState.value = editableFilterOptionState.value.copy(
                toDate = toDateTime.value
            )
        }
        // Stores the title of the first selected chip, or null when no chip is selected.
        // Deselecting the active chip therefore clears dateQuickFilter in the working option.
        LaunchedEffect(quickFilters.value) {
            editableFilterOptionState.value = editableFilterOptionState.value.copy(
                dateQuickFilter = quickFilters.value.firstOrNull { it.isSelected }?.title
            )
        }
        // Keyed on Unit, so the collector starts once and lives as long as this composable is in
        // composition. Any emission made before it starts is not seen here.
        LaunchedEffect(Unit) {
            resetFlow.collect {
                // The working option is replaced directly. The bound effects then rerun with the
                // same default bounds and do not change it again.
                editableFilterOptionState.value = defaultFilterOption
                fromDateTime.value = defaultFilterOption.fromDate
                toDateTime.value = defaultFilterOption.toDate
                // Chips are rebuilt from the default's dateQuickFilter. With no bounds set, the
                // all-dates chip is preselected, as on first composition.
                quickFilters.value = getQuickFilters(
                    if (defaultFilterOption.fromDate == null && defaultFilterOption.toDate == null) {
                        text(SharedRes.strings.all_dates)
                    } else {
                        defaultFilterOption.dateQuickFilter
                    }
                )
            }
        }

    // A compact window height switches every picker below to its text-entry form.
    val isCompactHeight = calculateWindowSizeClass().heightSizeClass == WindowHeightSizeClass.Companion.Compact

        // Applied to whichever date picker is open, through the LaunchedEffect inside the date
        // dialog.
        val displayMode = if (isCompactHeight) DisplayMode.Input else DisplayMode.Picker

        val date = remember { mutableStateOf(0L) }
        val time = remember { mutableStateOf<LocalTime?>(null) }
        // Fallback text for a bound that is null. A blank value makes the bound's buttons show the
        // select prompt.
        val dateTimeString = remember { mutableStateOf("") }

        val isDateSelected = mutableStateOf(false)

        // Two calls give independent remembered states, one pair for the from bound and one for
        // the to bound. The calls must stay unconditional and in this order so each keeps its
        // state across recompositions.
        val (fromDatePickerState, fromTimePickerState) = initDateTimePickerState()
        val (toDatePickerState, toTimePickerState) = initDateTimePickerState()

        val localFromDateTime = fromDateTime.value?.toLocalDateTime(TimeZone.currentSystemDefault())
        // The bound is formatted in the system time zone. When it is null, the fallback text is
        // used instead.
        val fromDateTimeString = localFromDateTime?.let { DateUtilsJvm.format(it) } ?: dateTimeString.value
        // The formatted text is split at commas into a date part and a time part for the two
        // buttons. This needs at least one comma, because index 1 is read. Blank text yields two
        // blank parts, so both buttons show the prompt.
        val (fromDate, fromTime) = if (fromDateTimeString.isNotBlank()) {
            val fromDateTimeList = fromDateTimeString.split(",").map { it.trim() }
            fromDateTimeList[0] to fromDateTimeList[1]
        } else {
            fromDateTimeString to fromDateTimeString
        }
        // Same date and time split for the upper bound.
        val localToDateTime = toDateTime.value?.toLocalDateTime(TimeZone.currentSystemDefault())
        val toDateTimeString = localToDateTime?.let { DateUtilsJvm.format(it) } ?: dateTimeString.value
        val (toDate, toTime) = if (toDateTimeString.isNotBlank()) {
            val toDateTimeList = toDateTimeString.split(",").map { it.trim() }
            toDateTimeList[0] to toDateTimeList[1]
        } else {
            toDateTimeString to toDateTimeString
        }

        // The outer column fills the sheet. The inner column takes the remaining height with
        // weight, so the divider and Done button stay at the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ModusTheme.colors.surface)
                .kmpTestTag("Date Filter SubList"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.weight(1f).padding(16.dp).kmpTestTag("Date Filter SubList Container"),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header row showing the icon and the live summary of the selected range.
                Row(
                    modifier = Modifier
                        .background(
                            color = ModusTheme.colors.background,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 10.dp)
                        .fillMaxWidth()
                        .heightIn(40.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(SharedRes.images.ic_date),
                        contentDescription = "Date Filter Icon",
                        tint = ModusTheme.colors.onSurface
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    ModusText(
                        modifier = Modifier.fillMaxWidth(),
                        text = selectedFromAndToDateTime.value,
                        style = ModusTheme.typography.h6,
                        color = ModusTheme.colors.onSurface,
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                ModusText(
                    modifier = Modifier.fillMaxWidth(),
                    text = text(SharedRes.strings.quick_filters),
                    style = ModusTheme.typography.h6,
                    color = ModusTheme.colors.onSurfaceVariant,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The chips wrap onto more lines when the sheet is too narrow for all six.
                FlowRow{
                    // Each chip rebuilds the whole list on click, so at most one chip ends up
                    // selected.
                    quickFilters.value.forEach { quickFilter ->
                        FilterChip(
                            modifier = Modifier.padding(2.dp),
                            onClick = {
                                val updatedQuickFilters = quickFilters.value.map {
                                    // Clicking the chip that is already selected deselects it and
                                    // collapses both bounds to the current instant. The range is
                                    // then a single moment, and no chip remains selected.
                                    if (it.isSelected && it.title == quickFilter.title) {
                                        toDateTime.value = Clock.System.now()
                                        fromDateTime.value = Clock.System.now()
                                        it.copy(isSelected = false)
                                    } else {
                                        // The bounds are written only inside the branch for the
                                        // clicked chip. Every other chip is copied with isSelected
                                        // false.
                                        if (it.title == quickFilter.title) {
                                            val timeZone = TimeZone.currentSystemDefault()
                                            val today = Clock.System.now().toLocalDateTime(timeZone).date
                                            // Last instant of the given day in the system time zone
                                            fun endOfDay(day: LocalDate) =
                                                day.plus(1, DateTimeUnit.DAY).atStartOfDayIn(timeZone) - 1.milliseconds
                                            // Chip titles come from the same localized texts in
                                            // getQuickFilters. A match therefore depends on both
                                            // lists using the same strings.
                                            when (quickFilter.title) {
                                                text(SharedRes.strings.today) -> {
                                                    // Covers the whole local day, from its first instant
                                                    // to one millisecond before the next day starts.
                                                    // Because atStartOfDayIn is used, this also holds on
                                                    // days whose length differs from 24 hours.
                                                    fromDateTime.value = today.atStartOfDayIn(timeZone)
                                                    toDateTime.value = endOfDay(today)
                                                }

                                                text(SharedRes.strings.yesterday) -> {
                                                    val yesterday = today.minus(1, DateTimeUnit.DAY)
                                                    fromDateTime.value = yesterday.atStartOfDayIn(timeZone)
                                                    toDateTime.value = endOfDay(yesterday)
                                                }

                                                // dayOfWeek.ordinal counts from Monday as 0, so the
                                                // week runs Monday to Sunday. On a Wednesday, the
                                                // ordinal is 2: the range starts at Monday 00:00 and
                                                // ends at the last millisecond of the Sunday six
                                                // days after it.
                                                text(SharedRes.strings.this_week) -> {
                                                    val startOfWeek = today.minus(
                                                        today.dayOfWeek.ordinal, DateTimeUnit.DAY
                                                    )
                                                    fromDateTime.value = startOfWeek.atStartOfDayIn(timeZone)
                                                    toDateTime.value = endOfDay(startOfWeek.plus(6, DateTimeUnit.DAY))
                                                }

                                                // Shifts the current Monday-to-Sunday week back by
                                                // seven days.
                                                text(SharedRes.strings.last_week) -> {
                                                    val startOfWeek = today.minus(
                                                        today.dayOfWeek.ordinal, DateTimeUnit.DAY
                                                    )
                                                    // On a Wednesday, this week starts on the Monday two
                                                    // days back. Last week then starts at 00:00 on the
                                                    // Monday seven days before that.
                                                    fromDateTime.value = startOfWeek.minus(7, DateTimeUnit.DAY)
                                                        .atStartOfDayIn(timeZone)
                                                    // Ends at the last millisecond of the Sunday just
                                                    // before the current week's Monday.
                                                    toDateTime.value = endOfDay(startOfWeek.minus(1, DateTimeUnit.DAY))
                                                }

                                                // Custom starts as a single-instant range at the
                                                // current moment. The user then adjusts it with the
                                                // pickers.
                                                text(SharedRes.strings.custom) -> {
                                                    toDateTime.value = Clock.System.now()
                                                    fromDateTime.value = Clock.System.now()
                                                }

                                                // Both bounds cleared, so the summary shows the
                                                // all-dates text and the filter has no date limits.
                                                text(SharedRes.strings.all_dates) -> {
                                                    toDateTime.value = null
                                                    fromDateTime.value = null
                                                }
                                            }
                                            // The clicked chip becomes the only selected one.
                                            it.copy(isSelected = true)
                                        } else {
                                            it.copy(isSelected = false)
                                        }
                                    }
                                }
                                quickFilters.value = updatedQuickFilters
                            },
                            label = { ModusText(quickFilter.title, style = ModusTheme.typography.h6) },
                            selected = quickFilter.isSelected,
                            shape = RoundedCornerShape(4.dp),
                            colors = FilterChipDefaults.filterChipColors(
                                containerColor = ModusTheme.colors.surface,
                                selectedContainerColor = if (quickFilter.isSelected) ModusTheme.colors.secondary else ModusTheme.colors.surface,
                                labelColor = ModusTheme.colors.onSurface,
                                selectedLabelColor = if (quickFilter.isSelected) ModusTheme.colors.onSecondary else ModusTheme.colors.onSurface,
                                iconColor = ModusTheme.colors.onSecondary,
                            )
                        )
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                ModusText(
                    modifier = Modifier.fillMaxWidth(),
                    text = text(SharedRes.strings.from),
                    style = ModusTheme.typography.h6,
                    color = ModusTheme.colors.onSurfaceVariant,
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Opens the date dialog aimed at the from bound. The fresh state also closes
                    // any open time dialog.
                    DateTimePickerButton(fromDate,SharedRes.images.ic_calender,"From - Date Filter") {
                        showDateTimePickerstate.value = DateTimePickerState(
                            showDatePicker = true,
                            dateType = DATETYPE.FROM
                        )
                    }
                    // Opens the time dialog aimed at the from bound.
                    DateTimePickerButton(fromTime, SharedRes.images.ic_clock, "From - Time Filter") {
                        showDateTimePickerstate.value = DateTimePickerState(
                            showTimePicker = true,
                            dateType = DATETYPE.FROM
                        )
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                ModusText(
                    modifier = Modifier.fillMaxWidth(),
                    text = text(SharedRes.strings.to),
                    style = ModusTheme.typography.h6,
                    color = ModusTheme.colors.onSurfaceVariant,
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Opens the date dialog aimed at the to bound.
                    DateTimePickerButton(
                        toDate, SharedRes.images.ic_calender, "To - Date Filter"
                    ) {
                        showDateTimePickerstate.value = DateTimePickerState(
                            showDatePicker = true,
                            dateType = DATETYPE.TO
                        )
                    }

                    // Opens the time dialog aimed at the to bound.
                    DateTimePickerButton(
                        toTime, SharedRes.images.ic_clock, "To - Time Filter"
                    ) {
                        showDateTimePickerstate.value = DateTimePickerState(
                            showTimePicker = true,
                            dateType = DATETYPE.TO
                        )
                    }

                }
            }
            // One-pixel-high line between the filter controls and the Done button.
            Divider()
            DoneButton {
                // dateQuickFilter is replaced with the summary text before the result is passed
                // on. onDateFilterApplied runs before onHideBottomSheet.
                onDateFilterApplied(editableFilterOptionState.value.copy(dateQuickFilter = selectedFromAndToDateTime.value))
                onHideBottomSheet()
            }

            // Picked on each composition from the target bound. The confirm handler therefore
            // reads the picker that belongs to the bound being edited.
            val datePickerState =
                if (showDateTimePickerstate.value.dateType == DATETYPE.FROM) fromDatePickerState else toDatePickerState

            // Confirming with no day chosen only closes the dialog and leaves the bounds and chips
            // as they were.
            if (showDateTimePickerstate.value.showDatePicker) {
                DatePickerDialog(
                    onDismissRequest = {
                        showDateTimePickerstate.value = showDateTimePickerstate.value.copy(
                            showDatePicker = false
                        )
                    },
                    confirmButton = {
                        TextButton(
                            modifier = Modifier.wrapContentSize()
                                .kmpTestTag("confirm button"),
                            enabled = true,
                            onClick = {
                                val selectedDateMillis = datePickerState.selectedDateMillis
                                if (selectedDateMillis != null) {
                                    // Recorded here, though the range itself is built from the
                                    // bounds below.
                                    date.value = selectedDateMillis
                                    isDateSelected.value = true
                                    val timeZone = TimeZone.currentSystemDefault()
                                    val isFrom = showDateTimePickerstate.value.dateType == DATETYPE.FROM
                                    val currentDateTime = if (isFrom) fromDateTime.value else toDateTime.value
                                    // The picker reports the chosen day as UTC midnight
                                    val selectedDate = Instant.fromEpochMilliseconds(selectedDateMillis)
                                        .toLocalDateTime(TimeZone.UTC).date
                                    // The new day keeps the bound's existing local time of day, or
                                    // 00:00 when the bound is null. For example, a from bound at
                                    // 14:30 local becomes the picked day at 14:30 local.
                                    val selectedTime = currentDateTime?.toLocalDateTime(timeZone)?.time
                                        ?: LocalTime(0, 0)
                                    // The picked day and the kept time are turned back into an
                                    // instant in the system time zone.
                                    val selectedInstant = LocalDateTime(selectedDate, selectedTime).toInstant(timeZone)
                                    if (isFrom) {
                                        fromDateTime.value = selectedInstant
                                    } else {
                                        toDateTime.value = selectedInstant
                                    }
                                    // Any manual edit marks the custom chip as the selected one.
                                    quickFilters.value = quickFilters.value.map {
                                        it.copy(isSelected = it.title == text(SharedRes.strings.custom))
                                    }
                                }
                                showDateTimePickerstate.value = showDateTimePickerstate.value.copy(
                                    showDatePicker = false
                                )
                            },
                        ) {
                            ModusText(
                                text = text(SharedRes.strings.confirm)
                            )
                        }
                    },
                    modifier = Modifier.kmpTestTag("datePicker"),
                    dismissButton = {
                        TextButton(
                            modifier = Modifier.wrapContentSize(),
                            enabled = true,
                            onClick = {
                                showDateTimePickerstate.value = showDateTimePickerstate.value.copy(
                                    showDatePicker = false
                                )
                            },
                        ) {
                            ModusText(
                                text = text(SharedRes.strings.back)
                            )
                        }
                    },
                ) {
                    // Keeps the open picker's display mode in line with the window height, even
                    // after the user has toggled it. On compact height the toggle is hidden.
                    LaunchedEffect(displayMode) {
                        datePickerState.displayMode = displayMode
                    }
                    // The picker state is remembered from the start and is never seeded from the
                    // bounds. It keeps the last selection made for that bound.
                    DatePicker(
                        state = datePickerState, modifier = Modifier.wrapContentSize(),
                        headline = null,
                        showModeToggle = !isCompactHeight,
                        colors = DatePickerDefaults.colors(containerColor = ModusTheme.colors.surface),
                    )
                }
            }
            // The time dialog's hour and minute come from the remembered picker state. This state
            // starts at 00:00 in 24-hour form and keeps the last entry for that bound.
            if (showDateTimePickerstate.value.showTimePicker) {
                val timePickerState =
                    if (showDateTimePickerstate.value.dateType == DATETYPE.FROM) fromTimePickerState else toTimePickerState
                // On confirm, the entered hour and minute replace the time of the target bound on
                // its existing local date. If the bound is null, today's local date is used. For
                // example, a bound on some day at 09:00 with 17:45 entered becomes that same day
                // at 17:45 local time. The custom chip is then selected.
                AlertDialog(
                    modifier = Modifier.kmpTestTag("timePicker"),
                    onDismissRequest = {
                        showDateTimePickerstate.value = showDateTimePickerstate.value.copy(
                            showTimePicker = false
                        )
                    },
                    properties = DialogProperties(
                        usePlatformDefaultWidth = !isCompactHeight
                    ),
                    title = {
                        ModusText(
                            text = text(SharedRes.strings.select_date_time),
                            style = ModusTheme.typography.h6
                        )
                    },
                    text = {
                        if (isCompactHeight) {
                            // Compact height shows text fields instead of the clock dial.
                            TimeInput(state = timePickerState)
                        } else {
                            TimePicker(state = timePickerState)
                        }
                    },
                    confirmButton = {
                        TextButton(
                            modifier = Modifier.wrapContentSize(),
                            enabled = true,
                            onClick = {
                                val timeZone = TimeZone.currentSystemDefault()
                                val selectedTime = LocalTime(timePickerState.hour, timePickerState.minute)
                                time.value = selectedTime
                                val isFrom = showDateTimePickerstate.value.dateType == DATETYPE.FROM
                                val currentDateTime = if (isFrom) fromDateTime.value else toDateTime.value
                                val selectedDate = currentDateTime?.toLocalDateTime(timeZone)?.date
                                    ?: Clock.System.now().toLocalDateTime(timeZone).date
                                val selectedInstant = LocalDateTime(selectedDate, selectedTime).toInstant(timeZone)
                                if (isFrom) {
                                    // Only the bound the dialog was opened for is changed.
                                    fromDateTime.value = selectedInstant
                                } else {
                                    toDateTime.value = selectedInstant
                                }
                                quickFilters.value = quickFilters.value.map {
                                    // As with the date dialog, a manual edit selects the custom
                                    // chip and deselects the rest.
                                    it.copy(isSelected = it.title == text(SharedRes.strings.custom))
                                }
                                isDateSelected.value = false
                                showDateTimePickerstate.value = showDateTimePickerstate.value.copy(
                                    showTimePicker = false
                                )
                            },
                        ) {
                            ModusText(
                                modifier = Modifier.wrapContentSize(),
                                text = "${text(SharedRes.strings.enter)} ${text(SharedRes.strings.confirm)}"
                            )

                        }
                    },
                    dismissButton = {
                        TextButton(
                            modifier = Modifier.wrapContentSize(),
                            enabled = true,
                            onClick = {
                                showDateTimePickerstate.value = showDateTimePickerstate.value.copy(
                                    showTimePicker = false
                                )
                            },
                        ) {
                            ModusText(
                                modifier = Modifier.wrapContentSize(),
                                text = text(SharedRes.strings.back)
                            )
                        }
                    },
                )
            }
        }
}

/**
 * Builds the six chips in a fixed display order. A chip is selected only when its localized title
 * equals initialDateQuickFilter. A null or unmatched value leaves all chips unselected.
 */
fun getQuickFilters(initialDateQuickFilter: String?): List<DateQuickFilters> {
    val filterTitles = listOf(
        text(SharedRes.strings.custom),
        text(SharedRes.strings.today),
        text(SharedRes.strings.yesterday),
        text(SharedRes.strings.this_week),
        text(SharedRes.strings.last_week),
        text(SharedRes.strings.all_dates)
    )
    return filterTitles.map { title ->
        DateQuickFilters(title, title == initialDateQuickFilter)
    }
}

/**
 * Returns a freshly remembered date picker state with no selection, and a time picker state at
 * 00:00 in 24-hour form. The states are remembered at the call site's position.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
@Suppress("FunctionMaxLength")
private fun initDateTimePickerState(): Pair<DatePickerState, TimePickerState> {
    // No initial selection, so confirming before choosing a day reports null.
    val datePickerState = rememberDatePickerState(
        initialDisplayedMonthMillis = null,
        initialSelectedDateMillis = null,
        yearRange = DatePickerDefaults.YearRange,
        initialDisplayMode = DisplayMode.Picker
    )

    val timePickerState = rememberTimePickerState(
        initialHour = 0,
        initialMinute = 0,
        is24Hour = true
    )

    return datePickerState to timePickerState
}

/**
 * Outlined button showing one part of a bound, date or time, with an icon. A blank part is
 * replaced by the select prompt.
 */
@Composable
private fun DateTimePickerButton(
    date: String, icon: ImageResource, contentDescription: String, onClick: () -> Unit
) {
    OutlinedButton(
        modifier = Modifier.wrapContentWidth(),
        border = BorderStroke(1.dp, ModusTheme.colors.outline),
        onClick = {
            onClick.invoke()
        }
    ) {
        Row(
            modifier = Modifier.padding(
                start = 4.dp
            ), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
        ) {
            ModusText(
                modifier = Modifier.wrapContentSize(),
                text = date.ifBlank { text(SharedRes.strings.select_date_time) },
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface
            )
            Spacer(modifier = Modifier.width(4.dp))
            Icon(
                modifier = Modifier.size(16.dp),
                painter = painterResource(icon),
                contentDescription = contentDescription,
            )
        }
    }

}

/**
 * Draws a full-width line one pixel high in the theme's divider color.
 */
@Composable
private fun Divider() {
    Spacer(modifier = Modifier.height(1.dp).fillMaxWidth().background(ModusTheme.colors.divider))
}

/**
 * Half-width outlined button with the localized "done" text. The caller decides what a click does.
 */
@Composable
private fun DoneButton(onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        border = BorderStroke(1.dp, ModusTheme.colors.primary),
        modifier = Modifier.fillMaxWidth(0.5f).padding(16.dp),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = ModusTheme.colors.primary,
            containerColor = ModusTheme.colors.background,
        )
    ) {
        ModusText(
            text = text(SharedRes.strings.done),
            style = ModusTheme.typography.h6,
            maxLines = 1,
            modifier = Modifier,
            color = ModusTheme.colors.primary,
        )
    }
}
