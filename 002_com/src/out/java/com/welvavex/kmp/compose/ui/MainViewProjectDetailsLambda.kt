/*
 * Renders the project details screen for a back stack entry that carries a project id. Navigation
 * from the screen runs through an auto-sync check, and the back action uses the stored callback.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsScreen
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query

internal class MainViewProjectDetailsLambda(
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val defaultOnNavigate: (String) -> Unit,
    private val defaultOnBack: () -> Unit
) {
    @Composable
    operator fun invoke(it: BackStackEntry) {
        // Nothing is shown without a project id
        val projectId = it.query<String>("PROJECT_ID") ?: return

        ProjectDetailsScreen.Content(
            projectId = projectId,
            shouldSyncInitially = it.query<Boolean>("SHOULD_SYNC"),
            onNavigate = { cmName ->
                checkAutoSyncOnNavigate(cmName)
                defaultOnNavigate(cmName)
            },
            onBack = defaultOnBack
        )
    }
}
