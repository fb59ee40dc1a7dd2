/*
 * Draws the Material 3 date picker inside the dialog column after first settling its display mode.
 * An Input mode that is already active on a screen of normal height is kept. Every other case is
 * reset to the supplied displayMode. The error colors of the date text field all use the theme's
 * errorIndicatorColor.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.theme.errorIndicatorColor

internal class DatePickerDialogContent(
    private val datePickerState: DatePickerState,
    private val isCompactHeight: Boolean,
    private val displayMode: DisplayMode,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Keep the input mode unless the height is compact
        datePickerState.displayMode =
            if (!isCompactHeight && datePickerState.displayMode == DisplayMode.Companion.Input) {
                DisplayMode.Companion.Input
            } else {
                // For example, compact height with Input active, or any Picker state at all, takes
                // displayMode.
                displayMode
            }
        val state = datePickerState
        // The toggle is hidden on compact height, so there the user cannot switch away from the
        // mode chosen above.
        val showModeToggle = !isCompactHeight
        // Indicator, text, label and supporting text all share this single error color.
        val indicatorColor = errorIndicatorColor
        val textColor = errorIndicatorColor
        val supportingTextColor = errorIndicatorColor
        DatePicker(
            state =
                state,
            colors =
                DatePickerDefaults.colors(
                    dateTextFieldColors =
                        TextFieldDefaults.colors(
                            errorTextColor = textColor,
                            errorIndicatorColor = indicatorColor,
                            errorLabelColor = errorIndicatorColor,
                            errorSupportingTextColor = supportingTextColor,
                        ),
                ),
            showModeToggle = showModeToggle,
        )
    }
}
