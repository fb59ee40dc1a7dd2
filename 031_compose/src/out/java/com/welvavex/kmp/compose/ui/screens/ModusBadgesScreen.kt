/*
 * Builds a Compose preview that stacks Modus badge samples in one full-size column, wrapped in a
 * theme whose dark mode is toggled by a switch at the top. The dark-theme flag lives in remembered
 * state, and flipping it recomposes the whole themed tree. The flag also goes to the asset and
 * local-draft sample groups. Two RowScope helpers show status badges at each of the three sizes,
 * one with short labels and one with a single long label.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.modus.BadgeSize
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.theme.ColorPallet
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
internal fun ModusBadgesPreview() {
    // Remembered so the chosen theme survives recomposition instead of resetting to light on every
    // redraw.
    var darkThemeEnabled by remember { mutableStateOf(false) }

    // Because the theme reads the flag, a toggle changes the colour scheme for every sample
    // inside, including the column background.
    ModusTheme(darkTheme = darkThemeEnabled, colorPallet = ColorPallet.MODUS) {
        val labelText1 = "AAAAAAAAA"
        Column(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ModusBadgesScreen.ContainerRow {
                Switch(
                    checked = darkThemeEnabled,
                    onCheckedChange = { darkThemeEnabled = !darkThemeEnabled }
                )
            }

            ModusBadgesScreen.ActionBadges(heading = "Small", size = BadgeSize.Small)
            ModusBadgesScreen.ActionBadges(heading = "Default", size = BadgeSize.Default)
            ModusBadgesScreen.ActionBadges(heading = "Large", size = BadgeSize.Large)

            // The counts 1, 99 and 1000 give the asset badge values of one, two and four digits.
            ModusBadgesScreen.AssetBadges(
                numberOfAssets = 1,
                darkTheme = darkThemeEnabled
            )
            ModusBadgesScreen.AssetBadges(
                numberOfAssets = 99,
                darkTheme = darkThemeEnabled
            )
            ModusBadgesScreen.AssetBadges(
                numberOfAssets = 1000,
                darkTheme = darkThemeEnabled
            )

            ModusBadgesScreen.PriorityBadges(size = BadgeSize.Small)
            ModusBadgesScreen.PriorityBadges(size = BadgeSize.Default)
            ModusBadgesScreen.PriorityBadges(size = BadgeSize.Large)

            ModusBadgesScreen.LocalDraftBadges(darkThemeEnabled)

            ModusBadgesScreen.StatusBadges()
        }
    }
}

/**
 * The RowScope receiver means this can only be called from inside a Row.
 */
@Composable
internal fun RowScope.SizedStatusBadges() {
    ModusStatusBadge(text = "Small", size = BadgeSize.Small)
    ModusStatusBadge(text = "Default", size = BadgeSize.Default)
    ModusStatusBadge(text = "Large", size = BadgeSize.Large)
}

@Composable
private fun RowScope.CustomTextStatusBadges() {
    // One shared long label lets the three sizes be compared showing the same text.
    val customText = "Custom Text with Ellipsis"

    ModusStatusBadge(text = customText, size = BadgeSize.Small)
    ModusStatusBadge(text = customText, size = BadgeSize.Default)
    ModusStatusBadge(text = customText, size = BadgeSize.Large)
}
