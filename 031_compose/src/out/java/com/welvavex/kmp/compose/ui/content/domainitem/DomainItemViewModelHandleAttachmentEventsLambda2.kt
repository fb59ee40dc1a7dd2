/*
 * Handles a view-attachment event by its sync status. A synced attachment opens from its media
 * path, one that is downloading is left alone, and any other status starts a download. A download
 * needs the domain item type id, the server id and a file name; if any of these is null, the code
 * logs and stops. A failed download is logged, and for items whose related type is "GeoServices"
 * it also raises a feature sync error that depends on the kind of failure.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.MapNetworkError
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.util.errorLog

import unnamed.FILE_PATH_SEPARATOR

internal class DomainItemViewModelHandleAttachmentEventsLambda2(
private val attachmentEvent: TypeViewAttachmentsUIEvent,
private val viewModel: DomainItemViewModel,
private val domainItemTypeId: String?,
) {
suspend operator fun invoke() {
    // Throws if the event is not a ViewAttachmentEvent.
    val displayItem = (attachmentEvent as TypeViewAttachmentsUIEvent.ViewAttachmentEvent).displayItem
    if (displayItem.syncStatus == AttachmentSyncStatus.SYNCED) {
        viewModel.attachmentRepositoryInterface.dependencyHelper.fileViewHelper.viewAttachment(
            displayItem.mediaPath,
            displayItem.contentType,
        )
    } else if (displayItem.syncStatus != AttachmentSyncStatus.DOWNLOADING) {
        val attachmentId = displayItem.serverId
        // Keeps only the text after the last separator, so a path of dir, separator, a.pdf gives
        // a.pdf.
        val unqualifiedName = displayItem.filename?.split(FILE_PATH_SEPARATOR)?.lastOrNull()
        if (domainItemTypeId == null || attachmentId == null || unqualifiedName == null) {
            errorLog(
                "Downloading Attachment - DomainItemTypeId/attachmentId/unqualifiedName is null",
            )
            return
        }
        try {
            viewModel.attachmentsSync.downloadAttachment(
                attachmentId,
                displayItem.attachmentId,
                displayItem.fileGlobalId,
                unqualifiedName,
                displayItem.mediaSize,
                domainItemTypeId,
            )
        } catch (e: Throwable) {
            if (viewModel.domainItemData?.relateditemtype ==
                "GeoServices"
            ) {
                errorLog(
                    "Failed to download attachment $attachmentId for GIS Feature: ${displayItem.relatedInternalId}",
                    e,
                )
                // A MapNetworkError selects the no-network message key, and every other failure
                // selects the download-failed key.
                when (e) {
                    is MapNetworkError -> {
                        viewModel.handleFeatureAttachmentSyncError(
                            "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK",
                        )
                    }

                    else -> viewModel.handleFeatureAttachmentSyncError(
                        "GIS_FEATURE_DETAIL_FAILED_TO_DOWNLOAD_ATTACHMENTS",
                    )
                }
            } else {
                // For other domain items the failure is only logged, and this code shows no error.
                errorLog(
                    "Failed to download attachment $attachmentId for Domain Item: ${displayItem.relatedInternalId}",
                    e,
                )
            }
        }
    }
}
}
