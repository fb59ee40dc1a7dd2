/*
 * Renders three Modus floating action buttons inside a caller's Row: one default-size primary
 * button with search and add icons, and two large buttons, secondary and tertiary, with only a
 * leading search icon. Every button takes its enabled and dark-theme flags from the same
 * caller-owned MutableState objects. Reading those values during composition makes Compose
 * recompose all three buttons when either flag changes. Each button runs an identical click
 * handler that writes the platform greeting and toggles the shared showImage flag.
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
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton

/**
 * The constructor keeps references to the caller's state rather than copies, so one set of
 * MutableState objects can drive this row and other rows at once.
 */
class ModusFloatingButtonsRow(
    private val platform: Platform,
    private val enabled: MutableState<Boolean>,
    private val darkThemeEnabled: MutableState<Boolean>,
    private val greetingText: MutableState<String>,
    private val showImage: MutableState<Boolean>,
) {
    /**
     * Content extends RowScope, so it compiles only where a RowScope receiver is in scope, such as
     * inside a Row content lambda via with(instance) { Content() }.
     */
    @Composable
    fun RowScope.Content() {
                                // This is the only one of the three buttons given a trailing icon;
                                // its click assigns "Hey, " plus platform.name to the greeting and
                                // negates showImage.
                                ModusFloatingActionButton(
                                    text = "Default, Primary",
                                    leadingIcon = Icons.Default.Search,
                                    trailingIcon = Icons.Default.Add,
                                    size = ButtonSize.DEFAULT,
                                    style = FloatingActionButtonStyle.PRIMARY,
                                    isEnabled = enabled.value,
                                    isDarkThemeEnabled = darkThemeEnabled.value,
                                    onClick = {
                                        greetingText.value = "Hey, ${platform.name}"
                                        showImage.value = !showImage.value
                                    }
                                )
                                // This is a large secondary variant. Because all three handlers
                                // flip one flag, any two clicks in a row, on any buttons, leave
                                // showImage where it began.
                                ModusFloatingActionButton(
                                    text = "Large, Secondary",
                                    leadingIcon = Icons.Default.Search,
                                    trailingIcon = null,
                                    size = ButtonSize.LARGE,
                                    style = FloatingActionButtonStyle.SECONDARY,
                                    isEnabled = enabled.value,
                                    isDarkThemeEnabled = darkThemeEnabled.value,
                                    onClick = {
                                        greetingText.value = "Hey, ${platform.name}"
                                        showImage.value = !showImage.value
                                    }
                                )
                                // This is a large tertiary variant. Repeated clicks rewrite the
                                // greeting with the same text each time, so after the first click
                                // only showImage visibly changes.
                                ModusFloatingActionButton(
                                    text = "Large, Teritiary",
                                    leadingIcon = Icons.Default.Search,
                                    trailingIcon = null,
                                    size = ButtonSize.LARGE,
                                    style = FloatingActionButtonStyle.TERTIARY,
                                    isEnabled = enabled.value,
                                    isDarkThemeEnabled = darkThemeEnabled.value,
                                    onClick = {
                                        greetingText.value = "Hey, ${platform.name}"
                                        showImage.value = !showImage.value
                                    }
                                )
    }
}
