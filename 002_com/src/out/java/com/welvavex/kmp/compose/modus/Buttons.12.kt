package com.welvavex.kmp.compose.modus

import androidx.compose.runtime.State

/**
 * Check if the button is currently being pressed.
 */
private fun isModusButtonPressed(
    isPressed: State<Boolean>
) = isPressed.value

/**
 * Reading State.value during composition makes the caller recompose whenever the pressed state
 * changes.
 */
private fun isModusFloatingActionButtonPressed(
    isPressed: State<Boolean>
) = isPressed.value

private fun isModusFloatingActionIconButtonPressed(
    isPressed: State<Boolean>
) = isPressed.value

private fun isModusQuickFloatingActionIconButtonPressed(
    isPressed: State<Boolean>
) = isPressed.value

private fun isModusStackedButtonPressed(
    isPressed: State<Boolean>
) = isPressed.value

private fun isModusActionButtonPressed(
    isPressed: State<Boolean>
) = isPressed.value

// Ignores the reported value and flips the current checked state instead.
private fun toggleCheckbox(
    onCheckedChange: (checked: Boolean) -> Unit, checked: Boolean, it: Boolean
) {
    // Negating the caller's checked means repeated calls send the same value until the caller
    // updates checked.
    onCheckedChange(!checked)
}
