/*
 * Builds the date dialog's confirm button. A click closes the date dialog. When a time is also
 * needed, it opens the time dialog and leaves emitting the value to
 * TimePickerConfirmButtonContent. In date-only mode it emits the selected day straight away as a
 * ValueChangedEvent for the attribute's column.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

import kotlinx.datetime.LocalTime

internal class DatePickerConfirmButtonContent(
    private val scope: ColumnScope,
    private val showTimePicker: MutableState<Boolean>,
    private val isDateOnly: Boolean,
    private val showDatePicker: MutableState<Boolean>,
    private val datePickerState: DatePickerState,
    private val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    private val displayItem: TypeViewDateDisplayItem,
    private val isDateSelectedFromPicker: MutableState<Boolean>,
    private val pickedDate: MutableState<Long>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onConfirm: () -> Unit =
            remember(
                showTimePicker,
                isDateOnly,
                showDatePicker,
                datePickerState,
                onValueChanged,
                displayItem,
                isDateSelectedFromPicker,
            ) {
                {
                    // Continue to the time picker unless only a date is edited
                    showTimePicker.value = !isDateOnly
                    // The date dialog is closed in both modes, so after confirm only the time
                    // dialog can still be open.
                    showDatePicker.value = false
                    if (isDateOnly) {
                        val selectedDateMillis = datePickerState.selectedDateMillis
                        // If no day is selected, the stored millis fall back to 0 instead of null.
                        pickedDate.value = selectedDateMillis ?: 0L
                        // A date-only value carries midnight, so a selected day becomes that day
                        // at 00:00 before conversion.
                        val localTime = LocalTime(hour = 0, minute = 0)
                        val value =
                            toInstant(pickedDate.value, localTime, isDateOnly)
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                displayItem.attributeColumnName,
                                value,
                            )
                        )
                        // Marks the value as taken from the picker. Only the date-only path sets
                        // it here, because the time confirm sets it on the other path.
                        isDateSelectedFromPicker.value = true
                    }
                }
            }
        DialogConfirmButton(scope, onConfirm)
    }
}
