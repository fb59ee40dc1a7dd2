/*
 * Shows a dialog for picking a date and a time of day for a date filter, but only while the show
 * flag in showDateTimePicker is true. The picked day, the time, the two range ends and the quick
 * filter list are all held in remembered state inside this composable. Confirming the dialog
 * combines the day and the time into an Instant with toInstant. It stores the result in
 * fromDateTime or toDateTime, depending on the dialog's dateType, and marks the custom quick
 * filter as selected. When the available height is below 360dp, the date picker uses text input,
 * its mode toggle is hidden and the time picker is laid out horizontally.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.errorIndicatorColor
import com.welvavex.kmp.compose.ui.common.typeviews.date.toInstant
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * The Material3 DatePicker, TimePicker and their state holders are experimental APIs, so the
 * opt-in is required to call them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FilterByDateBottomSheetContent(
    defaultFilterOption: FilterOption,
    editableFilterOption: FilterOption,
    onDateFilterApplied: (FilterOption) -> Unit,
    onHideBottomSheet: () -> Unit,
) {

    // Fallback text used when the confirmed date cannot be turned into a local date-time.
    var initialValue by remember { mutableStateOf("") }

    // Epoch milliseconds. It starts at today's local date, at the UTC midnight the picker reads as
    // a day, and seeds the picker's initial selection, so reopening the dialog starts from the
    // last confirmed date.
    var pickedDate by remember {
        // The current instant is converted to the local date first, so a device at UTC+9 just
        // after local midnight still gets its own day rather than the previous UTC day.
        mutableStateOf(Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds())
    }

    // While this list is empty, the mapping in the confirm handler also produces an empty list.
    var quickFiltersState by remember { mutableStateOf(emptyList<DateQuickFilters>()) }

    // Starts at 00:00 and seeds the time picker, and confirm overwrites it, so reopening shows the
    // last confirmed time.
    var pickedTime by remember { mutableStateOf(LocalTime(0, 0)) }

    // Null until a date is confirmed while the dialog targets DATETYPE.FROM.
    var fromDateTime by remember { mutableStateOf<Instant?>(null) }

    // Null until a date is confirmed with any dateType other than FROM.
    var toDateTime by remember { mutableStateOf<Instant?>(null) }

    // Held as a plain MutableState read through value, and it is set to true on every confirm and
    // never reset in this function.
    val isDateSelectedFromPicker = remember { mutableStateOf(false) }

    // Every change goes through copy, so closing the dialog keeps the dateType it was opened for.
    var showDateTimePicker by remember { mutableStateOf(DateTimePickerState()) }

    // The picker states remembered inside this block leave the composition when the dialog closes,
    // so each opening seeds them again from pickedDate and pickedTime.
    if (showDateTimePicker.show) {
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = pickedDate,
        )
        val timePickerState = rememberTimePickerState(
            initialHour = pickedTime.hour,
            initialMinute = pickedTime.minute,
        )
        BoxWithConstraints {
            // For example, a landscape phone with a maxHeight of 340dp counts as compact.
            val isCompactHeight = maxHeight < 360.dp
            // The calendar grid does not fit on short screens, so text input is used there
            val displayMode = if (isCompactHeight) {
                DisplayMode.Input
            } else {
                DisplayMode.Picker
            }
            DatePickerDialog(
                onDismissRequest = {
                    showDateTimePicker = showDateTimePicker.copy(show = false)
                },
                confirmButton = {
                    DialogConfirmButton(
                        onClick = {
                            showDateTimePicker = showDateTimePicker.copy(show = false)
                            pickedDate = datePickerState.selectedDateMillis ?: 0L

                            pickedTime = LocalTime(timePickerState.hour, timePickerState.minute)

                            val date =
                                pickedDate.toInstant(
                                    pickedTime,
                                )
                            if (showDateTimePicker.dateType == DATETYPE.FROM) {
                                val errorTxt =
                                    date?.toLocalDateTime(TimeZone.currentSystemDefault())
                                        ?.let { DateUtilsJvm.format(it) } ?: initialValue

                                fromDateTime = date
                            } else {
                                toDateTime = date
                            }

                            isDateSelectedFromPicker.value = true
                            // A date picked by hand switches the quick filter selection to "custom"
                            quickFiltersState = quickFiltersState.map {
                                // Entries are compared by their displayed title against the
                                // localized custom string, so every matching entry is set to
                                // selected and all others are cleared.
                                it.copy(
                                    isSelected = it.title == text(
                                        (SharedRes.strings.custom),
                                    ),
                                )
                            }
                        },
                    )
                },
                dismissButton = {
                    DialogCancelButton(
                        onClick = {
                            showDateTimePicker = showDateTimePicker.copy(show = false)
                        },
                    )
                },
            ) {
                // Keep the input mode the user toggled to, unless the mode toggle is hidden
                datePickerState.displayMode =
                    if (!isCompactHeight && datePickerState.displayMode == DisplayMode.Input) {
                        DisplayMode.Input
                    } else {
                        displayMode
                    }

                // With the toggle hidden on compact heights, the user cannot switch back to the
                // calendar grid, and the input field's error states all use the theme's
                // errorIndicatorColor.
                DatePicker(
                    state = datePickerState,
                    showModeToggle = !isCompactHeight,
                    colors = DatePickerDefaults.colors(
                        dateTextFieldColors = TextFieldDefaults.colors(
                            errorIndicatorColor = errorIndicatorColor,
                            errorTextColor = errorIndicatorColor,
                            errorSupportingTextColor = errorIndicatorColor,
                            errorLabelColor = errorIndicatorColor,
                        ),
                    ),
                )

                // The time picker sits below the date picker in the same dialog content, and the
                // horizontal layout saves height on short screens.
                TimePicker(
                    state = timePickerState,
                    modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                    colors = TimePickerDefaults.colors(
                        periodSelectorSelectedContainerColor = ModusTheme.colors.primary,
                        periodSelectorSelectedContentColor = ModusTheme.colors.onPrimary,
                    ),
                    layoutType = if (isCompactHeight) {
                        TimePickerLayoutType.Horizontal
                    } else {
                        TimePickerLayoutType.Vertical
                    },
                )
            }
        }
    }
}
