package com.welvavex.kmp.compose.ui.common.typeviews.date

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Cancel button content of the time picker dialog; hides the picker when pressed
internal fun typeViewDateCancelButtonContent(scope: ColumnScope, showTimePicker: MutableState<Boolean>): @Composable () -> Unit = {
    scope.DialogCancelButton {
        // Writing the shared state is the only effect; readers of showTimePicker react to the
        // change.
        showTimePicker.value = false
    }
}
