/*
 * Routes finished camera or gallery results to attachment handlers and supplies small helpers for
 * the item screen. The capture-completion function reads the document target to pick out an
 * attribute definition, column and comment id, then passes them with the result to the single- or
 * multiple-document handler. An extension maps camera document types to add-action values, and a
 * private composable lays out one attribute editor page, with a location status banner when the
 * page needs it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AlertDialogUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// A single document is handled on the IO dispatcher when a scope is given, otherwise in place;
// several documents are handed to the multiple-document handler.
suspend fun onImageCaptureCompletion(
    documentResult: DocumentResult,
    folderId: String,
    internalId: String?,
    coroutineScope: CoroutineScope? = null,
    onNavigateForResult: suspend (String) -> Any,
    addAttachmentToDb: (Long, String, String, String, String, String, String, String, Boolean) -> Unit
) {
    // Both stay null unless the target is an activity field document, so handlers receive nulls
    // for comment and plain attachments.
    var targetAttributeDefinitionId: String? = null
    var targetColumnName: String? = null
    when (val target = documentResult.documentActionTarget) {
        is DocumentActionTarget.ActivityFieldDocument -> {
            targetAttributeDefinitionId = target.attributeDefinitionId
            targetColumnName = target.columnName
        }
        else -> {}
    }

    // Only a comment-document target yields a comment id; a field target gives null here while
    // filling the two values above.
    val targetCommentId =
        when (documentResult.documentActionTarget) {
            is DocumentActionTarget.ActivityCommentDocument -> {
                (documentResult.documentActionTarget as DocumentActionTarget.ActivityCommentDocument).commentId
            }
            else -> {
                null
            }
        }
    // Exactly one document takes the single path, which also gets the folder, internal id and
    // navigation callback; zero or several documents go to the multiple handler.
    if (documentResult.documentsInfo.size == 1) {
        // launch returns a non-null Job, so the elvis branch runs only when no scope is given;
        // with a scope this function returns before the handler finishes.
        coroutineScope?.launch(Dispatchers.IO) {
            onImageCaptureCompletionHandleSingleDocument(
                documentResult,
                folderId,
                internalId,
                targetAttributeDefinitionId,
                onNavigateForResult,
                addAttachmentToDb,
                targetCommentId,
                targetColumnName
            )
        } ?: onImageCaptureCompletionHandleSingleDocument(
            documentResult,
            folderId,
            internalId,
            targetAttributeDefinitionId,
            onNavigateForResult,
            addAttachmentToDb,
            targetCommentId,
            targetColumnName
        )
    } else {
        // Note the argument order here: comment id comes before the attribute definition id,
        // unlike the single-document call.
        onImageCaptureCompletionHandleMultipleDocuments(
            documentResult,
            addAttachmentToDb,
            targetCommentId,
            targetAttributeDefinitionId,
            targetColumnName
        )
    }
}

/**
 * The when is an expression over the enum, so a new camera type fails to compile until it is
 * mapped here; MAP_CAPTURE becomes MARKUP_MAP.
 */
fun com.welvavex.data.repository.util.CameraDocumentType.toDocumentAddAction(): DocumentAddAction {
    return when (this) {
        com.welvavex.data.repository.util.CameraDocumentType.CAMERA -> DocumentAddAction.CAMERA
        com.welvavex.data.repository.util.CameraDocumentType.GALLERY -> DocumentAddAction.GALLERY
        com.welvavex.data.repository.util.CameraDocumentType.VIDEO -> DocumentAddAction.VIDEO
        com.welvavex.data.repository.util.CameraDocumentType.MAP_CAPTURE -> DocumentAddAction.MARKUP_MAP
    }
}

@Composable
private fun attributeEditorPage(
    currentTab: CustomFieldPage?,
    attributesUiState: AttributesUiState,
    onUiEvent: (AttributeUiEvent) -> Unit,
    onFieldValueChanged: (Pair<String, Any?>) -> Unit,
    pageIndex: Int
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null tab counts as false, so no banner is shown and only the editor is laid out.
        if (currentTab?.hasLocationField == true) {
            LocationStatus(
                modifier = Modifier.fillMaxWidth().background(
                    color = ModusTheme.colors.primaryContainer
                ).padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }

        // The editor gets the whole attributes state plus pageIndex, so the index picks which
        // page's fields appear.
        AttributesEditor(
            stateAttributes = attributesUiState,
            pageIndex = pageIndex,
            onUiEvent = onUiEvent,
            onFieldValueChanged = onFieldValueChanged
        )
    }
}


/**
 * Runs the dialog state's confirm callback.
 */
private fun alertDialogConfirm(alertDialogUiState: AlertDialogUiState, string: String) {
    alertDialogUiState.onConfirm.invoke()
}
