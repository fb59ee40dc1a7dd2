/*
 * Builds a home screen that switches among five sprint tabs plus an Exit entry, picking its
 * navigation chrome from the window's width class. Content keeps five saveable flags, one per tab.
 * Every tab click clears all five and then sets its own, so after the first composition exactly
 * one flag is true. The same click handlers and flags feed a bottom bar, a side rail or a
 * permanent drawer, depending on the width class. SelectedTabView maps the true flag to the
 * matching sprint screen and passes onNavigate through, while Exit only calls onBack.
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * Stateless holder for the home destination: public constants plus composables that keep no state
 * outside the Content call.
 */
public object HomeScreen {
    /**
     * Compile-time constant, so it is inlined wherever it is read.
     */
    public const val route: String = "/home"
    public const val title: String = "Home"

    /**
     * The opt-in is required because calculateWindowSizeClass belongs to the experimental Material
     * 3 window-size-class API. onNavigate is handed unchanged to whichever sprint screen is
     * showing, onBack runs only from the Exit item, and modifier is applied to the outermost
     * layout of the active branch. Both callbacks default to no-ops.
     */
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    public fun Content(
        modifier: Modifier = Modifier,
        onNavigate: (String) -> Unit = {},
        onBack: () -> Unit = {}
    ) {
        // The width class picks exactly one of three layouts below: Compact gives a bottom bar,
        // Medium gives a rail at the start edge, and Expanded gives a permanent drawer.
        val windowSizeClass = calculateWindowSizeClass()
        // rememberSaveable lets the selection survive recomposition and saved-state restoration,
        // so a resize that moves the window into another width class keeps the same tab. Sprint 1
        // starts selected and the other four start false.
        var sprint1TabSelected by rememberSaveable { mutableStateOf(true) }
        var sprint2TabSelected by rememberSaveable { mutableStateOf(false) }
        var sprint3TabSelected by rememberSaveable { mutableStateOf(false) }
        var sprint4TabSelected by rememberSaveable { mutableStateOf(false) }
        var sprint5TabSelected by rememberSaveable { mutableStateOf(false) }
        // Clears every flag. Callers must run this before setting their own flag; setting first
        // and clearing afterwards would leave no tab selected, and SelectedTabView would then draw
        // an empty content area.
        val resetTabs = {
            sprint1TabSelected = false
            sprint2TabSelected = false
            sprint3TabSelected = false
            sprint4TabSelected = false
            sprint5TabSelected = false
        }
        // Keyed on onBack, so the wrapper keeps one identity across recompositions and is rebuilt
        // only when a different onBack is passed in.
        val clickExit = remember(onBack) { { onBack() } }
        // Example: with sprint 3 selected, tapping Sprint 1 sets all five flags to false and then
        // sprint 1 to true. The next recomposition highlights only that item and shows
        // Sprint1Screen.
        val clickSprint1 = {
            resetTabs()
            sprint1TabSelected = true
        }
        val clickSprint2 = {
            resetTabs()
            sprint2TabSelected = true
        }
        val clickSprint3 = {
            resetTabs()
            sprint3TabSelected = true
        }
        val clickSprint4 = {
            resetTabs()
            sprint4TabSelected = true
        }
        val clickSprint5 = {
            resetTabs()
            sprint5TabSelected = true
        }
        // Narrow windows: content on top and a bottom bar below.
        if (windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact) {
            Column(modifier = modifier.fillMaxSize()) {
                // weight(1f) gives the content whatever height is left after the NavigationBar
                // measures, which keeps the bar pinned to the bottom.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    SelectedTabView(
                        onNavigate,
                        sprint1TabSelected,
                        sprint2TabSelected,
                        sprint3TabSelected,
                        sprint4TabSelected,
                        sprint5TabSelected
                    )
                }
                // Item order here matches the rail and the drawer, so switching layouts keeps the
                // tabs in the same positions.
                NavigationBar {
                    NavigationBarItem(
                        selected = sprint1TabSelected,
                        onClick = clickSprint1,
                        icon = { Sprint1TabIcon() },
                        label = { Sprint1TabLabel() }
                    )
                    NavigationBarItem(
                        selected = sprint2TabSelected,
                        onClick = clickSprint2,
                        icon = { Sprint2TabIcon() },
                        label = { Sprint2TabLabel() }
                    )
                    NavigationBarItem(
                        selected = sprint3TabSelected,
                        onClick = clickSprint3,
                        icon = { Sprint3TabIcon() },
                        label = { Sprint3TabLabel() }
                    )
                    NavigationBarItem(
                        selected = sprint4TabSelected,
                        onClick = clickSprint4,
                        icon = { Sprint4TabIcon() },
                        label = { Sprint4TabLabel() }
                    )
                    NavigationBarItem(
                        selected = sprint5TabSelected,
                        onClick = clickSprint5,
                        icon = { Sprint5TabIcon() },
                        label = { Sprint5TabLabel() }
                    )
                    // Exit is never marked selected, so it never takes the highlight from a sprint
                    // tab. Tapping it leaves the flags unchanged and only calls onBack.
                    NavigationBarItem(
                        selected = false,
                        onClick = clickExit,
                        icon = { ExitTabIcon() },
                        label = { ExitTabLabel() }
                    )
                }
            }
        } else if (windowSizeClass.widthSizeClass == WindowWidthSizeClass.Medium) {
            // Medium windows: a vertical rail first, then the content to its right in a Row.
            Row(modifier = modifier) {
                // fillMaxHeight stretches the rail down the full height of the Row.
                NavigationRail(modifier = Modifier.fillMaxHeight()) {
                    NavigationRailItem(
                        selected = sprint1TabSelected,
                        onClick = clickSprint1,
                        icon = { Sprint1TabIcon() },
                        label = { Sprint1TabLabel() }
                    )
                    NavigationRailItem(
                        selected = sprint2TabSelected,
                        onClick = clickSprint2,
                        icon = { Sprint2TabIcon() },
                        label = { Sprint2TabLabel() }
                    )
                    NavigationRailItem(
                        selected = sprint3TabSelected,
                        onClick = clickSprint3,
                        icon = { Sprint3TabIcon() },
                        label = { Sprint3TabLabel() }
                    )
                    NavigationRailItem(
                        selected = sprint4TabSelected,
                        onClick = clickSprint4,
                        icon = { Sprint4TabIcon() },
                        label = { Sprint4TabLabel() }
                    )
                    NavigationRailItem(
                        selected = sprint5TabSelected,
                        onClick = clickSprint5,
                        icon = { Sprint5TabIcon() },
                        label = { Sprint5TabLabel() }
                    )
                    // Same Exit behaviour as in the bottom bar: never selected, and it only
                    // forwards to onBack.
                    NavigationRailItem(
                        selected = false,
                        onClick = clickExit,
                        icon = { ExitTabIcon() },
                        label = { ExitTabLabel() }
                    )
                }
                // weight(1f) hands the content all the width left after the rail.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    SelectedTabView(
                        onNavigate,
                        sprint1TabSelected,
                        sprint2TabSelected,
                        sprint3TabSelected,
                        sprint4TabSelected,
                        sprint5TabSelected
                    )
                }
            }
        } else if (windowSizeClass.widthSizeClass == WindowWidthSizeClass.Expanded) {
            // Expanded windows: the drawer is always open beside the content, and it takes the
            // caller's modifier with full height.
            PermanentNavigationDrawer(
                modifier = modifier.fillMaxHeight(),
                drawerContent = {
                    PermanentDrawerSheet {
                        // A Column stacks the drawer items top to bottom in the same order as the
                        // bar and the rail.
                        Column {
                            NavigationDrawerItem(
                                label = { Sprint1TabLabel() },
                                selected = sprint1TabSelected,
                                icon = { Sprint1TabIcon() },
                                onClick = clickSprint1
                            )
                            NavigationDrawerItem(
                                label = { Sprint2TabLabel() },
                                selected = sprint2TabSelected,
                                icon = { Sprint2TabIcon() },
                                onClick = clickSprint2
                            )
                            NavigationDrawerItem(
                                label = { Sprint3TabLabel() },
                                selected = sprint3TabSelected,
                                icon = { Sprint3TabIcon() },
                                onClick = clickSprint3
                            )
                            NavigationDrawerItem(
                                label = { Sprint4TabLabel() },
                                selected = sprint4TabSelected,
                                icon = { Sprint4TabIcon() },
                                onClick = clickSprint4
                            )
                            NavigationDrawerItem(
                                label = { Sprint5TabLabel() },
                                selected = sprint5TabSelected,
                                icon = { Sprint5TabIcon() },
                                onClick = clickSprint5
                            )
                            // Same Exit item as in the other layouts, with a fixed selected =
                            // false.
                            NavigationDrawerItem(
                                label = { ExitTabLabel() },
                                selected = false,
                                icon = { ExitTabIcon() },
                                onClick = clickExit
                            )
                        }
                    }
                },
                content = {
                    SelectedTabView(
                        onNavigate,
                        sprint1TabSelected,
                        sprint2TabSelected,
                        sprint3TabSelected,
                        sprint4TabSelected,
                        sprint5TabSelected
                    )
                }
            )
        }
    }

    /**
     * Tests the flags in order from 1 to 5 and composes only the first screen whose flag is true.
     * If every flag is false, nothing is drawn. Because Content keeps exactly one flag true, the
     * order only matters if that rule is broken.
     */
    @Composable
    private fun SelectedTabView(onNavigate: (String) -> Unit, sprint1TabSelected: Boolean, sprint2TabSelected: Boolean, sprint3TabSelected: Boolean, sprint4TabSelected: Boolean, sprint5TabSelected: Boolean) {
        if (sprint1TabSelected) {
            Sprint1Screen.Content(onNavigate)
        } else if (sprint2TabSelected) {
            Sprint2Screen.Content(onNavigate)
        } else if (sprint3TabSelected) {
            Sprint3Screen.Content(onNavigate)
        } else if (sprint4TabSelected) {
            Sprint4Screen.Content(onNavigate)
        } else if (sprint5TabSelected) {
            Sprint5Screen.Content(onNavigate)
        }
    }

    /**
     * Sprints 1 through 4 all use the Person icon. Each contentDescription repeats the label text
     * so screen readers announce the same name.
     */
    @Composable
    fun Sprint1TabIcon() {
        Icon(imageVector = Icons.Default.Person, contentDescription = "Sprint 1")
    }

    /**
     * Plain label text shown under or beside the icon, depending on the layout.
     */
    @Composable
    fun Sprint1TabLabel() {
        Text("Sprint 1")
    }

    @Composable
    fun Sprint2TabIcon() {
        Icon(imageVector = Icons.Default.Person, contentDescription = "Sprint 2")
    }

    @Composable
    fun Sprint2TabLabel() {
        Text("Sprint 2")
    }

    @Composable
    fun Sprint3TabIcon() {
        Icon(imageVector = Icons.Default.Person, contentDescription = "Sprint 3")
    }

    @Composable
    fun Sprint3TabLabel() {
        Text("Sprint 3")
    }

    @Composable
    fun Sprint4TabIcon() {
        Icon(imageVector = Icons.Default.Person, contentDescription = "Sprint 4")
    }

    @Composable
    fun Sprint4TabLabel() {
        Text("Sprint 4")
    }

    /**
     * Sprint 5 is the only sprint tab that uses the List icon instead of Person.
     */
    @Composable
    fun Sprint5TabIcon() {
        Icon(imageVector = Icons.Default.List, contentDescription = "Sprint 5")
    }

    @Composable
    fun Sprint5TabLabel() {
        Text("Sprint 5")
    }

    /**
     * Icon for the Exit entry, shared by all three layouts.
     */
    @Composable
    fun ExitTabIcon() {
        Icon(imageVector = Icons.Default.ExitToApp, contentDescription = "Exit")
    }

    /**
     * Label for the Exit entry, shared by all three layouts.
     */
    @Composable
    fun ExitTabLabel() {
        Text("Exit")
    }
}
