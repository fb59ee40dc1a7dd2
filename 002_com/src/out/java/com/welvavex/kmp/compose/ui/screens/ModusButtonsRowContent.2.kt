/*
 * Lays out five small standard-type sample buttons in the caller's row, one for each of five
 * button styles, with the first also showing an Add icon on the right. All of them read the same
 * enabled and dark-theme states and run the same click handler, so one state change affects every
 * button at once.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.Platform
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton

/**
 * The RowScope receiver means this can only be called inside a Row. Reading each state's value
 * here makes the buttons recompose whenever the enabled or dark-theme state changes.
 */
@Composable
private fun RowScope.ModusButtonsRowContent(
    platform: Platform,
    enabledState: MutableState<Boolean>,
    darkThemeEnabledState: MutableState<Boolean>,
    greetingTextState: MutableState<String>,
    showImageState: MutableState<Boolean>
) {
    // This is the only button that passes a rightIcon; the others pass null and show just the left
    // search icon.
    ModusButton(
        text = "Standard, Small, Primary",
        leftIcon = Icons.Default.Search,
        rightIcon = Icons.Default.Add,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.PRIMARY,
        enabled = enabledState.value,
        isDarkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, " + platform.name
            showImageState.value = !showImageState.value
        }
    )
    // Every button's click does the same two things. It writes the same greeting string each time
    // and flips the image flag, so a first click shows "Hey, " plus the platform name and toggles
    // the image, and a second click on any button toggles the image back.
    ModusButton(
        text = "Standard, Small, Secondary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.SECONDARY,
        enabled = enabledState.value,
        isDarkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, " + platform.name
            showImageState.value = !showImageState.value
        }
    )
    // Differs from the previous button only in its style.
    ModusButton(
        text = "Standard, Small, Tertiary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.TERTIARY,
        enabled = enabledState.value,
        isDarkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, " + platform.name
            showImageState.value = !showImageState.value
        }
    )

    // The outline styles follow with the same size, type and icons.
    ModusButton(
        text = "Standard, Small, Outline Primary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
        enabled = enabledState.value,
        isDarkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, " + platform.name
            showImageState.value = !showImageState.value
        }
    )

    ModusButton(
        text = "Standard, Small, Outline Secondary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.OUTLINE_SECONDARY,
        enabled = enabledState.value,
        isDarkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, " + platform.name
            showImageState.value = !showImageState.value
        }
    )
}
