/*
 * Handles a request to view an attachment according to its sync status. Synced attachments open
 * through the file view helper. Attachments that are still downloading are left alone. Any other
 * status starts a download by server id. The download needs the item type id, the server id and a
 * filename cut down to its last path segment. Failures other than cancellation are logged. For
 * GeoServices items they are also reported to the view model as either a network error or a
 * download error.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.MapNetworkError
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.util.errorLog
import kotlin.coroutines.cancellation.CancellationException
import unnamed.FILE_PATH_SEPARATOR

internal open class DomainItemViewModelHandleAttachmentEvents2(private val newValue: TypeViewAttachmentsUIEvent, private val viewModel: DomainItemViewModel, private val domainItemTypeId: String?) {
    open suspend operator fun invoke() {
        // The cast expects only ViewAttachmentEvent here. Any other event type throws
        // ClassCastException.
        val displayItem = (newValue as TypeViewAttachmentsUIEvent.ViewAttachmentEvent).displayItem
        when (displayItem.syncStatus) {
            AttachmentSyncStatus.SYNCED -> {
                viewModel.attachmentRepositoryInterface
                    .dependencyHelper
                    .fileViewHelper
                    .viewAttachment(filePath = displayItem.mediaPath, fileType = displayItem.contentType)
            }

            AttachmentSyncStatus.DOWNLOADING -> {
                // If the attachment is already downloading, do nothing
            }

            else -> {
                //Trigger the download from the server
                val unqualifiedName = displayItem.filename?.split(FILE_PATH_SEPARATOR)?.let {
                    // Keeps the text after the last FILE_PATH_SEPARATOR, so a path-qualified
                    // filename becomes a bare filename.
                    if (it.isNotEmpty()) {
                        it.last()
                    } else {
                        null
                    }
                }
                val attachmentId = displayItem.serverId
                if (domainItemTypeId != null && attachmentId != null && unqualifiedName != null) {
                    // runCatching would otherwise swallow CancellationException. The failure
                    // handler rethrows it so that coroutine cancellation still propagates.
                    runCatching {
                        viewModel.attachmentsSync.downloadAttachment(
                            cityworksAttachmentId = attachmentId,
                            entityAttachmentId = displayItem.attachmentId,
                            unqualifiedFilename = unqualifiedName,
                            domainItemTypeId = domainItemTypeId
                        )
                    }.onFailure { t ->
                        if (t is CancellationException) throw t
                        // Only GeoServices items raise an error in the view model. MapNetworkError
                        // maps to the no-network code and any other failure maps to the
                        // download-failed code.
                        if (viewModel.domainItemData?.relateditemtype == "GeoServices") {
                            errorLog("Failed to download attachment $attachmentId for GIS Feature: ${displayItem.relatedInternalId}", t)
                            if (t is MapNetworkError) {
                                viewModel.handleFeatureAttachmentSyncError("GIS_FEATURE_DETAIL_FAILED_NO_NETWORK")
                            } else {
                                viewModel.handleFeatureAttachmentSyncError("GIS_FEATURE_DETAIL_FAILED_TO_DOWNLOAD_ATTACHMENTS")
                            }
                        } else {
                            errorLog("Failed to download attachment $attachmentId for Domain Item: ${displayItem.relatedInternalId}", t)
                        }
                    }
                } else {
                    // If any of the three values is null, no download is attempted. Nothing is
                    // reported to the view model; the case is only logged.
                    errorLog("Downloading Attachment - DomainItemTypeId/attachmentId/unqualifiedName is null")
                }
            }
        }
    }
}
