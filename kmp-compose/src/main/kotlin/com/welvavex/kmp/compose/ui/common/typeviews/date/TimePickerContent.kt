/*
 * Draws the Material 3 time picker at the full width of the dialog and at its content height. The
 * AM/PM period selector is colored with the theme's primary and onPrimary colors.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerLayoutType
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.welvavex.kmp.compose.theme.ModusTheme

internal class TimePickerContent(
    private val isCompactHeight: Boolean,
    private val timePickerState: TimePickerState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val modifier = Modifier.fillMaxWidth().wrapContentHeight()
        val colors =
            TimePickerDefaults.colors(
                periodSelectorSelectedContainerColor = ModusTheme.colors.primary,
                periodSelectorSelectedContentColor = ModusTheme.colors.onPrimary,
            )
        // On compact height the clock and the inputs sit side by side to save vertical space.
        // Otherwise they are stacked.
        val layoutType =
            if (isCompactHeight) TimePickerLayoutType.Companion.Horizontal
            else TimePickerLayoutType.Companion.Vertical
        TimePicker(timePickerState, modifier, colors, layoutType)
    }
}
