package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.data.model.File
import com.welvavex.util.getImageBitmap
import com.welvavex.util.getVideoThumbnailBitmap

/**
 * Loads the preview bitmap for [file]: the image itself for images, a thumbnail for videos,
 * and null for anything else or when the file has no path.
 */
internal suspend fun loadFileItemBitmap(
    file: File,
    isFileAnImage: (File) -> Boolean,
    isFileAVideo: (File) -> Boolean
): ImageBitmap? =
    if (isFileAnImage(file) && file.path != null) {
        // A file matching both predicates is loaded as an image. The null check in the condition
        // is what makes the path assertion hold.
        getImageBitmap(file.path!!)
    } else if (isFileAVideo(file) && file.path != null) {
        getVideoThumbnailBitmap(file.path!!, false)
    } else {
        null
    }
