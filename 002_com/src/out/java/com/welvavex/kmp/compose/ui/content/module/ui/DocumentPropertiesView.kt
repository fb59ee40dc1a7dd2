/*
 * Defines a navigation destination for editing a document's properties, with its route, title and
 * the string keys for each value passed in. Content gets a DocumentPropertiesViewModel from Koin,
 * built from the document's path, name, folder, extension, type, related id, attribute definition
 * id and EXIF map, then passes it with the back, navigate and save callbacks to the
 * DocumentPropertiesView screen.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.kmp.compose.ui.content.documents.DocumentPropertiesView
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
        onBack: () -> Unit = {},
        onNavigate: (String) -> Unit = {},
        onSave: (Any) -> Unit
    ) {
        // Koin passes these parameters by position, so their order must match the view model's
        // definition. The remember keys cover all eight inputs, so the parameter lambda is rebuilt
        // only when one of them changes.
        val viewModel = koinViewModel(vmClass = DocumentPropertiesViewModel::class, parameters =  remember(relatedInternalId, filePath, attributeDefinitionId, fileName, folderId, fileExtension, documentType, imgExifData) { {
            parametersOf(filePath, fileName, folderId, fileExtension, documentType, relatedInternalId, attributeDefinitionId, imgExifData)
        } })

        DocumentPropertiesView(viewModel,
            onBack,
            onNavigate,
            onSave)
    }
}
