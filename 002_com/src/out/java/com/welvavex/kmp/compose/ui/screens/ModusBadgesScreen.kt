/*
 * Renders a showcase screen of Modus badge composables. Content hands the screen title and back
 * callback to ScreenWrapper and places five groups of badges inside it in a fixed order. Each
 * group function lays out its badges in ContainerRow, a private helper that gives every row the
 * same top padding, spacing and vertical centering. The groups take size, label, count or theme as
 * parameters, so Content picks the demo values and the groups spread them across badge types. The
 * object holds no mutable state, and title and route are compile-time constants.
 */
package com.welvavex.kmp.compose.ui.screens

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
import com.welvavex.kmp.compose.modus.BadgeSize.AssetBadgeSize
import com.welvavex.kmp.compose.modus.LocalDraftBadge
import com.welvavex.kmp.compose.modus.ModusActivityBadge
import com.welvavex.kmp.compose.modus.ModusBadgeType.ActivityBadgeType
import com.welvavex.kmp.compose.modus.ModusBadgeType.AssetBadgeType
import com.welvavex.kmp.compose.modus.ModusBadgeType.PriorityBadgeType
import com.welvavex.kmp.compose.modus.ModusStatusBadge
import com.welvavex.kmp.compose.modus.PriorityBadge
import com.welvavex.kmp.compose.modus.StatusBadgeType

object ModusBadgesScreen {
    /**
     * Also passed to ScreenWrapper as the screen's title, so changing it changes the displayed
     * header text.
     */
    const val title = "Modus Badges"
    const val route = "/modus-badges"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ){
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack,
        ) {
            // The groups are emitted in this order into the ScreenWrapper content lambda. With the
            // values here, every asset badge shows a count of 10 in light theme, and the activity
            // and priority badges use the default size.
            ActionBadges("Action", BadgeSize.Default)
            StatusBadges()
            PriorityBadges(BadgeSize.Default)
            LocalDraftBadges(false)
            AssetBadges(10, false)
        }
    }

    @Composable
    fun ActionBadges(label: String, size: BadgeSize){
        ContainerRow {
            ModusActivityBadge(type = ActivityBadgeType.Turquoise, size = size, label = label)
            ModusActivityBadge(type = ActivityBadgeType.Green, size = size, label = label)
            ModusActivityBadge(type = ActivityBadgeType.Purple, size = size, label = label)
            ModusActivityBadge(type = ActivityBadgeType.Blue, size = size, label = label)
            ModusActivityBadge(type = ActivityBadgeType.Orange, size = size, label = label)
            ModusActivityBadge(type = ActivityBadgeType.Pink, size = size, label = label)
        }
    }

    @Composable
    fun StatusBadges(){
        // Two separate rows are emitted, each with its own 20dp top padding. The first row uses
        // ModusStatusBadge's default icon setting, and the second passes showIcon = false. Each
        // status therefore appears once in each row, in the same column order.
        ContainerRow {
            ModusStatusBadge(type = StatusBadgeType.IN_PROGRESS)
            ModusStatusBadge(type = StatusBadgeType.ERROR)
            ModusStatusBadge(type = StatusBadgeType.WARNING)
            ModusStatusBadge(type = StatusBadgeType.COMPLETED)
            ModusStatusBadge(type = StatusBadgeType.WAITING)
            ModusStatusBadge(type = StatusBadgeType.UNTRACKED)
        }

        ContainerRow {
            ModusStatusBadge(type = StatusBadgeType.IN_PROGRESS, showIcon = false)
            ModusStatusBadge(type = StatusBadgeType.ERROR, showIcon = false)
            ModusStatusBadge(type = StatusBadgeType.WARNING, showIcon = false)
            ModusStatusBadge(type = StatusBadgeType.COMPLETED, showIcon = false)
            ModusStatusBadge(type = StatusBadgeType.WAITING, showIcon = false)
            ModusStatusBadge(type = StatusBadgeType.UNTRACKED, showIcon = false)
        }
    }

    @Composable
    fun PriorityBadges(size: BadgeSize){
        ContainerRow {
            // Each priority type carries its own text, so unlike ActionBadges no shared label is
            // passed in; only the size is shared.
            PriorityBadge(type = PriorityBadgeType.ErrorBadge("Error"), size = size)
            PriorityBadge(type = PriorityBadgeType.WarningBadge("Warning"), size = size)
            PriorityBadge(type = PriorityBadgeType.SuccessBadge("Success"), size = size)
            PriorityBadge(type = PriorityBadgeType.DefaultBadge("Default"), size = size)
        }
    }

    @Composable
    fun LocalDraftBadges(darkTheme: Boolean){
        ContainerRow {
            // The size and the text match, so each badge is labelled with the size it is drawn at.
            // The theme flag is the same for all three badges.
            LocalDraftBadge(size = BadgeSize.Small, text = "Small", isDarkTheme = darkTheme)
            LocalDraftBadge(size = BadgeSize.Default, text = "Default", isDarkTheme = darkTheme)
            LocalDraftBadge(size = BadgeSize.Large, text = "Large", isDarkTheme = darkTheme)
        }
    }

    @Composable
    fun AssetBadges(count: Int, darkTheme: Boolean) {
        // The same string is given to all six asset badges, so the two types and three sizes are
        // compared with identical count settings.
        val maxCountString = "99+"

        ContainerRow {
            // This row holds three sizes of the Default type followed by the same three sizes of
            // the Error type. All six badges sit in one Row, and ContainerRow neither wraps nor
            // scrolls.
            AssetBadge(
                assetType = AssetBadgeType.Default,
                size = AssetBadgeSize.Small,
                assetCount = count,
                maxCountString = maxCountString,
                isDarkTheme = darkTheme
            )
            AssetBadge(
                assetType = AssetBadgeType.Default,
                size = AssetBadgeSize.Default,
                assetCount = count,
                maxCountString = maxCountString,
                isDarkTheme = darkTheme
            )
            AssetBadge(
                assetType = AssetBadgeType.Default,
                size = AssetBadgeSize.Large,
                assetCount = count,
                maxCountString = maxCountString,
                isDarkTheme = darkTheme
            )

            AssetBadge(
                assetType = AssetBadgeType.Error,
                size = AssetBadgeSize.Small,
                assetCount = count,
                maxCountString = maxCountString,
                isDarkTheme = darkTheme
            )
            AssetBadge(
                assetType = AssetBadgeType.Error,
                size = AssetBadgeSize.Default,
                assetCount = count,
                maxCountString = maxCountString,
                isDarkTheme = darkTheme
            )
            AssetBadge(
                assetType = AssetBadgeType.Error,
                size = AssetBadgeSize.Large,
                assetCount = count,
                maxCountString = maxCountString,
                isDarkTheme = darkTheme
            )
        }
    }

    @Composable
    private fun ContainerRow(
        content: @Composable RowScope.() -> Unit
    ){
        // The 20dp top padding separates each row from the one above it. spacedBy(8.dp) puts 8dp
        // only between children, not before the first or after the last. CenterVertically lines up
        // badges of different heights, such as Small and Large, on a shared centre line. The
        // content lambda runs in RowScope, so callers can use Row-scoped modifiers.
        Row(
            modifier = Modifier.padding(top = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}
