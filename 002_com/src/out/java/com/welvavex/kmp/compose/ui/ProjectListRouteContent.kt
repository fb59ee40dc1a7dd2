/*
 * Renders the project list screen for a navigation entry and logs one screen view. Every
 * navigation request from the screen passes through navigate, which first calls
 * checkAutoSyncOnNavigate and then picks one of two navigation callbacks based on the route
 * string.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.screens.ProjectListScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry

class ProjectListRouteContent(
    private val analytics: AnalyticsInterface,
    private val defaultOnBack: () -> Unit,
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val defaultOnNavigate: (String) -> Unit,
    private val defaultOnNavigatePopUpTo: (String) -> Unit
) {
    @Composable
    operator fun invoke(it: BackStackEntry) {

        // Keyed on Unit, so the event fires once when this entry enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) { analytics.screenView(ScreenName.Project_List, emptyMap()) }

        // Remembered against the three callbacks, so the screen gets the same lambda across
        // recompositions unless one of them changes.
        val onNavigate: (String) -> Unit = remember(
            checkAutoSyncOnNavigate,
            defaultOnNavigate,
            defaultOnNavigatePopUpTo,
        ) {
            { route: String -> navigate(route) }
        }

        ProjectListScreen.Content(
            defaultOnBack = defaultOnBack,
            onNavigate = onNavigate,
        )
    }

    private fun navigate(it: String) {
        checkAutoSyncOnNavigate(it)
        // For example, "/module_detail/{isSingleApp}" and any unmatched route both go to
        // defaultOnNavigate. Only "/login" takes the pop-up-to path.
        when (it) {
            "/module_detail/{isSingleApp}" -> {
                defaultOnNavigate(it)
            }

            "/login" -> {
                // Login is opened with the back stack popped up to it
                defaultOnNavigatePopUpTo("/login")
            }

            else -> defaultOnNavigate(it)
        }

    }
}
