package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.Platform
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton

/**
 * The RowScope receiver limits this to a Row body, and the buttons appear left to right in call
 * order. The caller owns all four states, and this row changes only the greeting and image flag.
 */
@Composable
private fun RowScope.pillButtonsRow(
    platform: Platform,
    enabledState: androidx.compose.runtime.MutableState<Boolean>,
    darkThemeEnabledState: androidx.compose.runtime.MutableState<Boolean>,
    greetingTextState: androidx.compose.runtime.MutableState<String>,
    showImageState: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Each button reads enabledState and darkThemeEnabledState during composition, so flipping
    // either one recomposes this whole row.
    ModusButton(
        text = "Pill, X-Small, Primary",
        rightIcon = Icons.Default.Add,
        leftIcon = Icons.Default.Search,
        buttonSize = ButtonSize.X_SMALL,
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.PRIMARY,
        isEnabled = enabledState.value,
        isDarkEnabled = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
    ModusButton(
        text = "Pill, Small, Secondary",
        rightIcon = null,
        leftIcon = Icons.Default.Search,
        buttonSize = ButtonSize.SMALL,
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.SECONDARY,
        isEnabled = enabledState.value,
        isDarkEnabled = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
    ModusButton(
        text = "Pill, Large, Primary",
        rightIcon = null,
        leftIcon = Icons.Default.Search,
        buttonSize = ButtonSize.LARGE,
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.TERTIARY,
        isEnabled = enabledState.value,
        isDarkEnabled = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
    ModusButton(
        text = "Pill, Small, Outline Primary",
        rightIcon = null,
        leftIcon = Icons.Default.Search,
        buttonSize = ButtonSize.SMALL,
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
        isEnabled = enabledState.value,
        isDarkEnabled = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
    ModusButton(
        text = "Pill, Small, Outline Secondary",
        rightIcon = null,
        leftIcon = Icons.Default.Search,
        buttonSize = ButtonSize.SMALL,
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.OUTLINE_SECONDARY,
        isEnabled = enabledState.value,
        isDarkEnabled = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
}

/**
 * Like pillButtonsRow, this shares the caller's states, so its buttons act on the same greeting
 * and image flag.
 */
@Composable
private fun RowScope.textOnlyAndErrorButtonsRow(
    platform: Platform,
    enabledState: androidx.compose.runtime.MutableState<Boolean>,
    darkThemeEnabledState: androidx.compose.runtime.MutableState<Boolean>,
    greetingTextState: androidx.compose.runtime.MutableState<String>,
    showImageState: androidx.compose.runtime.MutableState<Boolean>,
) {
    ModusButton(
        text = "Pill, Small, Text Only",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        buttonSize = ButtonSize.SMALL,
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.TEXT_ONLY,
        isEnabled = enabledState.value,
        isDarkEnabled = darkThemeEnabledState.value,
        onClick = {
            textOnlyClick(
                platform,
                greetingTextState,
                showImageState,
            )
        },
    )
    ModusButton(
        text = "Pill, Small, Error",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        buttonSize = ButtonSize.SMALL,
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.ERROR,
        isEnabled = enabledState.value,
        isDarkEnabled = darkThemeEnabledState.value,
        onClick = {
            errorClick(
                platform,
                greetingTextState,
                showImageState,
            )
        },
    )
}

// Greets the current platform and toggles the image visibility.
private fun textOnlyClick(
    platform: Platform,
    greetingTextState: androidx.compose.runtime.MutableState<String>,
    showImageState: androidx.compose.runtime.MutableState<Boolean>,
) {
    greetingTextState.value = "Hey, ${platform.name}"
    // Each click flips visibility, so two clicks restore the previous state, while the greeting
    // stays the same after the first click.
    showImageState.value = !showImageState.value
}

/**
 * Same effect as textOnlyClick: it sets the greeting to the platform name and flips the image
 * flag.
 */
private fun errorClick(
    platform: Platform,
    greetingTextState: androidx.compose.runtime.MutableState<String>,
    showImageState: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The greeting is written before the toggle, but both writes land in the same click handler,
    // so observers see them together on the next recomposition.
    greetingTextState.value = "Hey, ${platform.name}"
    showImageState.value = !showImageState.value
}
