package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Handles navigation and data persistence logic after a single document has been captured and
 * processed. It constructs a route with EXIF data, navigates to the document properties view, and,
 * if that returns a document result, adds its first document as an attachment.
 *
 * @param documentResult The result object containing the single processed document.
 * @param folderId The ID of the folder where the document will be placed.
 * @param internalId An optional internal ID related to the document.
 * @param attributeDefinitionId An optional attribute definition ID related to the document.
 * @param onNavigateForResult A suspend lambda that navigates to a screen and returns a result.
 * @param addAttachmentToDb The function that adds the final attachment metadata to the DB.
 * @param commentId The ID of the comment to associate the attachment with.
 * @param columnName The specific column this attachment relates to, if any.
 */
private suspend fun handleSingleDocument(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    attributeDefinitionId: String?,
    onNavigateForResult: suspend (String) -> Any?,
    addAttachmentToDb: (
        commentId: Long,
        filePath: String,
        filename: String,
        fileType: String,
        attributeDefinitionId: String?,
        relatedInternalId: String?,
        description: String?,
        columnName: String?,
        isGeneratedByApp: Boolean
    ) -> Unit,
    commentId: Long,
    columnName: String?
) {
    // With no documents the function returns before navigating, so nothing is shown or saved.
    val doc = documentResult.documentsInfo.firstOrNull() ?: return

    // A null exifData map is encoded as the empty JSON object, so IMAGE_EXIF_DATA is always added.
    // The nullable value serializer lets individual EXIF entries be JSON null.
    val exifDataJson =
        Json.encodeToString(MapSerializer(String.serializer(), String.serializer().nullable), doc.exifData ?: emptyMap())
    // The JSON text is passed through encodeURLParam before becoming a query value.
    val encodedExifData = exifDataJson.encodeURLParam()

    var route = "/documents-properties-view"
    route = route.addQueryParamToRoutePath("DOCUMENT_PATH_KEY", doc.fullPath)
    route = route.addQueryParamToRoutePath("DOCUMENT_NAME", doc.fileName)
    route = route.addQueryParamToRoutePath("FOLDER_ID", folderId)
    route = route.addQueryParamToRoutePath("FILE_EXTENSION", doc.fileExtension)
    route = route.addQueryParamToRoutePath("DOCUMENT_TYPE", documentResult.cameraDocumentType.toString())
    route = route.addQueryParamToRoutePath("IMAGE_EXIF_DATA", encodedExifData)

    // The optional IDs are appended only when non-null, so a missing ID leaves its key out of the
    // route rather than sending it with an empty value.
    internalId?.let { route = route.addQueryParamToRoutePath("RELATED_INTERNAL_ID", it) }
    attributeDefinitionId?.let { route = route.addQueryParamToRoutePath("ATTRIBUTE_DEFINITION_ID", it) }

    // Await the result from the document properties view.
    val result = onNavigateForResult(route)

    // Only a returned document result is stored as an attachment.
    if (result is DocumentResult) {
        // A document result with an empty list saves nothing, the same as any other
        // non-DocumentResult return.
        val finalDoc = result.documentsInfo.firstOrNull() ?: return
        // The path, name and description come from the returned document, not the captured one.
        // relatedInternalId is always null here; internalId only reaches the properties view
        // through the route.
        addAttachmentToDb(
            commentId,
            finalDoc.fullPath,
            finalDoc.fileName,
            finalDoc.fileExtension,
            attributeDefinitionId,
            null,
            finalDoc.description,
            columnName,
            true // Mark as app-generated.
        )
    }
}

/**
 * Handles data persistence logic after multiple documents have been captured,
 * saving the metadata of each document directly to the database.
 *
 * @param documentResult The result object containing multiple processed documents.
 * @param addAttachmentToDb The function that adds each attachment's metadata to the DB.
 * @param commentId The ID of the comment to associate all attachments with.
 * @param attributeDefinitionId An optional attribute definition ID to associate with all attachments.
 * @param columnName An optional column name to associate with all attachments.
 */
private fun handleMultipleDocuments(
    documentResult: DocumentResult,
    addAttachmentToDb: (
        commentId: Long,
        filePath: String,
        filename: String,
        fileType: String,
        attributeDefinitionId: String?,
        relatedInternalId: String?,
        description: String?,
        columnName: String?,
        isGeneratedByApp: Boolean
    ) -> Unit,
    commentId: Long,
    attributeDefinitionId: String?,
    columnName: String?
) {
    // Loop through each document and save its metadata to the database.
    documentResult.documentsInfo.forEach { doc ->
        addAttachmentToDb(
            commentId,
            doc.fullPath,
            doc.fileName,
            doc.fileExtension,
            attributeDefinitionId,
            null,
            doc.description,
            columnName,
            false // Not marked as app-generated.
        )
    }
}
