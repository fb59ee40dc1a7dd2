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
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton

// Small standard buttons in text-only and error styles
@Composable
private fun RowScope.StandardSmallButtonsRow(
    platform: Platform,
    enabledState: MutableState<Boolean>,
    darkThemeEnabledState: MutableState<Boolean>,
    greetingTextState: MutableState<String>,
    showImageState: MutableState<Boolean>,
) {
    // Every button on this screen writes the same greeting and image states, so clicks from
    // different buttons act on one shared greeting and one shared image flag. The greeting is set
    // to the same text on each click, while the image flag flips, so two clicks restore the
    // starting visibility.
    ModusButton(
        text = "Standard, Small, Text Only",
        leadingIcon = Icons.Default.Search,
        trailingIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.STANDARD,
        style = ButtonStyle.TEXT_ONLY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )

    // Reading enabledState.value and darkThemeEnabledState.value during composition means that
    // changing either state recomposes this button, along with every other button that reads it.
    ModusButton(
        text = "Standard, Small, Error",
        leadingIcon = Icons.Default.Search,
        trailingIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.STANDARD,
        style = ButtonStyle.ERROR,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )
}

// Floating action buttons in default and large sizes
@Composable
private fun RowScope.FloatingActionButtonsRow(
    platform: Platform,
    enabledState: MutableState<Boolean>,
    darkThemeEnabledState: MutableState<Boolean>,
    greetingTextState: MutableState<String>,
    showImageState: MutableState<Boolean>,
) {
    // This is the only floating action button given both a leading and a trailing icon. Its click
    // handler matches the standard buttons' handler.
    ModusFloatingActionButton(
        text = "Default, Primary",
        leadingIcon = Icons.Default.Search,
        trailingIcon = Icons.Default.Add,
        style = FloatingActionButtonStyle.PRIMARY,
        size = ButtonSize.DEFAULT,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )

    // Same handler as the other buttons; only the style and size differ from the button above.
    ModusFloatingActionButton(
        text = "Large, Secondary",
        leadingIcon = Icons.Default.Search,
        trailingIcon = null,
        style = FloatingActionButtonStyle.SECONDARY,
        size = ButtonSize.LARGE,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )

    ModusFloatingActionButton(
        text = "Large, Teritiary",
        leadingIcon = Icons.Default.Search,
        trailingIcon = null,
        style = FloatingActionButtonStyle.TERTIARY,
        size = ButtonSize.LARGE,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )
}
