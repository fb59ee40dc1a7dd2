/*
 * Draws a divider and a row of quick-action buttons from the detail actions of a QuickActions
 * value, ordered by sortOrder. QuickActionsView sets a button limit from the device type, the
 * orientation and whether it sits in a domain item context header. When there are more actions
 * than the limit, it shows one fewer than the limit and adds a More button. Each action name is
 * looked up in actionButtonDetailsMap, and DetailActionButton draws the detail that matches.
 * Clicks report the matched item through onQuickActionItemClicked.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.MaxVisibleActionButton
import com.welvavex.kmp.compose.modus.ModusQuickActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.utils.isLandscape

@Composable
fun QuickActionsView(
    quickActions: QuickActions,
    isDomainItemContextHeader: Boolean = false,
    onQuickActionItemClicked: (item: QuickActionItems) -> Unit,
) {
    // Sorting comes before mapping, so trimming later keeps the entries with the lowest sortOrder.
    // After the map only action names are left, which is why buttons must be found through
    // actionButtonDetailsMap.
    val detailActions = quickActions.detailActions
        .sortedBy { it.sortOrder }
        .map { it.action }

    // With an empty list nothing is drawn, not even the divider.
    if (detailActions.isNotEmpty()) {
        HorizontalDivider(
            modifier = Modifier.background(ModusTheme.colors.outline),
        )
        val isLandscapeMode = isLandscape()
        val deviceType = deviceType()
        val isCompactScreen = deviceType == DeviceType.PHONE
        // Landscape counts as wide on any device, so a phone turned sideways gets the wide layout
        // and the wide limit.
        val isWideOrLandscapeScreen = deviceType == DeviceType.DESKTOP || isLandscapeMode
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp).kmpTestTag("detailActionButtonsBox").let {
                if (isWideOrLandscapeScreen) {
                    // On wide screens the box shrinks to its content and centres the row instead
                    // of spanning the full width.
                    it.wrapContentSize(align = Alignment.Center)
                } else {
                    it
                }
            },
        ) {
            // A context header always uses the wide-screen count, whatever the screen type.
            val maxAllowedButtons =
                if (isDomainItemContextHeader) {
                    MaxVisibleActionButton.DESKTOP_OR_WIDE_SCREEN.itemCount
                } else if (isWideOrLandscapeScreen.not() && isCompactScreen) {
                    // Compact limit applies only when the screen is neither desktop nor landscape.
                    MaxVisibleActionButton.COMPACT_SCREEN.itemCount
                } else {
                    MaxVisibleActionButton.DESKTOP_OR_WIDE_SCREEN.itemCount
                }

            // Determine how many buttons to show based on the maximum allowed
            val actionsToDisplay =
                if (maxAllowedButtons >= detailActions.size) {
                    // Show all buttons
                    detailActions
                } else {
                    // Show only the first 'maxAllowedButtons - 1' buttons to make room for "More"
                    detailActions.take(maxAllowedButtons - 1)
                }
            // This is true exactly when the trimming branch ran. For example, a limit of 4 with 6
            // actions shows the first 3 plus More, so the row still holds 4 buttons.
            val showMoreButton = detailActions.size > actionsToDisplay.size
            // Names with no entry in actionButtonDetailsMap are skipped silently, so the row can
            // hold fewer buttons than actionsToDisplay.
            Row(
                modifier =
                    if (isWideOrLandscapeScreen.not()) {
                        Modifier.fillMaxWidth()
                    } else {
                        Modifier
                    },
                horizontalArrangement =
                    if (isWideOrLandscapeScreen) {
                        // Wide rows are not stretched, so a fixed gap sets their spacing instead
                        // of the available width.
                        Arrangement.spacedBy(120.dp)
                    } else if (actionsToDisplay.size <= 2) {
                        // Two or fewer buttons get equal space around and between them. With more
                        // buttons, the outer ones touch the edges.
                        Arrangement.SpaceEvenly
                    } else {
                        Arrangement.SpaceBetween
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Display the determined number of action buttons
                actionsToDisplay.forEach { actionName ->
                    actionButtonDetailsMap[actionName]?.let { matchedDetail ->
                        DetailActionButton(
                            details = matchedDetail,
                            isCompactScreen = isCompactScreen,
                            onClick = { onQuickActionItemClicked(matchedDetail.item) },
                        )
                    }
                }

                // Display the "More" button if there are more actions
                if (showMoreButton) {
                    // More appears only if the map has an entry under MORE's displayName. Its
                    // click always reports QuickActionItems.MORE rather than the detail's item.
                    actionButtonDetailsMap[QuickActionItems.MORE.displayName]?.let { moreDetail ->
                        DetailActionButton(
                            details = moreDetail,
                            isCompactScreen = isCompactScreen,
                            onClick = { onQuickActionItemClicked(QuickActionItems.MORE) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Passes the detail's text, image and test tag, together with the compact flag, unchanged to
 * ModusQuickActionButton.
 */
@Composable
fun DetailActionButton(
    details: ActionButtonDetail,
    isCompactScreen: Boolean,
    onClick: () -> Unit,
) {
    ModusQuickActionButton(
        text = details.text,
        imageResource = details.imageResource,
        testTag = details.testTag,
        isCompactScreen = isCompactScreen,
        onClick = onClick,
    )
}
