/*
 * Registers the document-properties destination: its route, title and argument key names, plus a
 * Content composable that turns the received document details into Koin parameters, resolves a
 * DocumentPropertiesViewModel with them, and forwards it to the documents screen. The parameters
 * are wrapped in a lambda, so they are built only when Koin calls it. Null onBack and onNavigate
 * are replaced with empty lambdas, so the screen gets a callable function either way, while onSave
 * is passed on unchanged.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.kmp.compose.ui.content.module.DocumentPropertiesViewModel
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.parametersOf

object DocumentPropertiesView {
    const val route = "/documents-properties-view"
    const val title = "Documents Properties View"
    const val DOCUMENT_PATH_KEY = "DOCUMENT_PATH_KEY"
    const val DOCUMENT_NAME = "DOCUMENT_NAME"
    const val FOLDER_ID = "FOLDER_ID"
    const val FILE_EXTENSION = "FILE_EXTENSION"
    const val DOCUMENT_TYPE = "DOCUMENT_TYPE"
    const val IMAGE_EXIF_DATA = "IMAGE_EXIF_DATA"
    const val RELATED_INTERNAL_ID = "RELATED_INTERNAL_ID"
    const val ATTRIBUTE_DEFINITION_ID = "ATTRIBUTE_DEFINITION_ID"

    @Composable
    fun Content(
        filePath: String?,
        fileName: String?,
        folderId: String?,
        fileExtension: String?,
        documentType: CameraDocumentType?,
        relatedInternalId: Long?,
        attributeDefinitionId: String?,
        imgExifData: Map<String, String>?,
        onBack: (() -> Unit)? = {},
        onNavigate: ((String) -> Unit)? = {},
        onSave: (data: Any?) -> Unit
    ) {
        // View model parameters, rebuilt whenever any of the inputs change
        val retrieveParams = remember(filePath, fileName, folderId, fileExtension, documentType, relatedInternalId, attributeDefinitionId, imgExifData) {
            {
                // The values are positional, so a definition that reads them by index depends on
                // this exact order.
                parametersOf(
                    filePath,
                    fileName,
                    folderId,
                    fileExtension,
                    documentType,
                    relatedInternalId,
                    attributeDefinitionId,
                    imgExifData
                )
            }
        }
        
        // The fully qualified name points to the screen in the documents package, not to this
        // object, which has the same name.
        com.welvavex.kmp.compose.ui.content.documents.DocumentPropertiesView(
            koinViewModel<DocumentPropertiesViewModel>(
                parameters = retrieveParams
            ),
            onBack ?: {}, onNavigate ?: {}, onSave
        )
    }
}
