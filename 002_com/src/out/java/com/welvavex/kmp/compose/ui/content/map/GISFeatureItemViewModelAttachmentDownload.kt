/*
 * Opens or downloads an attachment depending on its sync status. A synced file is opened from its
 * local media path. A download already in progress is left alone. Any other status starts a
 * download. If that download fails, the failure is passed to handleAttachmentSyncError with a
 * network or generic error code.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.MapNetworkError
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.util.errorLog

/**
 * The cast throws if the event is not a ViewAttachmentEvent, so only that event type may be passed
 * here.
 */
internal suspend fun GISFeatureItemViewModel.downloadAttachment(newValue: TypeViewAttachmentsUIEvent) {
    (newValue as TypeViewAttachmentsUIEvent.ViewAttachmentEvent).displayItem.let { displayItem ->
        when (displayItem.syncStatus) {
            AttachmentSyncStatus.SYNCED -> {
                attachmentRepositoryInterface.dependencyHelper.fileViewHelper.viewAttachment(
                    displayItem.mediaPath,
                    displayItem.contentType,
                )
            }

            AttachmentSyncStatus.DOWNLOADING -> {
                // A download is already running for this attachment
            }

            else -> {
                // The local name is the file global id, a hyphen, then the attachment name; for
                // example, id F1 and name photo.jpg give F1-photo.jpg.
                val unqualifiedName = "${displayItem.fileGlobalId}-${displayItem.attachmentName}"
                val featureAttachmentId = displayItem.serverId ?: run {
                    errorLog("Downloading Attachment - featureAttachmentId is null")
                    // With no server id there is nothing to fetch, so this leaves the let block
                    // and the function ends without raising an error event.
                    return@let
                }

                runCatching {
                    attachmentsSync.downloadAttachment(
                        featureAttachmentId,
                        displayItem.attachmentId,
                        unqualifiedName,
                        "GIS form",
                    )
                }.onFailure { e ->
                    errorLog("Failed to download attachment for GIS Feature: $gisFeatureId", e)
                    // Only MapNetworkError gets the no-network code; any other throwable gets the
                    // generic download-failure code.
                    if (e is MapNetworkError) {
                        handleAttachmentSyncError("GIS_FEATURE_DETAIL_FAILED_NO_NETWORK")
                    } else {
                        handleAttachmentSyncError("GIS_FEATURE_DETAIL_FAILED_TO_DOWNLOAD_ATTACHMENTS")
                    }
                }
            }
        }
    }
}
