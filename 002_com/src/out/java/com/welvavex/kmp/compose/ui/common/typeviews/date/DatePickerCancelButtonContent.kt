/*
 * Renders the date dialog's cancel button. A click only sets the shared showDatePicker flag to
 * false, which closes the dialog without emitting any value.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DatePickerCancelButtonContent(
    private val scope: ColumnScope,
    private val showDatePicker: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onCancel: () -> Unit =
            remember(showDatePicker) { { showDatePicker.value = false } }
        DialogCancelButton(scope, onCancel)
    }
}
