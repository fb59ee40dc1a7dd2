/*
 * Draws navigation for a destination type T in two forms: a desktop side rail and a mobile bottom
 * bar, both fed the same list of UiNavigationItemModel. In each form an item is selected when its
 * destination equals the current one, and a tap hands that item's destination to the caller. The
 * caller owns the current destination and must pass the new one back for the highlight to move.
 * Only the expanded rail shows labels next to the icons, the update dot and the bottom content.
 */
package com.almefen.flow.ui.foundation.components.navigation

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/** One entry of the side rail or the bottom bar; [hasUpdate] adds a dot beside the label. */
data class UiNavigationItemModel<out T>(
    val label: StringResource,
    val iconActive: DrawableResource,
    val iconInactive: DrawableResource,
    val destination: T,
    val hasUpdate: Boolean = false,
)

/**
 * The desktop side rail: header, the items, then the bottom content; 100 dp wide collapsed, 220 dp
 * open. It scrolls when the window is too short for it, so the bottom content stays reachable.
 */
@Composable
fun <T> UiNavigationRail(
    modifier: Modifier = Modifier,
    isCollapsed: Boolean,
    currentDestination: T,
    onItemSelected: (T) -> Unit,
    items: List<UiNavigationItemModel<T>>,
    headerContent: @Composable (isExpanded: Boolean) -> Unit,
    bottomContent: @Composable () -> Unit,
) {
    /**
     * The width animates from 100 to 220 dp, or back, over 300 ms whenever isCollapsed changes.
     */
    val width by animateDpAsState(
        targetValue = if (isCollapsed) 100.dp else 220.dp,
        animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing),
    )
    Column(modifier = modifier.width(width).fillMaxHeight().background(AppTheme.colorScheme.surface).verticalScroll(rememberScrollState())) {
        // The header is told the rail is expanded exactly when it isn't collapsed.
        headerContent(!isCollapsed)
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Selection uses equals on destination: if several items share the current destination
            // they are all highlighted, and if none match, none are.
            items.forEach { item ->
                RailItem(item, selected = item.destination == currentDestination, expanded = !isCollapsed) {
                    onItemSelected(item.destination)
                }
            }
        }
        Spacer(Modifier.weight(1f))
        // The bottom content is dropped entirely while the rail is collapsed.
        if (!isCollapsed) bottomContent()
    }
}

@Composable
private fun <T> RailItem(item: UiNavigationItemModel<T>, selected: Boolean, expanded: Boolean, onClick: () -> Unit) {
    // The label text also serves as the icon's content description, so a collapsed rail with no
    // visible text still names each item.
    val label = stringResource(item.label)
    // The selected item is drawn in primaryVariant, and the others in onSurface at 70% alpha; the
    // icon and the text share this tint.
    val tint = if (selected) AppTheme.extendedColorScheme.primaryVariant else AppTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) AppTheme.extendedColorScheme.primaryVariant.copy(alpha = 0.12f) else AppTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = if (expanded) Arrangement.spacedBy(12.dp) else Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(if (selected) item.iconActive else item.iconInactive),
            contentDescription = label,
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
        if (expanded) {
            Text(text = label, color = tint, style = AppTheme.typography.bodyMedium)
            // The update dot follows the label, so a collapsed rail shows no dot even when
            // hasUpdate is true.
            if (item.hasUpdate) {
                Box(Modifier.size(6.dp).clip(CircleShape).background(AppTheme.extendedColorScheme.secondaryVariant))
            }
        }
    }
}

/**
 * The mobile form of the same items. Selection is decided as in the rail, and hasUpdate is not
 * shown here.
 */
@Composable
fun <T> UiBottomNavigation(
    destination: T,
    onDestinationSelected: (T) -> Unit,
    items: List<UiNavigationItemModel<T>>,
) {
    NavigationBar(containerColor = AppTheme.colorScheme.surface) {
        items.forEach { item ->
            val selected = item.destination == destination
            NavigationBarItem(
                selected = selected,
                onClick = { onDestinationSelected(item.destination) },
                icon = {
                    Icon(painterResource(if (selected) item.iconActive else item.iconInactive), contentDescription = null)
                },
                label = { Text(stringResource(item.label)) },
            )
        }
    }
}
