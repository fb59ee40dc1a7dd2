/*
 * Builds the desktop main screen: a collapsible navigation rail beside the main navigation host,
 * with a toggle icon laid over the rail's top edge and a dialog host above everything.
 * DesktopMainContent owns the collapsed flag and animates a width from it; the rail receives the
 * flag itself, while the toggle row uses the animated width to keep the icon at the rail's end.
 * Rail items, the plan badge and the upgrade button all navigate through the same
 * mainNavController that MainNavHost displays. DesktopNavigation keeps its own highlighted
 * destination, which it sets before forwarding each selection to the caller.
 */
package com.almefen.flow.ui.features.main

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingState
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.features.setting.pages.defaults.AiEnhancementCard
import com.almefen.flow.ui.foundation.components.custom.GradientButton
import com.almefen.flow.ui.foundation.components.dialog.DialogHost
import com.almefen.flow.ui.foundation.components.dialog.DialogHostState
import com.almefen.flow.ui.foundation.components.navigation.UiNavigationItemModel
import com.almefen.flow.ui.foundation.components.navigation.UiNavigationRail
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.dictionary
import com.almefen.flow.ui.foundation.resources.fiber_smart_record
import com.almefen.flow.ui.foundation.resources.grid_4
import com.almefen.flow.ui.foundation.resources.home
import com.almefen.flow.ui.foundation.resources.nav_dictionary
import com.almefen.flow.ui.foundation.resources.nav_home
import com.almefen.flow.ui.foundation.resources.nav_notes
import com.almefen.flow.ui.foundation.resources.nav_referral
import com.almefen.flow.ui.foundation.resources.nav_settings
import com.almefen.flow.ui.foundation.resources.nav_style
import com.almefen.flow.ui.foundation.resources.notes
import com.almefen.flow.ui.foundation.resources.referral
import com.almefen.flow.ui.foundation.resources.settings
import com.almefen.flow.ui.foundation.resources.star
import com.almefen.flow.ui.foundation.theme.AppTheme
import com.almefen.flow.ui.foundation.theme.LocalExtendedColorScheme
import org.jetbrains.compose.resources.painterResource

/**
 * The AI state is passed apart from its view model, so the card draws the given state while its
 * events go back to the view model.
 */
@Composable
fun DesktopMainContent(
    mainNavController: NavHostController,
    currentPlanName: String?,
    aiProcessingState: AiProcessingState,
    aiProcessingViewModel: AiProcessingViewModel,
    settingsViewModel: SettingsViewModel,
    dialogHostState: DialogHostState
) {
    // Held with remember, so it survives recomposition but starts expanded again whenever this
    // composable re-enters composition.
    var isCollapsed by remember { mutableStateOf(value = false) }
    // Moves between 220.dp when expanded and 100.dp when collapsed over 300 ms; only the toggle
    // row uses this value, since the rail is given isCollapsed rather than a width.
    val toggleWidth: Dp by animateDpAsState(
        targetValue = if (isCollapsed) 100.dp else 220.dp,
        animationSpec = tween(
            durationMillis = 300,
            easing = LinearOutSlowInEasing
        )
    )

    Surface {
        // Later children of a Box draw on top and default to the top-start corner, so the toggle
        // row overlays the rail's header area.
        Box {
            Row(
                modifier = Modifier.fillMaxSize()
            ) {
                // Destinations are passed to navigate as route objects, so each item's destination
                // value is also what the nav graph must accept.
                DesktopNavigation(
                    onItemSelected = { destination -> mainNavController.navigate(route = destination) },
                    isCollapsed = isCollapsed,
                    headerContent = { isExpanded ->
                        NavigationHeader(
                            plan = currentPlanName,
                            isExpanded = isExpanded,
                            onPlanClick = {
                                mainNavController.navigate(Destination.Main.Subscription())
                            }
                        )
                    },
                    bottomContent = {
                        Column(
                            modifier = Modifier.padding(16.dp).fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // Keying remember on the view model keeps one bound function reference
                            // for as long as the same view model instance is passed in.
                            AiEnhancementCard(
                                state = aiProcessingState,
                                onEvent = remember(aiProcessingViewModel) {
                                    aiProcessingViewModel::onEvent
                                }
                            )
                            PlatformSideContent()
                            // Goes to the plans screen, while the header's plan badge goes to the
                            // subscription screen.
                            UpgradePrompt(
                                onClick = { mainNavController.navigate(route = Destination.Main.PlansAndBilling) }
                            )
                        }
                    }
                )

                // Shares the controller the rail navigates with, so selecting an item changes what
                // this host shows.
                MainNavHost(
                    mainNavController = mainNavController,
                    settingsViewModel = settingsViewModel,
                    aiProcessingViewModel = aiProcessingViewModel
                )
            }

            // Collapse toggle, aligned to the end of the animated rail width
            Row(
                modifier = Modifier.width(toggleWidth),
                horizontalArrangement = Arrangement.End
            ) {
                Icon(
                    modifier = Modifier.clip(CircleShape).clickable {
                        // Flipping the flag drives both the rail's collapse and the animated width
                        // that positions this icon.
                        isCollapsed = !isCollapsed
                    }.padding(6.dp).size(16.dp),
                    painter = painterResource(Res.drawable.grid_4),
                    contentDescription = "Menu",
                )
            }
        }
        // Surface lays its content out in a box, so this host, placed after the main Box, draws
        // above both the rail and the content.
        DialogHost(dialogHostState)
    }
}

