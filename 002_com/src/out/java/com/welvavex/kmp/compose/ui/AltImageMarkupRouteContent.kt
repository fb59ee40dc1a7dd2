/*
 * Connects a navigation route to the image markup screen. When invoked with a back-stack entry, it
 * reads four query parameters and passes them, along with the two back callbacks given at
 * construction, to AltImageMarkupScreen.Content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.AltImageMarkupScreen
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query

class AltImageMarkupRouteContent(
    private val onBackWithResult: (Any) -> Unit,
    private val defaultOnBack: () -> Unit
) {
    @Composable
    operator fun invoke(it: BackStackEntry) {
        // All four values are nullable, so a missing parameter reaches the screen as null rather
        // than failing here.
        val imagePath: String? = it.query("IMAGE_FILE_PATH")
        val fileName: String? = it.query("IMAGE_FILE_NAME")
        val folderId: String? = it.query("IMAGE_DOCUMENT_FOLDER_ID")
        val fileId: String? = it.query("IMAGE_FILE_ID")

        AltImageMarkupScreen.Content(
            imagePath = imagePath,
            fileName = fileName,
            folderId = folderId,
            fileId = fileId,
            onBackWithResult = onBackWithResult,
            defaultOnBack = defaultOnBack
        )
    }
}
