package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

// A single captured document goes through the document properties screen first;
// several captured documents are stored directly.
suspend fun onImageCaptureCompletion(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    onNavigateForResult: suspend (String) -> Any?,
    addAttachmentToDb: (
        commentId: Long?,
        path: String,
        name: String,
        extension: String,
        attributeDefinitionId: String?,
        uploadOperationId: String?,
        description: String?,
        fieldColumnName: String?,
        isFromCameModule: Boolean
    ) -> Unit
) {
   var attributeDefinitionId: String? = null
   var columnName: String? = null

   // Only an activity field target supplies an attribute definition and column; they stay null
   // otherwise.
   documentResult.documentActionTarget.let { target ->
       if (target is DocumentActionTarget.ActivityFieldDocument) {
           attributeDefinitionId = target.attributeDefinitionId
           columnName = target.columnName
       }
   }

    // Extract commentId if this is a comment document
    var commentId: Long? = null
    documentResult.documentActionTarget.let { target ->
        if (target is DocumentActionTarget.ActivityCommentDocument) {
            commentId = target.commentId
        }
    }


    // An empty documentsInfo also takes the multiple-documents branch, where the loop adds
    // nothing.
    if (documentResult.documentsInfo.size == 1) {
        onImageCaptureCompletionHandleSingleDocument(
            documentResult,
            folderId,
            internalId,
            attributeDefinitionId,
            onNavigateForResult,
            addAttachmentToDb,
            commentId,
            columnName
        )
    } else {
        onImageCaptureCompletionHandleMultipleDocuments(
            documentResult,
            addAttachmentToDb,
            commentId,
            attributeDefinitionId,
            columnName
        )
    }
}

/**
 * Sends the captured file to the properties screen and stores what comes back, marked as coming
 * from the camera module.
 */
private suspend fun onImageCaptureCompletionHandleSingleDocument(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    attributeDefinitionId: String?,
    onNavigateForResult: suspend (String) -> Any?,
    addAttachmentToDb: (
        commentId: Long?,
        path: String,
        name: String,
        extension: String,
        attributeDefinitionId: String?,
        uploadOperationId: String?,
        description: String?,
        fieldColumnName: String?,
        isFromCameModule: Boolean
    ) -> Unit,
    commentId: Long?,
    columnName: String?
) {
    val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return
    // A null EXIF map is sent as an empty JSON object. The JSON is URL-encoded next so that it
    // fits in a single query parameter.
    val exifDataJson = Json.encodeToString(MapSerializer(String.serializer(), String.serializer().nullable), documentInfo.exifData ?: emptyMap())
    val encodedExifData = exifDataJson.encodeURLParam()

    var rawRoute = "/documents-properties-view"
        .addQueryParamToRoutePath("DOCUMENT_PATH_KEY", documentInfo.fullPath)
        .addQueryParamToRoutePath("DOCUMENT_NAME", documentInfo.fileName)
        .addQueryParamToRoutePath("FOLDER_ID", folderId)
        .addQueryParamToRoutePath("FILE_EXTENSION", documentInfo.fileExtension)
        .addQueryParamToRoutePath("DOCUMENT_TYPE", documentResult.cameraDocumentType.toString())
        .addQueryParamToRoutePath("IMAGE_EXIF_DATA", encodedExifData)
    // Optional parameters go into the route only when they are present.
    internalId?.let {
        rawRoute = rawRoute.addQueryParamToRoutePath("RELATED_INTERNAL_ID", it)
    }
    attributeDefinitionId?.let {
        rawRoute = rawRoute.addQueryParamToRoutePath("ATTRIBUTE_DEFINITION_ID", it)
    }

    // The screen's result is untyped, so only a DocumentResult gets stored; any other value,
    // including null, adds nothing.
    val result = onNavigateForResult(rawRoute)

    if (result is DocumentResult) {
        // Only the first document the properties screen returns is stored, with the description
        // entered there; an empty list stores nothing.
        val resultInfo = result.documentsInfo.firstOrNull() ?: return
        addAttachmentToDb(
            commentId,
            resultInfo.fullPath,
            resultInfo.fileName,
            resultInfo.fileExtension,
            attributeDefinitionId,
            null,
            resultInfo.description,
            columnName,
            true
        )
    }


}

/**
 * Stores every captured document as is, with the same comment, attribute and column for each,
 * marked as not coming from the camera module.
 */
private fun onImageCaptureCompletionHandleMultipleDocuments(
    documentResult: DocumentResult,
    addAttachmentToDb: (
        commentId: Long?,
        path: String,
        name: String,
        extension: String,
        attributeDefinitionId: String?,
        uploadOperationId: String?,
        description: String?,
        fieldColumnName: String?,
        isFromCameModule: Boolean
    ) -> Unit,
    commentId: Long?,
    attributeDefinitionId: String?,
    columnName: String?
) {
    documentResult.documentsInfo.forEach { documentResult ->
        //Here we don't show document properties screen, so we directly add the document
        addAttachmentToDb(
            commentId,
            documentResult.fullPath,
            documentResult.fileName,
            documentResult.fileExtension,
            attributeDefinitionId,
            null,
            documentResult.description,
            columnName,
            false
        )
    }
}

// Define offset calculation functions for slide animations
private fun horizontalSlideOffset1(offsetValue: Int, it: Int): Int = offsetValue
private fun horizontalSlideOffset2(offsetValue: Int, it: Int): Int = offsetValue
private fun verticalSlideOffset1(offsetValue: Int, it: Int): Int = offsetValue
private fun verticalSlideOffset2(offsetValue: Int, it: Int): Int = offsetValue

private fun LazyListScope.attributesLoadingItems() {
    // Twenty placeholder rows are shown while the attributes load.
    val items = (1..20).toList()
    items(
        count = items.size,
        itemContent = {
            LoadingDataRow()
        }
    )
}
