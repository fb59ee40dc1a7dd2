package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.ProjectListScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry

// Scene content for the project list destination: logs the screen view and shows the list,
// checking auto sync before every navigation.
private fun projectListScene(
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnNavigatePopUpTo: (String) -> Unit
): @Composable (BackStackEntry) -> Unit = {
    analytics.screenView(ScreenName.Project_List, emptyMap())
    ProjectListScreen.Content(
        onBack = defaultOnBack,
        onNavigate = {
            checkAutoSyncOnNavigate(it)
            when (it) {
                "/module_detail/{isSingleApp}" -> defaultOnNavigate(it)
                // Going to login clears the back stack up to the login route
                "/login" -> defaultOnNavigatePopUpTo("/login")
                else -> defaultOnNavigate(it)
            }
        }
    )
}

// Navigation callback that checks auto sync before the default navigation.
private fun navigateAndCheckSync(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit
): (String) -> Unit = {
    checkAutoSyncOnNavigate(it)
    defaultOnNavigate(it)
}
