/*
 * Reads a document screen's route query parameters from a back stack entry and passes them to
 * DocumentPropertiesView.Content. The exif data is URL-decoded and parsed as a JSON map of
 * strings, and the type string goes through CameraDocumentType.fromString. Every navigation from
 * the view runs checkAutoSyncOnNavigate before defaultOnNavigate.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentPropertiesView
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query

private const val documentPathKey = "DOCUMENT_PATH_KEY"
private const val documentNameKey = "DOCUMENT_NAME"
private const val documentRelatedInternalIdKey = "RELATED_INTERNAL_ID"
private const val documentTypeKey = "DOCUMENT_TYPE"
private const val imgExifDataKey = "IMAGE_EXIF_DATA"

@Composable
@Suppress("CyclomaticComplexMethod")
private fun MainViewDocumentEntry(
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    onBackWithResult: (NavigationResultItem) -> Unit,
    backStackEntry: BackStackEntry,
) {
    val documentPath = backStackEntry.query<String>(name = documentPathKey)
    val documentName = backStackEntry.query<String>(name = documentNameKey)
    val documentFolderId = backStackEntry.query<String>(name = documentFolderIdKey)
    val documentFileExtension = backStackEntry.query<String>(name = documentFileExtensionKey)
    val documentType = backStackEntry.query<String>(name = documentTypeKey)
    val documentRelatedInternalId = backStackEntry.query<Long>(name = documentRelatedInternalIdKey)
    // The exif data arrives as a URL-encoded JSON map
    val documentImgExifDataEncoded = backStackEntry.query<String>(name = imgExifDataKey)
    // A missing parameter leaves the map null, while malformed JSON makes decodeFromString throw
    // during composition.
    val documentImgExifData =
        documentImgExifDataEncoded?.let {
            Json.decodeFromString<Map<String, String?>>(
                decodeURLParam(it),
            )
        }
    val attributeDefinitionId = backStackEntry.query<String>(name = attributeDefinitionIdKey)
    // A missing type is passed to fromString as an empty string. The navigate wrapper is
    // remembered per pair of callbacks, so recomposition reuses it unless either callback changes.
    DocumentPropertiesView.Content(
        documentPath = documentPath,
        documentName = documentName,
        documentFolderId = documentFolderId,
        documentFileExtension = documentFileExtension,
        documentType = CameraDocumentType.fromString(documentType.orEmpty()),
        documentRelatedInternalId = documentRelatedInternalId,
        attributeDefinitionId = attributeDefinitionId,
        imageExifData = documentImgExifData,
        defaultOnBack = defaultOnBack,
        defaultOnNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            { route: String ->
                checkAutoSyncOnNavigate(route)
                // The auto-sync check always receives the route before navigation is requested.
                defaultOnNavigate(route)
            }
        },
        onBackWithResult = onBackWithResult,
    )
}

/**
 * These three keys are public, unlike the private keys above, so code outside this file can use
 * the same parameter names.
 */
public const val attributeDefinitionIdKey: String = "ATTRIBUTE_DEFINITION_ID"
public const val documentFileExtensionKey: String = "FILE_EXTENSION"
public const val documentFolderIdKey: String = "FOLDER_ID"
