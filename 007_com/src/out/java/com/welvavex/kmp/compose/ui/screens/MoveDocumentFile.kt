/*
 * Moves a document from its full path to newPath through the given FileStorage.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.storage.FileStorage

private suspend fun GISFeatureEditViewModel.moveDocumentFile(
    fileStorage: FileStorage,
    documentInfo: DocumentInfo,
    newPath: String
) {
    fileStorage.moveFile(documentInfo.fullPath, newPath)
}
