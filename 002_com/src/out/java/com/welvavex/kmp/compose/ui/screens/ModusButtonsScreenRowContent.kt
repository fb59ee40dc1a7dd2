/*
 * Lays out two small pill buttons with a search icon in a row, differing only in text-only versus
 * error style. Their enabled and dark-theme looks come from state owned by the caller, and
 * clicking either writes the shared greeting and image state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.Platform
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton

@Composable
internal fun RowScope.ModusButtonsScreenRowContent(
    platform: Platform,
    enabled: MutableState<Boolean>,
    darkThemeEnabled: MutableState<Boolean>,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>
) {
    // Reading .value here makes these buttons recompose whenever enabled or dark theme changes.
    ModusButton(
        text = "Pill, Small, Text Only",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.TEXT_ONLY,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        onClick = remember(platform) {
            {
                // The handler is remembered per platform, so recompositions reuse the same lambda
                // until platform changes.
                greetingText.value = "Hey, ${platform.name}"
                // Both buttons flip this one flag, so any two clicks restore the image's earlier
                // visibility.
                showImage.value = !showImage.value
            }
        }
    )
    ModusButton(
        text = "Pill, Small, Error",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.ERROR,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        onClick = remember(platform) {
            {
                greetingText.value = "Hey, ${platform.name}"
                showImage.value = !showImage.value
            }
        }
    )
}
