/*
 * Defines two navigation entries that read a screen's arguments from route query parameters and
 * pass them to that screen's Content composable. The image markup entry forwards the caller's
 * callbacks directly. The project details entry routes navigation through onNavigateWithAutoSync.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsScreen
import com.welvavex.kmp.compose.ui.screens.AltImageMarkupScreen
import moe.tlaster.precompose.navigation.query

@Suppress("ktlint:standard:function-naming")
@Composable
private fun NavigationWrapperItem.imageMarkupEntry(
    onBackWithResult: (List<String>?) -> Unit,
    defaultOnBack: () -> Unit,
) {
    this.entry {
        // Each value is nullable and is passed on unchanged; this code sets no defaults and makes
        // no checks.
        val imagePath: String? = it.query("IMAGE_FILE_PATH")
        val fileName: String? = it.query("IMAGE_FILE_NAME")
        val folderId: String? = it.query("IMAGE_DOCUMENT_FOLDER_ID")
        val fileId: String? = it.query("IMAGE_FILE_ID")

        // The first parameter of Content keeps its default value.
        AltImageMarkupScreen.Content(
            imagePath = imagePath,
            fileName = fileName,
            folderId = folderId,
            fileId = fileId,
            onBackWithResult = onBackWithResult,
            onBack = defaultOnBack,
        )
    }
}

@Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:function-naming")
@Composable
private fun NavigationWrapperItem.projectDetailsEntry(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnBack: () -> Unit,
) {
    this.entry {
        // Nothing is shown without a project id.
        val projectId: String = it.query("PROJECT_ID") ?: return@entry
        // Passed to the screen as read, with no default applied here.
        val shouldSync = it.query<Boolean>("SHOULD_SYNC")
        // Keying remember on both callbacks keeps the same lambda across recompositions and
        // rebuilds it only when either callback changes.
        val onNavigate =
            remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
                { route: String -> onNavigateWithAutoSync(checkAutoSyncOnNavigate, defaultOnNavigate, route) }
            }
        ProjectDetailsScreen.Content(
            navArgs = projectId,
            shouldSync = shouldSync,
            onNavigate = onNavigate,
            onBack = defaultOnBack,
        )
    }
}
