/*
 * Provides the private composable pieces of a date-and-time filter dialog: a date picker whose
 * display mode follows the requested mode, confirm and cancel buttons, and a time picker whose
 * layout follows screen height. The confirm button hands both picker states and every shared
 * MutableState holder to onConfirmDateFilter, while cancel only clears the showTimePicker flag.
 * Callers create and own all of these states; the composables here only read or write them.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.errorIndicatorColor
import kotlin.time.Instant
import kotlinx.datetime.LocalTime

/**
 * Reassigns displayMode when the requested mode or screen height changes, so the requested mode wins unless Input is already
 * set on a tall screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.DatePickerDialogContent(
    datePickerState: DatePickerState,
    isCompactHeight: Boolean = false,
    displayMode: DisplayMode,
) {
    // keep the input mode on tall screens, otherwise use the requested mode
    remember(displayMode, isCompactHeight) {
        // remember runs this assignment on first composition and again only when displayMode or
        // isCompactHeight change, so a mode the user toggles is not reset on every recomposition.
        // For example, with a requested Picker mode on a tall screen whose current mode is Input,
        // Input is kept; the same case on a compact screen switches to Picker.
        datePickerState.displayMode =
            if (!isCompactHeight && datePickerState.displayMode == DisplayMode.Input) {
                DisplayMode.Input
            } else {
                displayMode
            }
    }

    // The mode toggle is hidden on compact height, so there the user cannot leave the mode set
    // above.
    DatePicker(
        modifier = Modifier,
        state = datePickerState,
        colors =
            DatePickerDefaults.colors(
                dateTextFieldColors =
                    TextFieldDefaults.colors(
                        errorIndicatorColor = errorIndicatorColor,
                        errorTextColor = errorIndicatorColor,
                        errorSupportingTextColor = errorIndicatorColor,
                        errorLabelColor = errorIndicatorColor,
                    ),
            ),
        showModeToggle = !isCompactHeight,
    )
}

/**
 * Wraps DialogConfirmButton so that its click forwards the picker states and shared holders,
 * unchanged and in the same order, to onConfirmDateFilter.
 */
@Composable
private fun DateFilterConfirmButton(
    datePickerState: DatePickerState,
    timePickerState: TimePickerState,
    isDateSelectedFromPicker: MutableState<Boolean>,
    showDateTimePicker: MutableState<DateTimePickerState>,
    pickedDate: MutableState<Long>,
    pickedTime: MutableState<LocalTime>,
    initialValue: MutableState<String>,
    fromDateTime: MutableState<Instant>,
    toDateTime: MutableState<Instant>,
    quickFiltersState: MutableState<List<DateQuickFilters>>,
) {
    DialogConfirmButton {
        onConfirmDateFilter(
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

@Composable
private fun DateFilterCancelButton(showDateTimePicker: MutableState<DateTimePickerState>) {
    DialogCancelButton {
        // copy keeps every other field of DateTimePickerState, and assigning a new object to the
        // MutableState makes readers of it recompose.
        showDateTimePicker.value =
            showDateTimePicker.value.copy(
                showTimePicker = false,
            )
    }
}

/**
 * Shows a time picker whose colors take the theme primary for the selected AM/PM period.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TimePickerContent(
    isCompactHeight: Boolean = false, // used for landscape/compact screens
    timePickerState: TimePickerState,
) {
    // On compact height the horizontal layout is used, otherwise the vertical one, so the clock
    // fits a short screen.
    TimePicker(
        state = timePickerState,
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        colors =
            TimePickerDefaults.colors(
                periodSelectorSelectedContainerColor = ModusTheme.colors.primary,
                periodSelectorSelectedContentColor = ModusTheme.colors.onPrimary,
            ),
        layoutType = if (isCompactHeight) TimePickerLayoutType.Horizontal else TimePickerLayoutType.Vertical,
    )
}
