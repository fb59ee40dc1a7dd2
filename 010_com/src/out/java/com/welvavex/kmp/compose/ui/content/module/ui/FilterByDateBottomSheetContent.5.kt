package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackground
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.common.typeviews.date.toInstant
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalTime

@Composable
private fun QuickFilterChipLabel(quickFilter: DateQuickFilters) {
    // A null title renders as empty text.
    ModusText(
        text = quickFilter.title.orEmpty(),
        color = ModusTheme.colors.onSurface,
        typography = ModusTheme.typography.button2,
    )
}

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
 * Stores the formatted from/to label on the editable option, then reports it and closes the sheet.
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
    // Runs after the label is stored, so the callback receives the option with the new label.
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
    // With no day selected in the picker, 0 is stored as the picked date and converted like any
    // other value.
    setPickedDate(pickedDateState, datePickerState.selectedDateMillis ?: 0)

    // The picked day is taken at 00:00, so a from or to bound starts at the beginning of that day
    // until a time is chosen.
    val convertedInstantInSystemTime = toInstant(pickedDate(pickedDateState), LocalTime(0, 0), true)

    // The copy above only changes the show flags, so dateType is still the one the picker was
    // opened for.
    if (currentDateTimePicker(dateTimePickerState).dateType == DATETYPE.FROM) {
        setFromDateTime(fromDateTimeState, convertedInstantInSystemTime)
    } else {
        setToDateTime(toDateTimeState, convertedInstantInSystemTime)
    }
    isDateSelectedFromPicker.value = true
    // Exactly one chip, the one titled with the custom string, ends up selected; if no title
    // matches, every chip is cleared.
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
    // The lambda is rebuilt only when these two keys change; the other state holders are captured
    // from the composition that created it.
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
    // Unkeyed remember keeps one lambda for the life of this composable; the picker state is still
    // read at click time.
    DialogCancelButton(
        onClick = remember {
            {
                // Only the date picker is hidden; from/to values and quick filters stay as they
                // were.
                setCurrentDateTimePicker(
                    dateTimePickerState,
                    currentDateTimePicker(dateTimePickerState).copy(showDatePicker = false),
                )
            }
        },
    )
}
