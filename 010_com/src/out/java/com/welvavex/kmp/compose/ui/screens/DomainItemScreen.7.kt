package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

/**
 * Routes captured documents to the attachment handlers, along with the field or comment the
 * capture was started from.
 */
suspend fun onImageCaptureCompletion(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    onNavigateForResult: suspend (String) -> Any?,
    addAttachmentToDb: (
        srcUri: Long,
        attributeDefinitionId: String,
        comments: String,
        documentGuid: String,
        dataSource: String,
        attachmentID: String,
        fileName: String,
        assetId: String,
        isRetry: Boolean
    ) -> Unit
) {

    // attributeDefinitionId and columnName are set only for field documents, and commentId only
    // for comment documents, so at most one group is non-null. Any other target passes all three
    // as null.
    val attributeDefinitionId: String? = if (documentResult.documentActionTarget is DocumentActionTarget.ActivityFieldDocument) {
        (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).attributeDefinitionId
    } else {
        null
    }

    val columnName: String? = if (documentResult.documentActionTarget is DocumentActionTarget.ActivityFieldDocument) {
        (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).columnName
    } else {
        null
    }

    val commentId: Long? = if (documentResult.documentActionTarget is DocumentActionTarget.ActivityCommentDocument) {
        (documentResult.documentActionTarget as DocumentActionTarget.ActivityCommentDocument).commentId
    } else {
        null
    }

    // Only exactly one document takes the single-document path. An empty list and two or more
    // documents both go to handleMultipleDocuments.
    when (documentResult.documentsInfo.size) {
        1 -> handleSingleDocument(
            documentResult = documentResult,
            folderId = folderId,
            internalId = internalId,
            attributeDefinitionId = attributeDefinitionId,
            onNavigateForResult = onNavigateForResult,
            addAttachmentToDb = addAttachmentToDb,
            commentId = commentId,
            columnName = columnName
        )

        else -> handleMultipleDocuments(
            documentResult = documentResult,
            addAttachmentToDb = addAttachmentToDb,
            commentId = commentId,
            attributeDefinitionId = attributeDefinitionId,
            columnName = columnName
        )
    }

}

@Composable
private fun PagerScope.AttributeEditorPage(
    currentTab: CustomFieldPage?,
    attributesUiState: AttributesUiState,
    onUiEvent: (AttributesUiEvent) -> Unit,
    onFieldValueChanged: (FieldValue) -> Unit,
    pageIndex: Int,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier,
    ) {
        // Comparing with true treats a null tab the same as a tab without a location field, so the
        // status bar stays hidden.
        if (currentTab?.hasLocationField == true) {
            LocationStatus(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.primaryContainer)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
        // The editor is always shown, below the optional location status.
        AttributesEditor(
            attributesUiState = attributesUiState,
            pageIndex = pageIndex,
            onUiEvent = onUiEvent,
            onFieldValueChanged = onFieldValueChanged,
        )
    }
}
