/*
 * Holds composable lambdas as values on a singleton object, so each is created once and reused on
 * every call. The first lambda keeps a dark-mode flag in remembered state. It passes that flag to
 * ModusTheme and to several ModusBadgesScreen calls, and a Switch flips it, so toggling recomposes
 * the whole column. The two RowScope lambdas each place three ModusStatusBadge items, one per
 * BadgeSize, and can only be invoked with a RowScope receiver.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.layout.RowScope
import com.welvavex.kmp.compose.modus.BadgeSize
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.theme.ColorPallet
import com.welvavex.kmp.compose.theme.ModusTheme

internal object ComposableSingletons {
    /**
     * The remembered flag starts false, so the screen first renders in light mode. It survives
     * recomposition but resets when this composable leaves the composition.
     */
    internal val lambda1573335808: @Composable () -> Unit = {
        var isDarkMode by remember { mutableStateOf(false) }
        ModusTheme(isDark = isDarkMode, colorPallet = ColorPallet.MODUS) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val customLabelAAA = "AAAAAAAAA"
                // The callback negates the current state instead of using its argument; both give
                // the same value because the switch's checked value is that state.
                ModusBadgesScreen.ContainerRow { Switch(checked = isDarkMode, onCheckedChange = { isDarkMode = !isDarkMode }) }
                ModusBadgesScreen.ActionBadges("Small", BadgeSize.Small)
                ModusBadgesScreen.ActionBadges("Default", BadgeSize.Default)
                ModusBadgesScreen.ActionBadges("Large", BadgeSize.Large)
                // The same flag goes with counts 1, 99 and 1000, so the three calls differ only by
                // the count.
                ModusBadgesScreen.AssetBadges(1, isDarkMode)
                ModusBadgesScreen.AssetBadges(99, isDarkMode)
                ModusBadgesScreen.AssetBadges(1000, isDarkMode)
                ModusBadgesScreen.PriorityBadges(BadgeSize.Small)
                ModusBadgesScreen.PriorityBadges(BadgeSize.Default)
                ModusBadgesScreen.PriorityBadges(BadgeSize.Large)
                ModusBadgesScreen.LocalDraftBadges(isDarkMode)
                ModusBadgesScreen.StatusBadges()
            }
        }
    }

    /** Showcase Default Status Badges **/
    internal val lambda2063249319: @Composable RowScope.() -> Unit = {
        ModusStatusBadge(
            labelText = "Small",
            badgeSize = BadgeSize.Small
        )

        ModusStatusBadge(
            labelText = "Default",
            badgeSize = BadgeSize.Default
        )

        ModusStatusBadge(
            labelText = "Large",
            badgeSize =  BadgeSize.Large
        )
    }

    /**
     * One shared label is used at all three sizes, unlike the lambda above, which names each badge
     * after its size.
     */
    internal val lambda344224336: @Composable RowScope.() -> Unit = {
        val label = "Custom Text with Ellipsis"
        ModusStatusBadge(labelText = label, badgeSize = BadgeSize.Small)
        ModusStatusBadge(labelText = label, badgeSize = BadgeSize.Default)
        ModusStatusBadge(labelText = label, badgeSize = BadgeSize.Large)
    }
}
