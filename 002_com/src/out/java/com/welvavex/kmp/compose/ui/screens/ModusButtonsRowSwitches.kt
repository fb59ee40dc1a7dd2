package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Switches that toggle the enabled and dark theme states of the buttons screen
@Composable
private fun RowScope.ModusButtonsRowSwitches(
    enabled: MutableState<Boolean>,
    darkTheme: MutableState<Boolean>,
) {
    // The callback's argument is ignored and the caller-owned state is inverted; the switch shows
    // only what that state holds.
    Switch(checked = enabled.value, onCheckedChange = { enabled.value = !enabled.value })
    Switch(checked = darkTheme.value, onCheckedChange = { darkTheme.value = !darkTheme.value })
}
