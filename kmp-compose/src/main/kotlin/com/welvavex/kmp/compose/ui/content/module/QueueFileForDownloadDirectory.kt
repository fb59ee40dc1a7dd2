/*
 * Returns the files directory path reported by the given storage.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.storage.FileStorage

internal fun queueFileForDownloadDirectory(fileStorage: FileStorage): String {
    return fileStorage.getFilesDir()
}
