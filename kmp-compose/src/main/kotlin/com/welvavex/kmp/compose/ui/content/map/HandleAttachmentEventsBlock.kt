/*
 * Handles a view-attachment event for a GIS feature. A synced attachment is opened from its local
 * media path; any other status except DOWNLOADING starts a download. Download failures are logged
 * and reported to the view model as an error code, while coroutine cancellation still propagates.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.MapNetworkError
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.util.errorLog
import kotlin.coroutines.cancellation.CancellationException

internal class HandleAttachmentEventsBlock(
    private val newValue: TypeViewAttachmentsUIEvent,
    private val viewModel: GISFeatureItemViewModel,
) {
    suspend fun run() {
        // The event must be a ViewAttachmentEvent; any other subtype makes this cast throw.
        val displayItem = (newValue as TypeViewAttachmentsUIEvent.ViewAttachmentEvent).displayItem
        if (displayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
            viewModel.attachmentRepositoryInterface
                .dependencyHelper
                .fileViewHelper
                .viewAttachment(displayItem.mediaPath, displayItem.contentType)
        } else if (displayItem.syncStatus != AttachmentSyncStatus.DOWNLOADING) {
            // Reached for every status other than SYNCED and DOWNLOADING, so an attachment already
            // downloading gets no second request; e.g. global id "abc" and name "photo.jpg" give
            // "abc-photo.jpg".
            val fileName = displayItem.fileGlobalId + "-" + displayItem.attachmentName
            // Without a server id the download cannot be requested, so it is logged and skipped
            // with no error shown.
            val featureAttachmentId = displayItem.serverId ?: run {
                errorLog("Downloading Attachment - featureAttachmentId is null")
                return
            }
            try {
                viewModel.attachmentsSync.downloadAttachment(
                    featureAttachmentId,
                    displayItem.attachmentId,
                    displayItem.fileGlobalId,
                    fileName,
                    displayItem.mediaSize,
                    "GIS form"
                )
            } catch (exception: Throwable) {
                // Rethrown so cancelling the coroutine is not treated as a download failure.
                if (exception is CancellationException) throw exception
                errorLog(
                    "Failed to download attachment for GIS Feature: ${viewModel.gisFeatureId}",
                    exception
                )
                // Only MapNetworkError maps to the no-network code; every other throwable maps to
                // the generic download failure code.
                val errorCode = if (exception is MapNetworkError) {
                    "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK"
                } else {
                    "GIS_FEATURE_DETAIL_FAILED_TO_DOWNLOAD_ATTACHMENTS"
                }
                viewModel.handleAttachmentSyncError(errorCode)
            }
        }
    }
}
