package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlin.jvm.internal.Ref.ObjectRef

@Composable
private fun addCommentsFormSheetInsets(): WindowInsets {
    return modalBottomSheetWindowInsetsHack.current
}

@Composable
private fun ColumnScope.addCommentsFormSheetContent(
    onSave: () -> Unit,
) {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(bottom = 70.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title
        ModusText(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            text = "Add Comments",
            style = ModusTheme.typography.h5,
            color = ModusTheme.colors.onTertiary,
            textAlign = TextAlign.Center
        )
        // Save button
        ModusButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .kmpTestTag("Save"),
            text = "Save",
            style = ButtonStyle.PRIMARY,
            onClick = onSave
        )
    }
}

private suspend fun handleSingleDocument(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    attributeDefinitionId: ObjectRef<String?>,
    onNavigateForResult: suspend (String) -> Any?,
    addAttachmentToDb: (Long?, String?, String?, String?, String?, String?, String?, String?, Boolean) -> Unit,
    commentId: ObjectRef<Long?>,
    columnName: ObjectRef<String?>
) {
    // Only the first document is used; an empty list returns before any navigation happens.
    val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return
    // Missing EXIF data is encoded as an empty JSON object, so the route always carries the
    // parameter; null values inside the map are kept.
    val exifDataJson = Json.encodeToString(MapSerializer(String.serializer(), String.serializer().nullable), documentInfo.exifData ?: emptyMap())
    // The JSON is encoded first so that its characters can travel as a single query value.
    val encodedExifData = encodeURLParam(exifDataJson)
    
    val routePath = "/documents-properties-view"
        .addQueryParamToRoutePath("DOCUMENT_PATH_KEY", documentInfo.fullPath)
        .addQueryParamToRoutePath("DOCUMENT_NAME", documentInfo.fileName)
        .addQueryParamToRoutePath("FOLDER_ID", folderId)
        .addQueryParamToRoutePath("FILE_EXTENSION", documentInfo.fileExtension)
        .addQueryParamToRoutePath("DOCUMENT_TYPE", "${documentResult.cameraDocumentType}")
        .addQueryParamToRoutePath("IMAGE_EXIF_DATA", encodedExifData)
        .let { path ->
            if (internalId != null) {
                path.addQueryParamToRoutePath("RELATED_INTERNAL_ID", internalId)
            } else path
        }
        .let { path ->
            val currentAtt = attributeDefinitionId.element
            // Optional parameters are appended only when present, so no empty keys appear in the
            // route.
            if (currentAtt != null) {
                path.addQueryParamToRoutePath("ATTRIBUTE_DEFINITION_ID", currentAtt)
            } else path
        }
    
    // Suspends until the properties screen returns; anything other than a DocumentResult,
    // including null, ends the call without saving.
    val resultRaw = onNavigateForResult(routePath)
    val result = resultRaw as? DocumentResult

    // An edited result with no documents saves nothing.
    result?.let { editedDocResult ->
        editedDocResult.documentsInfo.firstOrNull()?.let { editedDoc ->
            addAttachmentToDb(
                commentId.element,
                editedDoc.fullPath,
                editedDoc.fileName,
                editedDoc.fileExtension,
                attributeDefinitionId.element,
                null,
                editedDoc.description,
                columnName.element,
                true
            )
        }
    }
}

private fun handleMultipleDocuments(
    documentResult: DocumentResult,
    addAttachmentToDb: (Long?, String?, String?, String?, String?, String?, String?, String?, Boolean) -> Unit,
    commentId: ObjectRef<Long?>,
    attributeDefinitionId: ObjectRef<String?>,
    columnName: ObjectRef<String?>
) {
    // Every document is saved directly, without the properties screen, with the final flag false;
    // an empty list saves nothing.
    documentResult.documentsInfo.forEach { document ->
        addAttachmentToDb(
            commentId.element,
            document.fullPath,
            document.fileName,
            document.fileExtension,
            attributeDefinitionId.element,
            null,
            document.description,
            columnName.element,
            false
        )
    }
}
