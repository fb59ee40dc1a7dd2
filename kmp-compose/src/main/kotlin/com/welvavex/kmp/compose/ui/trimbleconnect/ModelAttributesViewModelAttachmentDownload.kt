/*
 * Handles a request to view a model object's attachment. A synced attachment opens from its local
 * media path, and one that is already downloading is ignored. Any other status starts a download
 * through attachmentsSync, and a failure is logged and passed to handleAttachmentSyncError.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.util.errorLog

internal suspend fun ModelAttributesViewModel.downloadModelAttachment(
    newValue: TypeViewAttachmentsUIEvent
) {
    // Callers must pass only a ViewAttachmentEvent, because any other event subtype makes this
    // cast throw.
    val displayItem = (newValue as TypeViewAttachmentsUIEvent.ViewAttachmentEvent).displayItem
    val fileGlobalId = displayItem.fileGlobalId
    val attachmentType = displayItem.contentType
    if (displayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
        attachmentRepositoryInterface.dependencyHelper.fileViewHelper.viewAttachment(
            path = displayItem.mediaPath,
            contentType = attachmentType
        )
        return
    } else if (displayItem.syncStatus == AttachmentSyncStatus.DOWNLOADING) {
        return // attachment download is in progress
    }

    // The file global id keeps local file names distinct, so id "abc" with name "plan.pdf" gives
    // "abc-plan.pdf".
    val fileName = "$fileGlobalId-${displayItem.attachmentName}"
    val featureAttachmentId = displayItem.serverId
    // Without a server id there is nothing to fetch, so the function logs and stops.
    if (featureAttachmentId == null) {
        errorLog("Downloading Attachment - featureAttachmentId is null")
        return
    }

    // Download failures are caught here and do not propagate to the caller.
    runCatching {
        attachmentsSync.downloadAttachment(
            attachmentId = featureAttachmentId,
            attachmentLocalId = displayItem.attachmentId,
            fileGlobalId = fileGlobalId,
            fileName = fileName,
            mediaSize = displayItem.mediaSize,
            domainItemTypeId = "Model form"
        )
    }.onFailure {
        errorLog(message = "Failed to download attachment for Model Feature: $objectId", throwable = it)
        handleAttachmentSyncError(it)
    }
}
