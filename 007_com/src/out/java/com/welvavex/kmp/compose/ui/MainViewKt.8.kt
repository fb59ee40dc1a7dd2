/*
 * Reads navigation query arguments from a back stack entry and hands them to a screen's Content.
 * The image markup route passes four nullable strings, sending a result back through one callback
 * and a discard through another, while the project details route wraps navigation so an auto-sync
 * check runs before each route change.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsScreen
import com.welvavex.kmp.compose.ui.screens.AltImageMarkupScreen
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query

// Private route builders of MainView. Each reads its query arguments from a back
// stack entry and shows the matching screen.

@Composable
private fun altImageMarkupRoute(
    onBackWithResult: (String?) -> Unit,
    defaultOnBack: () -> Unit,
    entry: BackStackEntry,
) {
    // Each argument is read as nullable and forwarded unchanged, with no defaults.
    val filePath = entry.query<String?>("IMAGE_FILE_PATH")
    val fileName = entry.query<String?>("IMAGE_FILE_NAME")
    val docFolderId = entry.query<String?>("IMAGE_DOCUMENT_FOLDER_ID")
    val fileId = entry.query<String?>("IMAGE_FILE_ID")

    // Leaving with a result uses onBackWithResult; discarding uses the plain back callback.
    AltImageMarkupScreen.Content(
        filePath = filePath,
        fileName = fileName,
        documentFolderId = docFolderId,
        fileId = fileId,
        onBack = onBackWithResult,
        onDiscard = defaultOnBack
    )
}

@Composable
private fun projectDetailsRoute(
    checkAutoSyncOnNavigate: (route: String) -> Unit,
    defaultOnNavigate: (route: String) -> Unit,
    defaultOnBack: () -> Unit,
    entry: BackStackEntry,
) {
    // Nothing is shown without a project id
    val projectId = entry.query<String?>("PROJECT_ID") ?: return
    // This may be null and is forwarded without a default.
    val shouldSync = entry.query<Boolean?>("SHOULD_SYNC")

    // Keyed on both callbacks, so the combined lambda keeps one reference across recompositions
    // until either callback changes.
    val onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
        { route: String ->
            checkAutoSyncOnNavigate(route)
            // The sync check always runs before navigation for the same route.
            defaultOnNavigate(route)
        }
    }

    ProjectDetailsScreen.Content(
        projectIdValue = projectId,
        shouldSyncFromList = shouldSync,
        onNavigate = onNavigate,
        defaultOnBack = defaultOnBack
    )
}
