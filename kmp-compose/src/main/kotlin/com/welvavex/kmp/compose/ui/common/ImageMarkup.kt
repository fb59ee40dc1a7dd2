/*
 * Copies an attachment image to a separate markup file in the app files directory, opens the image
 * markup route on that copy and waits for its result. The copy is made before navigation because
 * the route receives the copy's path, the folder id and the base name as query parameters. A
 * String result yields that result, the copy path and a display item repointed at the copy. A
 * missing path or extension, an absent source file or any non-String result yields null.
 */
package com.welvavex.kmp.compose.ui.common

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.storage.FileDependenciesHelperInterface
import unnamed.FILE_PATH_SEPARATOR

suspend fun prepareMarkupFileAndNavigate(
    displayItem: AttachmentListDisplayItem,
    onNavigateForResult: suspend (String) -> Any?,
    fileDependenciesHelper: FileDependenciesHelperInterface
): Triple<String, String, AttachmentListDisplayItem>? {
    val imageFilePath = displayItem.mediaPath ?: run {
        errorLog("prepareMarkupFileAndNavigate: Attachment file path is null")
        return null
    }
    val ext = displayItem.attachmentExtension ?: run {
        errorLog("prepareMarkupFileAndNavigate: Attachment file extension is null")
        return null
    }
    // For base name photo and extension jpg this gives photo_markup.jpg.
    val newMarkupFileNameWithExtension = "${displayItem.attachmentNameWithoutExtension}_markup.$ext"
    val fileStorage = fileDependenciesHelper.fileStorage
    val newMarkupFilePath = "${fileStorage.getFilesDir()}$FILE_PATH_SEPARATOR$newMarkupFileNameWithExtension"

    // Check if file exists
    val isFileExist = fileStorage.doesFileExist(imageFilePath)
    // The check runs before copying, so a missing source leaves storage untouched.
    if (!isFileExist) {
        info("File to markup does not exist at path: $imageFilePath")
        return null
    }

    // Copy the original file to the markup path
    fileStorage.copyFile(imageFilePath, newMarkupFilePath)

    info("Navigating to AltImageMarkupScreen for file at path: $newMarkupFilePath")

    val destination = "/alt-image-markup"
        .addQueryParamToRoutePath("IMAGE_FILE_PATH", newMarkupFilePath)
        .addQueryParamToRoutePath("IMAGE_FILE_NAME", displayItem.attachmentNameWithoutExtension)
        .addQueryParamToRoutePath("IMAGE_DOCUMENT_FOLDER_ID", displayItem.folderId.toString())

    val result = onNavigateForResult(destination)

    // A null or any other non-String result counts as no image returned.
    return if (result is String) {
        // Create new display item pointing to the markup file
        val newDisplayItem = displayItem.copy(
            mediaPath = newMarkupFilePath,
            attachmentName = newMarkupFileNameWithExtension
        )
        Triple(result, newMarkupFilePath, newDisplayItem)
    } else {
        // No image path returned from navigation
        null
    }
}
