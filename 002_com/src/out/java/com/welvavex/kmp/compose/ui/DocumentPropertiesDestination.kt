package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentPropertiesView
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query

/**
 * A destination composable for displaying the Document Properties screen.
 *
 * This class encapsulates the logic for retrieving navigation arguments and
 * instantiating the [DocumentPropertiesView] within the application's navigation graph.
 */
class DocumentPropertiesDestination(
    private val defaultOnBack: () -> Unit,
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val defaultOnNavigate: (String) -> Unit,
    private val onBackWithResult: (Any) -> Unit,
) {
    /**
     * Declared as invoke so an instance can be called directly with the back-stack entry.
     */
    @Composable
    operator fun invoke(it: BackStackEntry) {
        // Extract file path from navigation query parameters
        val filePath = it.query<String>("DOCUMENT_PATH_KEY")

        // Extract file name from navigation query parameters
        val fileName = it.query<String>("DOCUMENT_NAME")

        val folderId = it.query<String>("FOLDER_ID")

        // Extract file extension from navigation query parameters
        val fileExtension = it.query<String>("FILE_EXTENSION")

        // Extract document type from navigation query parameters
        val documentType = it.query<String>("DOCUMENT_TYPE")

        val relatedInternalId = it.query<Long>("RELATED_INTERNAL_ID")

        // EXIF data arrives URL-encoded as a JSON object of nullable strings
        val imgExifDataString = it.query<String>("IMAGE_EXIF_DATA")
        // The map is null, not empty, when the parameter is absent.
        val imgExifData: Map<String, String?>? = imgExifDataString?.let { encodedString ->
            val decodedString = encodedString.decodeURLParam()
            // Entries may carry JSON null values. Malformed JSON makes decodeFromString throw, and
            // nothing here catches it.
            Json.decodeFromString(
                MapSerializer(String.serializer(), String.serializer().nullable),
                decodedString
            )
        }

        val attributeDefinitionId = it.query<String>("ATTRIBUTE_DEFINITION_ID")

        // A missing document type is passed on as an empty string rather than null.
        val type = CameraDocumentType.fromString(documentType ?: "")

        // Keyed on both callbacks so the combined lambda keeps the same identity across
        // recompositions and is rebuilt only when either callback changes.
        val onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            { route: String ->
                checkAutoSyncOnNavigate(route)
                // The auto-sync check always runs before navigation, and both receive the same
                // route.
                defaultOnNavigate(route)
            }
        }

        // Render the content composable with all required parameters
        DocumentPropertiesView.Content(
            filePath = filePath,
            fileName = fileName,
            folderId = folderId,
            fileExtension = fileExtension,
            documentType = type,
            relatedInternalId = relatedInternalId,
            attributeDefinitionId = attributeDefinitionId,
            imgExifData = imgExifData,
            defaultOnBack = defaultOnBack,
            onNavigate = onNavigate,
            onBackWithResult = onBackWithResult
        )
    }
}