/**
 * Wraps the shared navigation rail with a fixed item list and local selection tracking.
 */
@Composable
private fun DesktopNavigation(
    modifier: Modifier = Modifier,
    onItemSelected: (Destination) -> Unit,
    isCollapsed: Boolean = false,
    headerContent: @Composable (isExpanded: Boolean) -> Unit,
    bottomContent: @Composable () -> Unit
) {
    // Starts at Home and changes only when an item in this rail is picked, not when navigation
    // happens from the badge, the upgrade button or elsewhere.
    var currentDestination: Destination by remember { mutableStateOf(value = Destination.Main.Home) }
    // Rebuilt on each recomposition; list order is the order shown in the rail, and only the notes
    // item is flagged with hasUpdate = true.
    val items: List<UiNavigationItemModel<Destination>> = listOf(
        UiNavigationItemModel(
            label = Res.string.nav_home,
            iconActive = Res.drawable.home,
            iconInactive = Res.drawable.home,
            destination = Destination.Main.Home
        ),
        UiNavigationItemModel(
            label = Res.string.nav_dictionary,
            iconActive = Res.drawable.dictionary,
            iconInactive = Res.drawable.dictionary,
            destination = Destination.Main.Dictionary,
            hasUpdate = false
        ),
        UiNavigationItemModel(
            hasUpdate = true,
            label = Res.string.nav_notes,
            iconActive = Res.drawable.notes,
            iconInactive = Res.drawable.notes,
            destination = Destination.Main.Notes.quick()
        ),
        UiNavigationItemModel(
            label = Res.string.nav_settings,
            iconActive = Res.drawable.settings,
            iconInactive = Res.drawable.settings,
            destination = Destination.Main.Settings
        ),
        UiNavigationItemModel(
            label = Res.string.nav_style,
            iconActive = Res.drawable.star,
            iconInactive = Res.drawable.star,
            destination = Destination.Main.Style
        ),
        UiNavigationItemModel(
            label = Res.string.nav_referral,
            iconActive = Res.drawable.referral,
            iconInactive = Res.drawable.referral,
            destination = Destination.Main.Referral
        )
    )
    UiNavigationRail(
        modifier = modifier,
        isCollapsed = isCollapsed,
        currentDestination = currentDestination,
        onItemSelected = remember(onItemSelected) {
            { destination: Destination ->
                currentDestination = destination
                // The highlight is updated first, then the caller's callback performs the
                // navigation; the wrapper is re-created only when a different onItemSelected
                // instance arrives.
                onItemSelected(destination)
            }
        },
        items = items,
        headerContent = headerContent,
        bottomContent = bottomContent
    )
}

/**
 * Shows the logo and, when expanded, a title and a clickable plan badge outlined and filled with
 * the same gradient.
 */
@Composable
private fun NavigationHeader(
    plan: String?,
    isExpanded: Boolean,
    onPlanClick: () -> Unit = {}
) {
    // Both gradient colors come from the extended color scheme provided through the composition
    // local, so they follow the active theme.
    val gradientColors = listOf(
        LocalExtendedColorScheme.current.primaryVariant,
        LocalExtendedColorScheme.current.secondaryVariant
    )
    // Without explicit start and end offsets the gradient runs from the top-left to the
    // bottom-right of whatever area it is drawn in, so the border and the text each get their own
    // diagonal.
    val gradientBrush = Brush.linearGradient(
        colors = gradientColors
    )

    Row(
        modifier = Modifier.fillMaxWidth().padding(
            start = 8.dp,
            end = 8.dp,
            top = 16.dp,
            bottom = 8.dp
        ),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            modifier = Modifier.size(32.dp).padding(start = 8.dp).graphicsLayer(alpha = 0.99f),
            painter = painterResource(Res.drawable.fiber_smart_record),
            contentDescription = "Logo",
            tint = AppTheme.colorScheme.onSurface
        )
        // When the rail is collapsed only the logo is drawn; isExpanded is supplied by the rail
        // when it invokes headerContent.
        if (isExpanded) {
            Text(
                modifier = Modifier.padding(bottom = 4.dp),
                text = "oravo",
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.SemiBold
                ),
                color = AppTheme.colorScheme.onSurface
            )
            // Modifier order matters here: the border is drawn outermost, the click ripple fills
            // the area inside it, and the padding then insets the text within both.
            Text(
                modifier = Modifier.border(
                    width = 1.dp,
                    brush = gradientBrush,
                    shape = RoundedCornerShape(6.dp)
                )
                    .clickable { onPlanClick() }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                text = plan ?: "Free",
                style = MaterialTheme.typography.bodySmall.copy(
                    brush = gradientBrush,
                    fontWeight = FontWeight.Medium
                )
            )
        }
    }
}

/**
 * Full-width gradient button placed at the bottom of the rail's bottom section.
 */
@Composable
private fun UpgradePrompt(onClick: () -> Unit) {
    GradientButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
    ) {
        // White is hard-coded instead of taken from the theme, so the label keeps the same color
        // on light and dark themes.
        Text(
            text = "Upgrade Plan",
            color = Color.White,
            style = MaterialTheme.typography.titleSmall.copy(
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}
