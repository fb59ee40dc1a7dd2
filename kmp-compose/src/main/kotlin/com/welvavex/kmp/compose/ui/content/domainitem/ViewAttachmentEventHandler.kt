/*
 * Handles a request to view one attachment. A synced file opens through the file view helper, a
 * file that is still downloading is left alone, and any other file is downloaded through the view
 * model's attachment sync, with failures logged and, for GeoServices items, reported. Each handler
 * is built with the event, the view model and the item type id, then run once as a suspend call.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.MapNetworkError
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.util.errorLog
import kotlin.coroutines.cancellation.CancellationException
import unnamed.FILE_PATH_SEPARATOR

internal class ViewAttachmentEventHandler(
    private val newValue: TypeViewAttachmentsUIEvent,
    private val model: DomainItemViewModel,
    private val domainItemTypeId: String?,
) {
    suspend operator fun invoke() {
        // The cast throws ClassCastException for any other event type, so callers must pass only a
        // ViewAttachmentEvent.
        val displayItem = (newValue as TypeViewAttachmentsUIEvent.ViewAttachmentEvent).displayItem
        if (displayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
            model.attachmentRepositoryInterface.dependencyHelper.fileViewHelper.viewAttachment(
                displayItem.mediaPath,
                displayItem.contentType,
            )
        } else if (displayItem.syncStatus == AttachmentSyncStatus.DOWNLOADING) {
            // nothing to do here.
        } else {
            // Keeps the last path segment, so a filename like "docs" + separator + "report.pdf"
            // yields "report.pdf". A null filename yields null, and then no download starts.
            val unqualifiedName = displayItem.filename?.split(FILE_PATH_SEPARATOR)?.takeIf { it.isNotEmpty() }?.last()
            val attachmentId = displayItem.serverId
            if (domainItemTypeId != null && attachmentId != null && unqualifiedName != null) {
                val result = kotlin.runCatching {
                    model.attachmentsSync.downloadAttachment(
                        attachmentId,
                        displayItem.attachmentId,
                        displayItem.fileGlobalId,
                        unqualifiedName,
                        displayItem.mediaSize,
                        domainItemTypeId
                    )
                }
                // Cancellation is rethrown so coroutine cancellation propagates instead of being
                // logged as a failed download.
                result.exceptionOrNull()?.let { ex ->
                    if (ex is CancellationException) throw ex
                    // Display an error message if a GIS feature failed to download its attachment
                    if (model.getDomainItemData()?.relateditemtype == "GeoServices") {
                        errorLog(
                            "Failed to download attachment $attachmentId for GIS Feature: ${displayItem.relatedInternalId}",
                            ex
                        )
                        // A MapNetworkError gets the no-network message key, and every other
                        // failure gets the generic download-failure key.
                        if (ex is MapNetworkError) {
                            model.handleFeatureAttachmentSyncError("GIS_FEATURE_DETAIL_FAILED_NO_NETWORK")
                        } else {
                            model.handleFeatureAttachmentSyncError("GIS_FEATURE_DETAIL_FAILED_TO_DOWNLOAD_ATTACHMENTS")
                        }
                    } else {
                        errorLog(
                            "Failed to download attachment $attachmentId for Domain Item: ${displayItem.relatedInternalId}",
                            ex
                        )
                    }
                }
            } else {
                errorLog("Downloading Attachment - DomainItemTypeId/attachmentId/unqualifiedName is null")
            }
        }
    }
}
