/*
 * Renders two small standard-type Modus buttons inside a caller's Row, differing only in label and
 * style. Both read the same enabled and dark-theme flags and run the same click handler. The class
 * holds only MutableState references supplied by its creator. Reading their values during
 * composition makes Compose recompose the buttons when the caller changes them, and clicks write
 * back into the caller's greeting and image state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.Platform
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton

/**
 * The five constructor values are stored as references to caller-owned MutableState objects, not
 * copies, so writes made in onClick are seen by every other holder of the same state.
 */
class ModusButtonsStandardRow(
    private val platform: Platform,
    private val enabled: MutableState<Boolean>,
    private val darkThemeEnabled: MutableState<Boolean>,
    private val greetingText: MutableState<String>,
    private val showImage: MutableState<Boolean>,
) {
    /**
     * As a RowScope extension, Content can only be called within a Row's content, for example
     * with(row) { Content() } where row is an instance of this class.
     */
    @Composable
    fun RowScope.Content() {
                                // onClick sets the greeting from platform.name, which is read when
                                // clicked, and flips showImage; starting from false, one click
                                // gives true and a second gives false again.
                                ModusButton(
                                    text = "Standard, Small, Text Only",
                                    leadingIcon = Icons.Default.Search,
                                    trailingIcon = null,
                                    size = ButtonSize.SMALL,
                                    type = ButtonType.STANDARD,
                                    style = ButtonStyle.TEXT_ONLY,
                                    isEnabled = enabled.value,
                                    isDarkThemeEnabled = darkThemeEnabled.value,
                                    onClick = {
                                        greetingText.value = "Hey, ${platform.name}"
                                        showImage.value = !showImage.value
                                    }
                                )
                                // This handler toggles the same showImage as the first button, so
                                // clicking one button and then the other brings the flag back to
                                // its starting value.
                                ModusButton(
                                    text = "Standard, Small, Error",
                                    leadingIcon = Icons.Default.Search,
                                    trailingIcon = null,
                                    size = ButtonSize.SMALL,
                                    type = ButtonType.STANDARD,
                                    style = ButtonStyle.ERROR,
                                    isEnabled = enabled.value,
                                    isDarkThemeEnabled = darkThemeEnabled.value,
                                    onClick = {
                                        greetingText.value = "Hey, ${platform.name}"
                                        showImage.value = !showImage.value
                                    }
                                )
    }
}
