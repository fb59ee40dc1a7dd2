/*
 * Renders a catalogue of Modus badge variants for visual checking, reachable by a route string and
 * titled inside a shared screen wrapper. Content lays out labelled sections in a fixed order, and
 * each section calls one helper that draws a fixed set of badges. The helpers share only the
 * private ContainerRow layout and, for local/draft and asset badges, a dark-theme flag that
 * Content reads once and passes down. No state is held, so recomposition redraws the same badges.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.modus.AssetBadge
import com.welvavex.kmp.compose.modus.BadgeSize
import com.welvavex.kmp.compose.modus.LocalDraftBadge
import com.welvavex.kmp.compose.modus.ModusActivityBadge
import com.welvavex.kmp.compose.modus.ModusBadgeType
import com.welvavex.kmp.compose.modus.PriorityBadge

/**
 * Singleton that keeps the navigation constants and the showcase composables together, so callers
 * use one object for both routing and rendering.
 */
object ModusBadgesScreen {
    /**
     * The route and title are compile-time constants, and Content also passes the title to the
     * wrapper header.
     */
    const val route = "/modus-badges"
    const val title = "Modus Badges"

    @Composable
    fun Content(
        modifier: Modifier = Modifier, onBack: () -> Unit = {}
    ) {
        // onBack is passed through unchanged; its default is an empty lambda, so a caller that
        // omits it gets a back action that does nothing here.
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack,
        ) {
            // Read once here and passed to each helper that takes it, so every theme-aware badge
            // in one composition uses the same value.
            val darkTheme = isSystemInDarkTheme()
            SectionHeader(headerName = "Activity Badge")
            // All three rows use the same label, so only the size changes from row to row, largest
            // first.
            ActionBadges("CAP", BadgeSize.Large)
            ActionBadges("CAP", BadgeSize.Default)
            ActionBadges("CAP", BadgeSize.Small)
            SectionHeader(headerName = "State Badge")
            StatusBadges()
            SectionHeader(headerName = "Priority Badge")
            // Only the Large size is shown here, although PriorityBadges accepts any size.
            PriorityBadges(BadgeSize.Large)
            SectionHeader(headerName = "Local/Draft Badge")
            LocalDraftBadges(darkTheme)
            SectionHeader(headerName = "Asset Badge")
            AssetBadges(99, darkTheme)

        }
    }

    /**
     * The first row holds six enabled, selected and plain state variants, and the second holds the
     * two disabled ones; size and text are left to ModusActivityBadge's defaults.
     */
    @Composable
    fun StatusBadges() {
        ContainerRow {
            ModusActivityBadge(type = ModusBadgeType.ModusStateBadgeType.ActiveEnabled)
            ModusActivityBadge(type = ModusBadgeType.ModusStateBadgeType.ActiveSelected)
            ModusActivityBadge(type = ModusBadgeType.ModusStateBadgeType.Active)
            ModusActivityBadge(type = ModusBadgeType.ModusStateBadgeType.NeutralEnabled)
            ModusActivityBadge(
                type = ModusBadgeType.ModusStateBadgeType.Neutral
            )
            ModusActivityBadge(type = ModusBadgeType.ModusStateBadgeType.NeutralSelected)
        }
        ContainerRow {
            ModusActivityBadge(
                type = ModusBadgeType.ModusStateBadgeType.ActiveDisabled
            )
            ModusActivityBadge(
                type = ModusBadgeType.ModusStateBadgeType.NeutralDisabled
            )
        }
    }

    /**
     * Draws six coloured activity badges with one shared size and label, so each call produces one
     * row for one size.
     */
    @Composable
    fun ActionBadges(label: String, size: BadgeSize) {
        ContainerRow {
            ModusActivityBadge(size = size, type = ModusBadgeType.ActivityBadgeType.Turquoise, text=label)
            ModusActivityBadge(size = size, type = ModusBadgeType.ActivityBadgeType.Green, text=label)
            ModusActivityBadge(size = size, type = ModusBadgeType.ActivityBadgeType.Purple, text=label)
            ModusActivityBadge(size = size, type = ModusBadgeType.ActivityBadgeType.Blue, text=label)
            ModusActivityBadge(size = size, type = ModusBadgeType.ActivityBadgeType.Orange, text=label)
            ModusActivityBadge(size = size, type = ModusBadgeType.ActivityBadgeType.Pink, text=label)
        }
    }

    /**
     * Each priority badge carries its label inside the type object rather than as a separate text
     * argument.
     */
    @Composable
    fun PriorityBadges(size: BadgeSize) {
        ContainerRow {
            PriorityBadge(
                type = ModusBadgeType.PriorityBadgeType.ErrorBadge("Error"),
                size = size
            )
            PriorityBadge(
                type = ModusBadgeType.PriorityBadgeType.WarningBadge("Warning"),
                size = size
            )
            PriorityBadge(
                type = ModusBadgeType.PriorityBadgeType.SuccessBadge("Success"),
                size = size
            )
            PriorityBadge(
                type = ModusBadgeType.PriorityBadgeType.DefaultBadge("Default"),
                size = size
            )
        }
    }

    /**
     * Each badge's text names its own size, so Small, Default and Large appear side by side for
     * comparison.
     */
    @Composable
    fun LocalDraftBadges(darkTheme: Boolean) {
        ContainerRow {
            LocalDraftBadge(text = "Small", size = BadgeSize.Small, darkTheme = darkTheme)
            LocalDraftBadge(text = "Default", size = BadgeSize.Default, darkTheme = darkTheme)
            LocalDraftBadge(text = "Large", size = BadgeSize.Large, darkTheme = darkTheme)
        }
    }

    /**
     * Draws a Default-type set, then an Error-type set, each in Small, Default and Large order,
     * with the same count and theme flag passed to all six.
     */
    @Composable
    fun AssetBadges(count: Int, darkTheme: Boolean) {
        // One overflow string is shared by all six calls.
        val maxCountString = "99+"
        ContainerRow {
            AssetBadge(
                type = ModusBadgeType.AssetBadgeType.Default,
                size = BadgeSize.AssetBadgeSize.Small,
                count = count,
                maxCountString = maxCountString,
                darkTheme = darkTheme,
            )
            AssetBadge(
                type = ModusBadgeType.AssetBadgeType.Default,
                size = BadgeSize.AssetBadgeSize.Default,
                count = count,
                maxCountString = maxCountString,
                darkTheme = darkTheme,
            )
            AssetBadge(
                type = ModusBadgeType.AssetBadgeType.Default,
                size = BadgeSize.AssetBadgeSize.Large,
                count = count,
                maxCountString = maxCountString,
                darkTheme = darkTheme,
            )

            AssetBadge(
                type = ModusBadgeType.AssetBadgeType.Error,
                size = BadgeSize.AssetBadgeSize.Small,
                count = count,
                maxCountString = maxCountString,
                darkTheme = darkTheme,
            )
            AssetBadge(
                type = ModusBadgeType.AssetBadgeType.Error,
                size = BadgeSize.AssetBadgeSize.Default,
                count = count,
                maxCountString = maxCountString,
                darkTheme = darkTheme,
            )
            AssetBadge(
                type = ModusBadgeType.AssetBadgeType.Error,
                size = BadgeSize.AssetBadgeSize.Large,
                count = count,
                maxCountString = maxCountString,
                darkTheme = darkTheme,
            )
        }
    }

    /**
     * Builds every helper's row with 20 dp of top padding, 8 dp between children and children
     * centred vertically. It starts from a fresh Modifier, so callers cannot add their own.
     */
    @Composable
    private fun ContainerRow(content: @Composable RowScope.() -> Unit) {
        Row(
            modifier = Modifier
                .padding(top = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}
