/*
 * Builds the time dialog's confirm button, which is the last step after the date dialog when the
 * value needs a time. A click closes the time dialog and reads the day from the date picker state
 * and the hour and minute from the time picker state. It stores them in the shared pickedDate and
 * pickedTime, combines them into one value and emits it as a ValueChangedEvent for the attribute's
 * column.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

import kotlinx.datetime.LocalTime

internal class TimePickerConfirmButtonContent(
    private val scope: ColumnScope,
    private val showTimePicker: MutableState<Boolean>,
    private val datePickerState: DatePickerState,
    private val timePickerState: TimePickerState,
    private val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    private val displayItem: TypeViewDateDisplayItem,
    private val isDateSelectedFromPicker: MutableState<Boolean>,
    private val pickedDate: MutableState<Long>,
    private val pickedTime: MutableState<LocalTime>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onConfirm: () -> Unit =
            remember(
                showTimePicker,
                datePickerState,
                timePickerState,
                onValueChanged,
                displayItem,
                isDateSelectedFromPicker,
            ) {
                {
                    showTimePicker.value = false
                    val selectedDateMillis = datePickerState.selectedDateMillis
                    // The day is read again at this point. If there is no selection, it falls back
                    // to 0.
                    pickedDate.value = selectedDateMillis ?: 0L
                    val timeState = timePickerState
                    val localHour = timeState.hour
                    val localMinute = timeState.minute
                    // For example, hour 14 and minute 30 give 14:30, with seconds left at zero.
                    val localTime = LocalTime(hour = localHour, minute = localMinute)
                    pickedTime.value = localTime
                    // Unlike the date-only path, this call passes no date-only flag.
                    val value = toInstant(pickedDate.value, pickedTime.value)
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            displayItem.attributeColumnName,
                            value,
                        )
                    )
                    // Records that the value now comes from the dialogs, for any code that reads
                    // this shared flag.
                    isDateSelectedFromPicker.value = true
                }
            }
        DialogConfirmButton(scope, onConfirm)
    }
}
