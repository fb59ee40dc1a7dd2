package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsScreen
import com.welvavex.kmp.compose.ui.screens.AltImageMarkupScreen
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query

// Route builders that read navigation arguments from a back stack entry and open their screens.

@Composable
private fun AltImageMarkupRoute(
    onBackWithResult: (String) -> Unit,
    defaultOnBack: () -> Unit,
    it: BackStackEntry
) {
    // Any of these arguments may be absent, and the screen receives null for each.
    val imagePath = it.query<String>("IMAGE_FILE_PATH")
    val fileName = it.query<String>("IMAGE_FILE_NAME")
    val folderId = it.query<String>("IMAGE_DOCUMENT_FOLDER_ID")
    val fileId = it.query<String>("IMAGE_FILE_ID")
    AltImageMarkupScreen.Content(
        imagePath = imagePath,
        fileName = fileName,
        folderId = folderId,
        fileId = fileId,
        onBackWithResult = onBackWithResult,
        onBack = defaultOnBack
    )
}

@Composable
private fun ProjectDetailsRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
    it: BackStackEntry
) {
    // Without PROJECT_ID the route renders nothing, while SHOULD_SYNC is passed on even when
    // absent.
    val projectId = it.query<String>("PROJECT_ID") ?: return
    val shouldSync = it.query<Boolean>("SHOULD_SYNC")

    // Keyed on both callbacks, so the combined lambda stays the same instance across
    // recompositions until either callback changes.
    val onNavigateWithSync = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
        { route: String ->
            checkAutoSyncOnNavigate(route)
            // The auto-sync check always runs before navigating.
            defaultOnNavigate(route)
        }
    }

    ProjectDetailsScreen.Content(
        projectId = projectId,
        shouldSync = shouldSync,
        onNavigate = onNavigateWithSync,
        onNavigateBack = defaultOnBack
    )
}
