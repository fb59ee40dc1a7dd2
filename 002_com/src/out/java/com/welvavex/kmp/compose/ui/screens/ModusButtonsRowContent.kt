/*
 * Draws five pill-shaped demo buttons into a row that the caller supplies. All of them read the
 * same caller-owned state flags for enabled and dark theme. Every click sets the greeting text to
 * a message that includes the platform name and flips whether the image is shown. Because the
 * state is shared, other composables that read greetingText or showImage update when any button is
 * pressed.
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
 * The MutableState holders belong to the caller and are only read or written here, so their
 * changes are seen wherever else those states are observed.
 */
internal class ModusButtonsRowContent(
    private val platform: Platform,
    private val enabled: MutableState<Boolean>,
    private val darkThemeEnabled: MutableState<Boolean>,
    private val greetingText: MutableState<String>,
    private val showImage: MutableState<Boolean>,
) {
    /**
     * The invoke operator lets an instance be called like a function, as content(rowScope).
     * Reading each .value during composition subscribes this content to those states.
     */
    @Composable
    operator fun invoke(containerRow: RowScope) {
        // run makes containerRow the receiver of the block, so members of RowScope are in reach
        // for the button calls.
        containerRow.run {
            // This is the only button given a trailing icon. Its click writes the same greeting
            // every time, so only the image toggle changes on repeated presses: two presses leave
            // showImage where it started.
            ModusButton(
                content = "Pill, X-Small, Primary",
                enabled = enabled.value,
                size = ButtonSize.X_SMALL,
                buttonType = ButtonType.PILL,
                buttonStyle = ButtonStyle.PRIMARY,
                icon = Icons.Default.Search,
                trailingIcon = Icons.Default.Add,
                darkThemeEnabled = darkThemeEnabled.value,
                onClick = {
                    greetingText.value = "Hey, ${platform.name}"
                    showImage.value = !showImage.value
                }
            )
            // This button has the same click behaviour as the first and differs only in size,
            // style and label.
            ModusButton(
                content = "Pill, Small, Secondary",
                enabled = enabled.value,
                size = ButtonSize.SMALL,
                buttonType = ButtonType.PILL,
                buttonStyle = ButtonStyle.SECONDARY,
                icon = Icons.Default.Search,
                darkThemeEnabled = darkThemeEnabled.value,
                onClick = {
                    greetingText.value = "Hey, ${platform.name}"
                    showImage.value = !showImage.value
                }
            )
            ModusButton(
                content = "Pill, Large, Primary",
                enabled = enabled.value,
                size = ButtonSize.LARGE,
                buttonType = ButtonType.PILL,
                buttonStyle = ButtonStyle.TERTIARY,
                icon = Icons.Default.Search,
                darkThemeEnabled = darkThemeEnabled.value,
                onClick = {
                    greetingText.value = "Hey, ${platform.name}"
                    showImage.value = !showImage.value
                }
            )
            ModusButton(
                content = "Pill, Small, Outline Primary",
                enabled = enabled.value,
                size = ButtonSize.SMALL,
                buttonType = ButtonType.PILL,
                buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                icon = Icons.Default.Search,
                darkThemeEnabled = darkThemeEnabled.value,
                onClick = {
                    greetingText.value = "Hey, ${platform.name}"
                    showImage.value = !showImage.value
                }
            )
            // Disabling through enabled applies to all five buttons at once, because they share
            // that one flag.
            ModusButton(
                content = "Pill, Small, Outline Secondary",
                enabled = enabled.value,
                size = ButtonSize.SMALL,
                buttonType = ButtonType.PILL,
                buttonStyle = ButtonStyle.OUTLINE_SECONDARY,
                icon = Icons.Default.Search,
                darkThemeEnabled = darkThemeEnabled.value,
                onClick = {
                    greetingText.value = "Hey, ${platform.name}"
                    showImage.value = !showImage.value
                }
            )
        }
    }
}
