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
 * All five buttons call this one handler, so they behave identically and differ only in style.
 */
private fun greetAndToggleImage(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>
) {
    // Greet the platform by name and flip the image visibility
    setGreeting(greetingText, "Hey, ${platform.name}")
    // The new value is computed from the state at click time, so each click inverts whatever is
    // shown and two clicks restore it. The greeting text is the same on every click, so only the
    // image visibly changes after the first click.
    setImageShown(showImage, !isImageShown(showImage))
}

@Composable
private fun RowScope.ModusButtonRow(
    platform: Platform,
    enabled: MutableState<Boolean>,
    darkThemeEnabled: MutableState<Boolean>,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>
) {
    // Only this first button has a trailing icon; the other four pass null.
    ModusButton(
        text = "Standard, Small, Primary",
        leadingIcon = Icons.Default.Search,
        trailingIcon = Icons.Default.Add,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.PRIMARY,
        enabled = isEnabled(enabled),
        isDarkMode = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        greetAndToggleImage(platform, greetingText, showImage)
    }

    ModusButton(
        text = "Standard, Small, Secondary",
        leadingIcon = Icons.Default.Search,
        trailingIcon = null,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.SECONDARY,
        enabled = isEnabled(enabled),
        isDarkMode = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        greetAndToggleImage(platform, greetingText, showImage)
    }

    ModusButton(
        text = "Standard, Small, Tertiary",
        leadingIcon = Icons.Default.Search,
        trailingIcon = null,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.TERTIARY,
        enabled = isEnabled(enabled),
        isDarkMode = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        greetAndToggleImage(platform, greetingText, showImage)
    }

    ModusButton(
        text = "Standard, Small, Outline Primary",
        leadingIcon = Icons.Default.Search,
        trailingIcon = null,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
        enabled = isEnabled(enabled),
        isDarkMode = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        greetAndToggleImage(platform, greetingText, showImage)
    }

    ModusButton(
        text = "Standard, Small, Outline Secondary",
        leadingIcon = Icons.Default.Search,
        trailingIcon = null,
        size = ButtonSize.SMALL,
        buttonType = ButtonType.STANDARD,
        buttonStyle = ButtonStyle.OUTLINE_SECONDARY,
        enabled = isEnabled(enabled),
        isDarkMode = isDarkThemeEnabled(darkThemeEnabled)
    ) {
        greetAndToggleImage(platform, greetingText, showImage)
    }

}
