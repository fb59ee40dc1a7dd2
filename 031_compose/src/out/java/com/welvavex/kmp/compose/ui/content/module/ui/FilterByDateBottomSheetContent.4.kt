/*
 * Drives the chips, picker buttons and apply step of a bottom sheet that filters by date. All
 * state lives in MutableState holders passed in by the caller, and these functions only read and
 * replace their values. A chip click or a picker confirm writes the from or to Instant and then
 * rewrites the quick-filter list so that exactly the matching entries are marked selected.
 * Confirming the date picker closes it, opens the time picker and stores a midnight value, and
 * confirming the time picker overwrites that value with the chosen hour and minute.
 * applyDateFilter then copies the ready-made from/to text into the filter option, reports it and
 * hides the sheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.common.typeviews.date.toInstant
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.time.Instant
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@Composable
private fun QuickFilterChipLabel(
    quickFilter: DateQuickFilters,
) {
    // A null title shows as an empty label rather than failing.
    ModusText(
        fontStyle = ModusTheme.typography.button2,
        color = ModusTheme.colors.onSurface,
        text = quickFilter.title.orEmpty(),
    )
}

@Composable
private fun FlowRowScope.QuickFilterChips(
    quickFiltersState: MutableState<List<DateQuickFilters>>,
    fromDateTime: MutableState<Instant?>,
    toDateTime: MutableState<Instant?>,
) {
    // Chips appear in list order, and because the list is replaced on every selection change, each
    // chip recomposes with its new isSelected flag.
    quickFiltersState.value.forEach { quickFilter ->
        AssistChip(
            modifier = Modifier.padding(horizontal = 2.dp),
            onClick = {
                quickFilterClicked(quickFilter, quickFiltersState, fromDateTime, toDateTime)
            },
            label = {
                QuickFilterChipLabel(quickFilter = quickFilter)
            },
            shape = RoundedCornerShape(25.dp),
            colors =
                AssistChipDefaults.assistChipColors(
                    containerColor =
                        if (quickFilter.isSelected) {
                            // A selected chip gets the primary color at 20% alpha, while
                            // unselected chips keep the theme's chip background, so the selection
                            // is visible only through this tint.
                            ModusTheme.colors.primary.copy(alpha = 0.2f)
                        } else {
                            filterChipBackground
                        },
                    labelColor = filterChipText,
                ),
            elevation =
                AssistChipDefaults.elevatedAssistChipElevation(
                    elevation = 1.dp,
                ),
        )
    }
}

private fun quickFilterClicked(
    quickFilter: DateQuickFilters,
    quickFiltersState: MutableState<List<DateQuickFilters>>,
    fromDateTime: MutableState<Instant?>,
    toDateTime: MutableState<Instant?>,
) {
    // Both bounds are taken from the chip as they are, so a null bound on the chip clears any
    // bound set earlier.
    fromDateTime.value = quickFilter.fromDateTime
    toDateTime.value = quickFilter.toDateTime
    // Selection is decided with ==, so the clicked entry (and any entry equal to it) becomes
    // selected and every other entry is cleared. A new list is assigned instead of mutating the
    // old one so that the state change is observed.
    quickFiltersState.value =
        quickFiltersState.value.map {
            it.copy(
                isSelected = it == quickFilter,
            )
        }
}

private fun applyDateFilter(
    onDateFilterApplied: (FilterOption) -> Unit,
    onHideBottomSheet: () -> Unit,
    editableFilterOptionState: MutableState<FilterOption>,
    selectedFromAndToDateTime: State<String>,
) {
    // The option is updated in state before the callback runs, so the callback and any later
    // reader see the same value, and the sheet is hidden only after that.
    editableFilterOptionState.value =
        editableFilterOptionState.value.copy(fromDateTimeToDateTimeFilter = selectedFromAndToDateTime.value)
    onDateFilterApplied(editableFilterOptionState.value)
    onHideBottomSheet()
}

private fun onDatePickerConfirmed(
    datePickerState: DatePickerState,
    isDateSelectedFromPicker: MutableState<Boolean>,
    showDateTimePicker: MutableState<DateTimePickerState>,
    pickedDate: MutableState<Long>,
    fromDateTime: MutableState<Instant?>,
    toDateTime: MutableState<Instant?>,
    quickFiltersState: MutableState<List<DateQuickFilters>>,
) {
    // Confirming the date closes the date picker and opens the time picker in one assignment,
    // keeping dateType so the time step edits the same bound.
    showDateTimePicker.value = showDateTimePicker.value.copy(date = false, time = true)
    // With no selection the date falls back to 0 epoch milliseconds instead of null.
    pickedDate.value = datePickerState.selectedDateMillis ?: 0L
    // A 00:00 time is used so the bound is set right after the date step. If the time step is
    // cancelled, this midnight value stays in place.
    val pickedInstant: Instant? =
        toInstant(
            timeInMilli = pickedDate.value,
            time = LocalTime(hour = 0, minute = 0),
            consideringHourMinute = true,
        )
    // Any dateType other than FROM writes the to bound.
    if (showDateTimePicker.value.dateType == DATETYPE.FROM) {
        fromDateTime.value = pickedInstant
    } else {
        toDateTime.value = pickedInstant
    }
    isDateSelectedFromPicker.value = true
    // A picker choice marks only entries whose title matches the localized custom string as
    // selected, which deselects any preset chip.
    quickFiltersState.value =
        quickFiltersState.value.map {
            it.copy(
                isSelected = it.title == SharedRes.strings.custom.text(),
            )
        }
}

private fun onTimePickerConfirmed(
    datePickerState: DatePickerState,
    timePickerState: TimePickerState,
    isDateSelectedFromPicker: MutableState<Boolean>,
    showDateTimePicker: MutableState<DateTimePickerState>,
    pickedDate: MutableState<Long>,
    pickedTime: MutableState<LocalTime>,
    initialValue: MutableState<String?>,
    fromDateTime: MutableState<Instant?>,
    toDateTime: MutableState<Instant?>,
    quickFiltersState: MutableState<List<DateQuickFilters>>,
) {
    // Only the time flag is cleared, because the date flag was already turned off when the date
    // was confirmed.
    showDateTimePicker.value = showDateTimePicker.value.copy(time = false)
    // The date is read again from the picker state, so a date changed since the date step is used
    // here.
    pickedDate.value = datePickerState.selectedDateMillis ?: 0L
    // Only hour and minute are kept, so seconds are always zero.
    pickedTime.value = LocalTime(hour = timePickerState.hour, minute = timePickerState.minute)

    val pickedInstant =
        toInstant(
            timeInMilli = pickedDate.value,
            time = pickedTime.value,
        )
    // As in the date step, a non-FROM dateType sets the to bound, here with the chosen time of
    // day.
    if (showDateTimePicker.value.dateType == DATETYPE.FROM) {
        // The fallback value is read but its result is not used
        if (pickedInstant?.toLocalDateTime(TimeZone.currentSystemDefault())?.let { DateUtilsJvm.format(it) } == null) {
            initialValue.value
        }
        fromDateTime.value = pickedInstant
    } else {
        toDateTime.value = pickedInstant
    }
    isDateSelectedFromPicker.value = true
    quickFiltersState.value =
        quickFiltersState.value.map {
            it.copy(
                isSelected = it.title == SharedRes.strings.custom.text(),
            )
        }
}

@Composable
private fun DatePickerConfirmButton(
    datePickerState: DatePickerState,
    isDateSelectedFromPicker: MutableState<Boolean>,
    showDateTimePicker: MutableState<DateTimePickerState>,
    pickedDate: MutableState<Long>,
    fromDateTime: MutableState<Instant?>,
    toDateTime: MutableState<Instant?>,
    quickFiltersState: MutableState<List<DateQuickFilters>>,
) {
    // The click lambda is rebuilt only when these two keys change. The other holders are captured
    // from the first composition and are read through their current values when the button is
    // clicked.
    val onClick =
        remember(datePickerState, isDateSelectedFromPicker) {
            {
                onDatePickerConfirmed(
                    datePickerState,
                    isDateSelectedFromPicker,
                    showDateTimePicker,
                    pickedDate,
                    fromDateTime,
                    toDateTime,
                    quickFiltersState,
                )
            }
        }
    DialogConfirmButton(onClick)
}

@Composable
private fun DatePickerCancelButton(showDateTimePicker: MutableState<DateTimePickerState>) {
    // With no key, this lambda keeps the first holder it received, and cancelling leaves both
    // bounds and the time flag unchanged.
    val onCancel = remember { { showDateTimePicker.value = showDateTimePicker.value.copy(date = false) } }
    DialogCancelButton(onCancel)
}

@Composable
private fun TimePickerConfirmButton(
    datePickerState: DatePickerState,
    timePickerState: TimePickerState,
    isDateSelectedFromPicker: MutableState<Boolean>,
    showDateTimePicker: MutableState<DateTimePickerState>,
    pickedDate: MutableState<Long>,
    pickedTime: MutableState<LocalTime>,
    initialValue: MutableState<String?>,
    fromDateTime: MutableState<Instant?>,
    toDateTime: MutableState<Instant?>,
    quickFiltersState: MutableState<List<DateQuickFilters>>,
) {
    // The lambda is keyed only on the two picker states, so it is rebuilt only when either of them
    // is replaced.
    val onClick =
        remember(datePickerState, timePickerState) {
            {
                onTimePickerConfirmed(
                    datePickerState,
                    timePickerState,
                    isDateSelectedFromPicker,
                    showDateTimePicker,
                    pickedDate,
                    pickedTime,
                    initialValue,
                    fromDateTime,
                    toDateTime,
                    quickFiltersState,
                )
            }
        }
    DialogConfirmButton(onClick)
}
