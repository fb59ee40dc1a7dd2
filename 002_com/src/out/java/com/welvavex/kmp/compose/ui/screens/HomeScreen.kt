/*
 * Shows a home screen with five sprint tabs and an Exit entry, and picks the navigation layout
 * from the window's width class: a bottom bar, a side rail or a permanent drawer. Five saveable
 * Boolean flags hold the current tab. Each click handler clears all five flags and then sets one,
 * so exactly one stays true. SelectedTabView reads the flags and shows the matching sprint screen,
 * passing onNavigate down to it. The Exit entry only calls onBack and never changes the flags.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.PermanentDrawerSheet
import androidx.compose.material3.PermanentNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * Keeps the route and title strings next to the screen's composables; Content is the only public
 * composable, and every other function here is a private helper it calls.
 */
object HomeScreen {
    const val route = "/home"
    const val title = "Home"

    /**
     * The opt-ins cover calculateWindowSizeClass and the Material 3 navigation components. The
     * caller's modifier goes on the outer container of whichever layout is chosen: with
     * fillMaxSize on compact screens, unchanged on medium ones and with fillMaxHeight on expanded
     * ones.
     */
    @OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onNavigate: (String) -> Unit = {},
        onBack: () -> Unit = {},
    ) {
        // rememberSaveable keeps the selected tab when the screen is recreated.
        var sprint1TabSelected by rememberSaveable { mutableStateOf(true) }
        // Sprint 1 starts selected and the other four start cleared, so the first composition
        // shows Sprint 1 and one flag is true from the start.
        var sprint2TabSelected by rememberSaveable { mutableStateOf(false) }
        var sprint3TabSelected by rememberSaveable { mutableStateOf(false) }
        var sprint4TabSelected by rememberSaveable { mutableStateOf(false) }
        var sprint5TabSelected by rememberSaveable { mutableStateOf(false) }

        // Clears every flag. Each tab handler calls this before setting its own flag. Without it,
        // two flags could be true at once. SelectedTabView would then show only the lower-numbered
        // sprint, for example Sprint 1 when flags 1 and 3 are both set, while both tabs would look
        // selected.
        val resetTabs = {
            sprint1TabSelected =  false
            sprint2TabSelected =  false
            sprint3TabSelected =  false
            sprint4TabSelected =  false
            sprint5TabSelected =  false
        }
        // Hands control back through onBack and leaves the tab flags alone, so the previous tab is
        // still selected if the screen is shown again.
        val clickExit: () -> Unit = {
            onBack()
        }
        // All five sprint handlers follow the same order, reset and then set, so clicking the tab
        // that is already selected leaves its flag true and changes nothing on screen.
        val clickSprint1: () -> Unit = {
            resetTabs()
            sprint1TabSelected = true
        }
        val clickSprint2: () -> Unit = {
            resetTabs()
            sprint2TabSelected = true
        }
        val clickSprint3: () -> Unit = {
            resetTabs()
            sprint3TabSelected = true
        }
        val clickSprint4: () -> Unit = {
            resetTabs()
            sprint4TabSelected = true
        }
        val clickSprint5: () -> Unit = {
            resetTabs()
            sprint5TabSelected = true
        }

        // The width class is recomputed on recomposition, so resizing the window can switch
        // between the three layouts while the saveable flags keep the selected tab.
        val windowSizeClass = calculateWindowSizeClass()
        // WindowWidthSizeClass is not an enum, so this when needs a closing else branch. That
        // branch draws nothing for any width class other than the three handled here.
        when (windowSizeClass.widthSizeClass) {
            // Compact widths place the content above a bottom navigation bar inside a full-size
            // column.
            WindowWidthSizeClass.Compact -> {
                Column(
                    modifier = modifier.fillMaxSize()
                ) {
                    // weight(1f) gives the content all the height the bar does not use, so the bar
                    // stays at the bottom however tall the sprint content is.
                    Box(
                        modifier = Modifier.weight(1f)
                    ) {
                        SelectedTabView(
                            onNavigate = onNavigate,
                            sprint1TabSelected = sprint1TabSelected,
                            sprint2TabSelected = sprint2TabSelected,
                            sprint3TabSelected = sprint3TabSelected,
                            sprint4TabSelected = sprint4TabSelected,
                            sprint5TabSelected = sprint5TabSelected,
                        )
                    }
                    // The bar holds the five sprint items followed by Exit, the same order used by
                    // the rail and the drawer below.
                    NavigationBar {
                        NavigationBarItem(
                            selected = sprint1TabSelected,
                            onClick = clickSprint1,
                            icon = { Sprint1TabIcon() },
                            label = { Sprint1TabLabel() },
                        )
                        NavigationBarItem(
                            selected = sprint2TabSelected,
                            onClick = clickSprint2,
                            icon = { Sprint2TabIcon() },
                            label = { Sprint2TabLabel() },
                        )
                        NavigationBarItem(
                            selected = sprint3TabSelected,
                            onClick = clickSprint3,
                            icon = { Sprint3TabIcon() },
                            label = { Sprint3TabLabel() },
                        )
                        NavigationBarItem(
                            selected = sprint4TabSelected,
                            onClick = clickSprint4,
                            icon = { Sprint4TabIcon() },
                            label = { Sprint4TabLabel() },
                        )
                        NavigationBarItem(
                            selected = sprint5TabSelected,
                            onClick = clickSprint5,
                            icon = { Sprint5TabIcon() },
                            label = { Sprint5TabLabel() },
                        )
                        // selected is fixed at false, so the Exit item is never highlighted;
                        // clicking it only calls onBack through clickExit.
                        NavigationBarItem(
                            selected = false,
                            onClick = clickExit,
                            icon = { ExitTabIcon() },
                            label = { ExitTabLabel() },
                        )
                    }
                }
            }
            // Medium widths put a navigation rail on the left and the content on the right in one
            // row.
            WindowWidthSizeClass.Medium -> {
                Row(
                    modifier = modifier,
                ) {
                    // fillMaxHeight makes the rail run the full height of the row instead of
                    // shrinking to fit its six items.
                    NavigationRail(
                        modifier = Modifier.fillMaxHeight()
                    ) {
                        NavigationRailItem(
                            selected = sprint1TabSelected,
                            onClick = clickSprint1,
                            icon = { Sprint1TabIcon() },
                            label = { Sprint1TabLabel() },
                        )
                        NavigationRailItem(
                            selected = sprint2TabSelected,
                            onClick = clickSprint2,
                            icon = { Sprint2TabIcon() },
                            label = { Sprint2TabLabel() },
                        )
                        NavigationRailItem(
                            selected = sprint3TabSelected,
                            onClick = clickSprint3,
                            icon = { Sprint3TabIcon() },
                            label = { Sprint3TabLabel() },
                        )
                        NavigationRailItem(
                            selected = sprint4TabSelected,
                            onClick = clickSprint4,
                            icon = { Sprint4TabIcon() },
                            label = { Sprint4TabLabel() },
                        )
                        NavigationRailItem(
                            selected = sprint5TabSelected,
                            onClick = clickSprint5,
                            icon = { Sprint5TabIcon() },
                            label = { Sprint5TabLabel() },
                        )
                        NavigationRailItem(
                            selected = false,
                            onClick = clickExit,
                            icon = { ExitTabIcon() },
                            label = { ExitTabLabel() },
                        )
                    }
                    // weight(1f) here gives the content the width left over after the rail.
                    Box(
                        modifier = Modifier.weight(1f)
                    ) {
                        SelectedTabView(
                            onNavigate = onNavigate,
                            sprint1TabSelected = sprint1TabSelected,
                            sprint2TabSelected = sprint2TabSelected,
                            sprint3TabSelected = sprint3TabSelected,
                            sprint4TabSelected = sprint4TabSelected,
                            sprint5TabSelected = sprint5TabSelected,
                        )
                    }
                }
            }
            // Expanded widths show a drawer that stays open beside the content, and the drawer
            // component places the content itself, so no weighted Box is needed.
            WindowWidthSizeClass.Expanded -> {
                PermanentNavigationDrawer(
                    drawerContent = {
                        PermanentDrawerSheet {
                            NavigationDrawerItem(
                                label = { Sprint1TabLabel() },
                                selected = sprint1TabSelected,
                                onClick = clickSprint1,
                                icon = { Sprint1TabIcon() },
                            )
                            NavigationDrawerItem(
                                label = { Sprint2TabLabel() },
                                selected = sprint2TabSelected,
                                onClick = clickSprint2,
                                icon = { Sprint2TabIcon() },
                            )
                            NavigationDrawerItem(
                                label = { Sprint3TabLabel() },
                                selected = sprint3TabSelected,
                                onClick = clickSprint3,
                                icon = { Sprint3TabIcon() },
                            )
                            NavigationDrawerItem(
                                label = { Sprint4TabLabel() },
                                selected = sprint4TabSelected,
                                onClick = clickSprint4,
                                icon = { Sprint4TabIcon() },
                            )
                            NavigationDrawerItem(
                                label = { Sprint5TabLabel() },
                                selected = sprint5TabSelected,
                                onClick = clickSprint5,
                                icon = { Sprint5TabIcon() },
                            )
                            // Exit comes last in the drawer as well and, like the other Exit
                            // items, is never shown as selected.
                            NavigationDrawerItem(
                                label = { ExitTabLabel() },
                                selected = false,
                                onClick = clickExit,
                                icon = { ExitTabIcon() },
                            )
                        }
                    },
                    modifier = modifier.fillMaxHeight(),
                ) {
                    // The drawer's content slot receives the same flags and onNavigate as the
                    // other two layouts, so switching layouts keeps the same sprint on screen.
                    SelectedTabView(
                        onNavigate = onNavigate,
                        sprint1TabSelected = sprint1TabSelected,
                        sprint2TabSelected = sprint2TabSelected,
                        sprint3TabSelected = sprint3TabSelected,
                        sprint4TabSelected = sprint4TabSelected,
                        sprint5TabSelected = sprint5TabSelected,
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Checks the flags in order from 1 to 5 and draws the first sprint whose flag is true. If
     * every flag is false, nothing is drawn. Each sprint screen gets the caller's onNavigate
     * unchanged.
     */
    @Composable
    private fun SelectedTabView(
        onNavigate: (String) -> Unit,
        sprint1TabSelected: Boolean,
        sprint2TabSelected: Boolean,
        sprint3TabSelected: Boolean,
        sprint4TabSelected: Boolean,
        sprint5TabSelected: Boolean,
    ) {
        when {
            sprint1TabSelected -> {
                Sprint1Screen.Content(onNavigate = onNavigate)
            }
            sprint2TabSelected -> {
                Sprint2Screen.Content(onNavigate = onNavigate)
            }
            sprint3TabSelected -> {
                Sprint3Screen.Content(onNavigate = onNavigate)
            }
            sprint4TabSelected -> {
                Sprint4Screen.Content(onNavigate = onNavigate)
            }
            sprint5TabSelected -> {
                Sprint5Screen.Content(onNavigate = onNavigate)
            }
            else -> {
                /* This branch should never be met */
            }
        }
    }

    /**
     * Sprints 1 to 4 all use the Person icon; each tab is told apart only by its label and content
     * description.
     */
    @Composable
    private fun Sprint1TabIcon() {
        // The content description matches the label text, so screen readers announce the same name
        // that is shown.
        Icon(Icons.Default.Person, contentDescription = "Sprint 1")
    }

    @Composable
    private fun Sprint1TabLabel(){
        Text("Sprint 1")
    }

    @Composable
    private fun Sprint2TabIcon() {
        Icon(Icons.Default.Person, contentDescription = "Sprint 2")
    }

    @Composable
    private fun Sprint2TabLabel(){
        Text("Sprint 2")
    }

    @Composable
    private fun Sprint3TabIcon() {
        Icon(Icons.Default.Person, contentDescription = "Sprint 3")
    }

    @Composable
    private fun Sprint3TabLabel(){
        Text("Sprint 3")
    }

    @Composable
    private fun Sprint4TabIcon() {
        Icon(Icons.Default.Person, contentDescription = "Sprint 4")
    }

    @Composable
    private fun Sprint4TabLabel(){
        Text("Sprint 4")
    }

    /**
     * Sprint 5 is the only tab with a different icon, the List icon.
     */
    @Composable
    private fun Sprint5TabIcon() {
        Icon(Icons.Default.List, contentDescription = "Sprint 5")
    }

    @Composable
    private fun Sprint5TabLabel(){
        Text("Sprint 5")
    }

    /**
     * This icon and the label below are shared by the Exit entry in all three layouts.
     */
    @Composable
    private fun ExitTabIcon() {
        Icon(Icons.Default.ExitToApp, contentDescription = "Exit")
    }

    @Composable
    private fun ExitTabLabel(){
        Text("Exit")
    }
}
