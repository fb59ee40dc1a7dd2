/*
 * Builds the phone layout of the main screen: a Scaffold with a four-item bottom bar, and a body
 * that hosts MainNavHost with DialogHost composed after it. The highlighted item comes from a
 * remembered destination that starts at Home and changes only through the bar's selection
 * callback. Each selection first updates that state and then navigates the shared
 * NavHostController, so the bar and the nav host follow the same destination. The view models and
 * dialog state are passed in from outside and are only handed on to the nav host and the dialog
 * host.
 */
package com.almefen.flow.ui.features.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.foundation.components.dialog.DialogHost
import com.almefen.flow.ui.foundation.components.dialog.DialogHostState
import com.almefen.flow.ui.foundation.components.navigation.UiBottomNavigation
import com.almefen.flow.ui.foundation.components.navigation.UiNavigationItemModel
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.home
import com.almefen.flow.ui.foundation.resources.nav_home
import com.almefen.flow.ui.foundation.resources.nav_notes
import com.almefen.flow.ui.foundation.resources.nav_settings
import com.almefen.flow.ui.foundation.resources.nav_style
import com.almefen.flow.ui.foundation.resources.notes
import com.almefen.flow.ui.foundation.resources.settings
import com.almefen.flow.ui.foundation.resources.star

/**
 * Mobile main content layout that includes bottom navigation and dialog host.
 */
@Composable
fun MobileMainContent(
    mainNavController: NavHostController,
    settingsViewModel: SettingsViewModel,
    aiProcessingViewModel: AiProcessingViewModel,
    dialogHostState: DialogHostState
) {
    // Mobile bottom navigation state
    var currentDestination by remember { mutableStateOf<Destination>(Destination.Main.Home) }

    // Define mobile bottom navigation items
    val mobileBottomNavItems = listOf(
        UiNavigationItemModel(
            label = Res.string.nav_home,
            iconActive = Res.drawable.home,
            iconInactive = Res.drawable.home,
            destination = Destination.Main.Home
        ),
        UiNavigationItemModel(
            label = Res.string.nav_notes,
            iconActive = Res.drawable.notes,
            iconInactive = Res.drawable.notes,
            destination = Destination.Main.Notes.quick()
        ),
        UiNavigationItemModel(
            label = Res.string.nav_style,
            iconActive = Res.drawable.star,
            iconInactive = Res.drawable.star,
            destination = Destination.Main.Style
        ),
        UiNavigationItemModel(
            label = Res.string.nav_settings,
            iconActive = Res.drawable.settings,
            iconInactive = Res.drawable.settings,
            destination = Destination.Main.Settings
        )
    )

    // Scaffold gives the content lambda an innerPadding sized for the bottom bar, which the Box
    // applies so the nav host is not drawn underneath the bar.
    Scaffold(
        bottomBar = {
            UiBottomNavigation(
                destination = currentDestination,
                onDestinationSelected = { destination ->
                    currentDestination = destination
                    mainNavController.navigate(destination) {
                        // Popping back to Home before each tab switch stops destinations from
                        // piling up: going Home, then Notes, then Style leaves the back stack as
                        // Home, Style rather than Home, Notes, Style.
                        popUpTo(Destination.Main.Home) {
                            // The entries popped above Home keep their saved state, so a tab can
                            // be rebuilt as it was when it is selected again.
                            saveState = true
                        }
                        // Selecting the tab that is already on top reuses that entry instead of
                        // pushing a second copy of it.
                        launchSingleTop = true
                        // Brings back the state kept by saveState when the user returns to a tab,
                        // rather than starting that destination fresh.
                        restoreState = true
                    }
                },
                items = mobileBottomNavItems
            )
        }
    ) { innerPadding ->
        // Main content area inset by the scaffold padding
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Navigation host for mobile navigation
            MainNavHost(
                mainNavController = mainNavController,
                settingsViewModel = settingsViewModel,
                aiProcessingViewModel = aiProcessingViewModel
            )
        }

        // Dialog host for displaying dialogs on mobile
        DialogHost(hostState = dialogHostState)
    }
}
