/*
 * Reads the PNG named after the given name from the document root through the view model's file
 * storage and converts it to an ImageBitmap.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.util.toImageBitmap
import unnamed.FILE_PATH_SEPARATOR
import unnamed.documentRoot

suspend fun MapViewModel.getThumbnail(name: String?): ImageBitmap? =
    name?.let {
        // For the name "plan", the path is documentRoot, then the separator, then "plan.png".
        val path = "$documentRoot$FILE_PATH_SEPARATOR$name.png"
        val fileStorage = fileDependenciesHelperInterface.fileStorage
        val fileData =
            fileStorage
                .getFileByteArray(
                    path,
                )

        fileData.toImageBitmap()
    }
