package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.kmpTestTag
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

@Composable
private fun DialogCancelButton(onClick: () -> Unit) {
    TextButton(
        modifier = Modifier.kmpTestTag(
            tag = "dialogCancelButton"
        ),
        onClick = onClick,
        content = { DialogSavingText(stringResource(Res.string.cancel)) }
    )
}

/**
 * Initializes the state for the date picker and time picker.
 * This function should be called within a composable function to ensure
 * the state is created and remembered across recompositions.
 */
@Composable
private fun initDateTimePickerState(): Pair<DatePickerState, TimePickerState> {
    // One instant feeds both pickers, so the initial date and time never straddle a minute or
    // midnight boundary between two clock reads.
    val now = Clock.System.now()
    val datePickerState =
        rememberDatePickerState(
            initialSelectedDateMillis = now.toLocalDateTime(TimeZone.currentSystemDefault()).date
                .atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
        )
    // Hour is passed as 0–23 from the local time; is24Hour only switches the dial to a 12-hour
    // AM/PM display.
    val timePickerState = rememberTimePickerState(
        initialHour = now.toLocalDateTime(TimeZone.currentSystemDefault()).hour,
        initialMinute = now.toLocalDateTime(
            TimeZone.currentSystemDefault()
        ).minute,
        is24Hour = false
    )
    return datePickerState to timePickerState
}

/**
 * Saves and restores which picker dialog is shown and for which date.
 */
private val dateTimePickerStateSaver = listSaver<DateTimePickerState, Any?>(
    save = { listOf(it.showDatePicker, it.showTimePicker, it.dateType) },
    restore = { DateTimePickerState(it[0] as Boolean, it[1] as Boolean, it[2] as DATETYPE?) }
)

/**
 * Resets all editable state variables to their initial values.
 *
 * This is typically used when discarding unsaved changes and restoring the UI
 * to its default state.
 *
 * After calling this function:
 * - [editableFilterOptionState] will match [defaultFilterOption]
 * - [fromDateTime] will match the default start date
 * - [toDateTime] will match the default end date
 * - [quickFiltersState] will be reset to their unselected defaults
 */
private fun resetEditableFilters(
    defaultFilterOption: FilterOption,
    editableFilterOptionState: MutableState<FilterOption>,
    fromDateTime: MutableState<Instant>,
    toDateTime: MutableState<Instant>,
    quickFiltersState: MutableState<List<DateQuickFilters>>
) {
    editableFilterOptionState.value = defaultFilterOption
    // Reads back through the state just assigned, so both bounds come from defaultFilterOption.
    fromDateTime.value = editableFilterOptionState.value.fromDate
    toDateTime.value = editableFilterOptionState.value.toDate
    // Keeps every quick filter in the same order and only clears its selection, so the chip list
    // keeps its length.
    quickFiltersState.value = quickFiltersState.value.map {
        it.copy(
            isSelected = false
        )
    }
}

/**
 * Applies the currently edited date filter values by updating the parent state.
 *
 * This function:
 * - Updates [editableFilterOptionState] with the selected date range string
 * - Invokes the [onDateFilterApplied] callback with the updated filter option
 * - Hides the bottom sheet via [onHideBottomSheet]
 *
 * @param onDateFilterApplied Callback triggered with the updated [FilterOption]
 * after the selected date range is applied.
 *
 * @param onHideBottomSheet Callback invoked to close the bottom sheet.
 */
private fun applyDateFilter(
    onDateFilterApplied: (FilterOption) -> Unit,
    onHideBottomSheet: () -> Unit,
    editableFilterOptionState: MutableState<FilterOption>,
    selectedFromAndToDateTime: State<String>
) {
    // Stores the range text before notifying, so the callback and any later reader see the same
    // applied option.
    editableFilterOptionState.value = editableFilterOptionState.value.copy(
        selectedFromAndToDateTime = selectedFromAndToDateTime.value
    )
    onDateFilterApplied(editableFilterOptionState.value)
    // Hides last, after the callback has received the applied filter.
    onHideBottomSheet()
}
