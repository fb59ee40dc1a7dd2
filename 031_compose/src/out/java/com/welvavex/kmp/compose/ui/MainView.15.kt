/*
 * Builds the screen for one navigation destination by reading document details from the back stack
 * entry's query parameters and handing them to the document properties view. The optional image
 * metadata parameter arrives as URL-encoded JSON and is decoded into a string map before use.
 * Navigation requests from the view go through a remembered lambda that calls
 * mainViewEntryNavigateHandler with both navigation callbacks.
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

// Content for the document properties destination: reads the document query parameters
// from the back stack entry and shows the document properties view.
@Composable
private fun mainViewEntryContent(
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (route: String) -> Unit,
    defaultOnNavigate: (route: String) -> Unit,
    onBackWithResult: (Any?) -> Unit,
    backStackEntry: BackStackEntry,
) {


    // Each query yields null when its parameter is absent, and those nulls pass straight through
    // to the view.
    val documentPath = backStackEntry.query<String>("DOCUMENT_PATH_KEY")
    val documentName = backStackEntry.query<String>("DOCUMENT_NAME")
    val folderId = backStackEntry.query<String>("FOLDER_ID")
    val fileExtension = backStackEntry.query<String>("FILE_EXTENSION")
    val strDocumentType = backStackEntry.query<String>("DOCUMENT_TYPE")
    // Read as Long, while every other parameter here is read as a string.
    val internalId = backStackEntry.query<Long>("RELATED_INTERNAL_ID")
    val imgExifDataString = backStackEntry.query<String>("IMAGE_EXIF_DATA")
    val imgExifDataDecodedStringify = imgExifDataString?.decodeURLParam()
    // The chain gives null if the parameter is missing; a present value that is not a JSON object
    // of string keys to string-or-null values makes decodeFromString throw.
    val imgExifData: Map<String, String?>? = imgExifDataDecodedStringify?.let { stringifyData ->
        Json.decodeFromString(MapSerializer(String.serializer(), String.serializer().nullable), stringifyData)
    }

    val attributeDefinitionId = backStackEntry.query<String>("ATTRIBUTE_DEFINITION_ID")
    // A missing type becomes an empty string, so fromString always gets a non-null value.
    val documentType = CameraDocumentType.fromString(strDocumentType ?: "")

    // Keyed on both callbacks, so the same lambda instance survives recompositions and is rebuilt
    // only when either callback changes.
    val memorizedOnNavigateComposable : (String) -> Unit = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
        { it ->
           mainViewEntryNavigateHandler(
                checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
                defaultOnNavigate = defaultOnNavigate,
               it = it
            )
        }
    }

    // Arguments are positional, so their order must match the parameter order of Content.
    DocumentPropertiesView.Content(
            documentPath,
            documentName,
            folderId,
            fileExtension,
            documentType,
            internalId,
            attributeDefinitionId,
            imgExifData,
            defaultOnBack,
            memorizedOnNavigateComposable,
            onBackWithResult,
        )

}
