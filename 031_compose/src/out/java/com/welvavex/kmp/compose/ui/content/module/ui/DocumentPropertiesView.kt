/*
 * Sets up a document-properties screen: a route, a title, a set of string constants and a
 * composable entry point. The entry point asks Koin for a DocumentPropertiesViewModel, seeded with
 * the document's path, name, folder, extension, type, related id, attribute definition id and EXIF
 * map. It then passes that view model and the back, navigate and save callbacks to the shared
 * DocumentPropertiesView composable.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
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
        imgExifData: Map<String, String?>?,
        onBack: () -> Unit = {},
        onNavigate: ((String) -> Unit)? = { },
        onSave: (Any) -> Unit,
    ) {
        // parametersOf keeps these eight values in this order, so reordering them changes which
        // value each index lookup in the view model's definition receives.
        val viewModel: DocumentPropertiesViewModel =
            koinViewModel<DocumentPropertiesViewModel>(
                parameters = {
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
            )

        // onNavigate is passed through unchanged, so a caller's explicit null reaches
        // DocumentPropertiesView as null.
        DocumentPropertiesView(
            viewModel = viewModel,
            onBack = onBack,
            onNavigate = onNavigate,
            onSave = onSave
        )
    }
}
