/*
 * Reads a document's details from the navigation entry's query string and opens the document
 * properties screen with them. The EXIF query is URL-decoded and parsed as JSON into a map.
 * Navigating forward from that screen goes through navigateWithAutoSyncCheck with both navigation
 * callbacks.
 */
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

// Builds the document properties screen from the navigation entry's query values.
@Composable
private fun DocumentPropertiesScene(
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    onBackWithResult: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
    // Every query value here is nullable, so a missing key is passed on as null rather than
    // rejected.
    val filePath = backStackEntry.query<String>("DOCUMENT_PATH_KEY")
    val fileName = backStackEntry.query<String>("DOCUMENT_NAME")
    val folderId = backStackEntry.query<String>("FOLDER_ID")
    val fileExtension = backStackEntry.query<String>("FILE_EXTENSION")
    val documentType = backStackEntry.query<String>("DOCUMENT_TYPE")
    val relatedInternalId = backStackEntry.query<Long>("RELATED_INTERNAL_ID")
    val imgExifDataString = backStackEntry.query<String>("IMAGE_EXIF_DATA")
    // URL decoding must run before JSON parsing. When the query is absent, both steps are skipped
    // and imgExifData stays null.
    val decodedExifDataString = imgExifDataString?.decodeURLParam()
    // EXIF data arrives URL-encoded as a JSON object of string keys to nullable string values
    val imgExifData = decodedExifDataString?.let {
        // A JSON null value becomes a null entry in the map.
        Json.decodeFromString(MapSerializer(String.serializer(), String.serializer().nullable), it)
    }
    val attributeDefinitionId = backStackEntry.query<String>("ATTRIBUTE_DEFINITION_ID")

    // A missing document type becomes an empty string before fromString. The remember keeps one
    // navigate lambda until either callback changes.
    DocumentPropertiesView.Content(
        filePath,
        fileName,
        folderId,
        fileExtension,
        CameraDocumentType.Companion.fromString(documentType ?: ""),
        relatedInternalId,
        attributeDefinitionId,
        imgExifData,
        defaultOnBack,
        remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            { route: String ->
                navigateWithAutoSyncCheck(checkAutoSyncOnNavigate, defaultOnNavigate, route)
            }
        },
        onBackWithResult
    )
}
