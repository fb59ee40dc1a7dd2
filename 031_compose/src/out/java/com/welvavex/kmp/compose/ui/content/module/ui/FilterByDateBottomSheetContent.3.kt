/*
 * Builds pieces of a date filter sheet: button and divider composables, picker state seeded from
 * the current clock, a save/restore pair for DateTimePickerState, and a handler that turns a
 * chosen preset into a from/to Instant range. When a preset is picked, the handler first marks it
 * selected in the list read through getQuickFilters and written back through setQuickFilters. It
 * then writes the range bounds through setFromDateTime and setToDateTime. The save and restore
 * functions must agree on one list layout.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

// This file holds part of the date filter bottom sheet: its action buttons, a divider,
// the date and time picker state, and the handler that applies a quick filter.
// It uses these members declared elsewhere in the class:
// fun getQuickFilters(quickFiltersState: MutableState<List<DateQuickFilters>>): List<DateQuickFilters>
// fun setQuickFilters(quickFiltersState: MutableState<List<DateQuickFilters>>, list: List<DateQuickFilters>)
// fun setFromDateTime(fromDateTime: MutableState<Instant?>, instant: Instant?)
// fun setToDateTime(toDateTime: MutableState<Instant?>, instant: Instant?)

@Composable
private fun DoneButton(onClick: () -> Unit) {
    ModusButton(
        text = SharedRes.strings.done.text(),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
            .kmpTestTag("Date Filter Done Button"),
        style = ButtonStyle.SECONDARY
    )
}

@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}

@Composable
private fun DialogConfirmButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        content = dialogConfirmButtonContent,
        modifier = Modifier.kmpTestTag("dialogConfirmButton")
    )
}

@Composable
private fun DialogCancelButton(onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        content = dialogCancelButtonContent,
        modifier = Modifier.kmpTestTag("dialogCancelButton")
    )
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalTime::class)
@Composable
private fun initDateTimePickerState(): Pair<DatePickerState, TimePickerState> {
    // The clock is read once, so the date and time pickers start from the same moment.
    val currentDateTime = Clock.System.now()
    // The date comes from the local time zone, but its midnight is taken in UTC, which is the
    // millisecond form the Material 3 date picker reads. For example, at 00:30 local time in UTC+2
    // the UTC date is still the day before, but the picker shows the local day.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = currentDateTime.toLocalDateTime(TimeZone.currentSystemDefault()).date
            .atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
    )
    // The hour and minute are read in local time and shown in 12-hour mode, because is24Hour is
    // false.
    val timePickerState = rememberTimePickerState(
        initialHour = currentDateTime.toLocalDateTime(TimeZone.currentSystemDefault()).hour,
        initialMinute = currentDateTime.toLocalDateTime(TimeZone.currentSystemDefault()).minute,
        is24Hour = false
    )
    return Pair(datePickerState, timePickerState)
}

/**
 * These lambdas are declared once at top level, so both dialog buttons reuse the same content
 * instance on every recomposition.
 */
private val dialogConfirmButtonContent = @Composable {
    Text(text = SharedRes.strings.confirm.text())
}

private val dialogCancelButtonContent = @Composable {
    Text(text = SharedRes.strings.cancel.text())
}

/**
 * The list order sets the positions: index 0 is showDatePicker, 1 is showTimePicker and 2 is the
 * nullable dateType. restoreDateTimePickerState casts by these same positions, so any reorder must
 * be made in both functions.
 */
private fun saveDateTimePickerState(saverScope: SaverScope, it: DateTimePickerState): List<Any?> {
    return listOf(it.showDatePicker, it.showTimePicker, it.dateType)
}

private fun restoreDateTimePickerState(it: List<Any?>): DateTimePickerState {
    return DateTimePickerState(it[0] as Boolean, it[1] as Boolean, it[2] as DATETYPE?)
}

@OptIn(ExperimentalTime::class)
private fun onQuickFilterSelected(
    quickFilter: DateQuickFilters,
    quickFiltersState: MutableState<List<DateQuickFilters>>,
    fromDateTime: MutableState<Instant?>,
    toDateTime: MutableState<Instant?>
) {
    // Each filter is selected only if its title equals the chosen one, so every other filter is
    // cleared. If two filters share a title, both end up selected.
    val updatedQuickFilters = getQuickFilters(quickFiltersState).map {
        it.copy(isSelected = it.title == quickFilter.title)
    }
    setQuickFilters(quickFiltersState, updatedQuickFilters)

    // Titles are compared with localized strings resolved at call time. A title that matches no
    // branch leaves both range bounds unchanged.
    when (quickFilter.title) {
        SharedRes.strings.all_dates.text() -> {
            setFromDateTime(fromDateTime, null)
            setToDateTime(toDateTime, null)
        }

        // Each day range runs from local midnight to 23:59:59 local time, so times within the
        // final second are outside the range.
        SharedRes.strings.today.text() -> {
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            setFromDateTime(fromDateTime, today.atStartOfDayIn(TimeZone.currentSystemDefault()))
            setToDateTime(toDateTime, today.atTime(23,59,59).toInstant(TimeZone.currentSystemDefault()))
        }

        SharedRes.strings.yesterday.text() -> {
            // Clock.System.now is read again in each branch, so the range follows the moment of
            // selection.
            val yesterday = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.minus(1, DateTimeUnit.DAY)
            setFromDateTime(fromDateTime, yesterday.atStartOfDayIn(TimeZone.currentSystemDefault()))
            setToDateTime(toDateTime, yesterday.atTime(23,59,59).toInstant(TimeZone.currentSystemDefault()))
        }

        SharedRes.strings.this_week.text() -> {
            val todayDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            // In kotlinx.datetime, DayOfWeek ordinals start at Monday = 0. For a Wednesday
            // (ordinal 2), subtracting 2 days gives Monday, and adding 6 days then gives Sunday.
            val startOfWeek = todayDate.minus(todayDate.dayOfWeek.ordinal, DateTimeUnit.DAY) // Monday
            val endOfWeek = startOfWeek.plus(6, DateTimeUnit.DAY) // Sunday
            setFromDateTime(fromDateTime, startOfWeek.atStartOfDayIn(TimeZone.currentSystemDefault()))
            setToDateTime(toDateTime, endOfWeek.atTime(23,59,59).toInstant(TimeZone.currentSystemDefault()))
        }

        SharedRes.strings.last_week.text() -> {
            val todayDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            // Adding 7 moves back one more week. For a Wednesday, subtracting 9 days gives the
            // previous week's Monday, and that week ends 6 days later on Sunday.
            val startOfLastWeek = todayDate.minus(todayDate.dayOfWeek.ordinal + 7, DateTimeUnit.DAY)
            val endOfLastWeek = startOfLastWeek.plus(6, DateTimeUnit.DAY)
            setFromDateTime(fromDateTime, startOfLastWeek.atStartOfDayIn(TimeZone.currentSystemDefault()))
            setToDateTime(toDateTime, endOfLastWeek.atTime(23,59,59).toInstant(TimeZone.currentSystemDefault()))
        }

        // Custom changes only the selection, so the range keeps its current values.
        SharedRes.strings.custom.text() -> {
        }
    }
}
