/*
 * Shows the image markup view for an optional image path and handles its save action. On save, it
 * passes the annotated bitmap to a view model resolved through Koin and then reports the image
 * path to the caller. If the path, name or folder id is missing, saving is skipped and onSave is
 * not called. The object also holds the route, the title and the names of the argument keys for
 * this screen.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.ui.content.imagemarkup.AltImageMarkupViewModel
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupState
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupView
import moe.tlaster.precompose.koin.koinViewModel

object AltImageMarkupScreen {
    const val route: String = "/alt-image-markup"
    const val title = "Image Markup"

    const val IMAGE_FILE_PATH = "IMAGE_FILE_PATH"
    /**
     * The constant's name and its string value differ, so readers and writers of this argument
     * must both use the constant.
     */
    const val IMAGE_FILE_NAME_NO_EXTENSION = "IMAGE_FILE_NAME"
    const val IMAGE_DOCUMENT_FOLDER_ID = "IMAGE_DOCUMENT_FOLDER_ID"
    const val IMAGE_FILE_ID = "IMAGE_FILE_ID"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        imagePath: String? = null,
        fileName: String? = null, //with no extension
        folderId: String? = null,
        fileId: String? = null,
        onSave: (String) -> Unit = {},
        onBack: () -> Unit = {},
    ) {
        val viewModel = koinViewModel(vmClass = AltImageMarkupViewModel::class)

        @Suppress("DEPRECATION")
        ImageMarkupView(
            modifier = modifier,
            imageMarkupState = ImageMarkupState(),
            path = imagePath,
            onBack = onBack,
            onSave = { annotatedImage: ImageBitmap ->
                // Only saves when path, name and folder are all known
                if (imagePath != null && fileName != null && folderId != null) {
                    // fileId may be null and is passed on as is; the view model is called before
                    // the caller's onSave callback.
                    viewModel.onSave(imagePath, fileName, folderId, fileId, annotatedImage)
                    onSave.invoke(imagePath)
                }
            }
        )
    }
}
