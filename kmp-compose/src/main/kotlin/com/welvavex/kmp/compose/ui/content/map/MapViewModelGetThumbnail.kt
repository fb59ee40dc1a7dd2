package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.util.toImageBitmap

import unnamed.FILE_PATH_SEPARATOR
import unnamed.documentRoot

/**
 * Returns ImageBitmap of thumbnail name from the document root path
 * or null if the name is null. */
internal suspend fun MapViewModel.getThumbnail(name: String?): ImageBitmap? {
    // A null name returns null without touching file storage.
    if(name == null) return null
    // ".png" is appended here, so callers pass the name without an extension.
    return fileDependenciesHelperInterface.fileStorage
        .getFileByteArray("$documentRoot$FILE_PATH_SEPARATOR$name.png")
        .toImageBitmap()
}
