/*
 * Handles a tap on an attachment in a GIS feature view by opening, ignoring or downloading it,
 * depending on its sync status. Synced files open from their local media path, files already
 * downloading are left alone, and any other status starts a download. Download failures are logged
 * and reported through onSyncError as a string key, with network errors getting their own key.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.MapNetworkError
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.util.errorLog

public suspend fun GISFeatureHelper.handleAttachmentEvents(
    newValue: TypeViewAttachmentsUIEvent,
    gisFeatureId: String,
    onSyncError: (String) -> Unit,
) {
    // Only ViewAttachmentEvent is handled; any other event subtype makes this cast throw.
    val displayItem = (newValue as TypeViewAttachmentsUIEvent.ViewAttachmentEvent).displayItem
    when (displayItem.syncStatus) {
        AttachmentSyncStatus.SYNCED -> {
            attachmentRepositoryInterface.dependencyHelper.fileViewHelper.viewAttachment(
                filePath = displayItem.mediaPath,
                contentType = displayItem.contentType,
            )
        }

        AttachmentSyncStatus.DOWNLOADING -> {
            // Do nothing
        }

        else -> {
            // Joins the group id and the attachment name; for example, group "g1" and "a.jpg" give
            // "g1-a.jpg".
            val qualifiedAttachmentName =
                (displayItem.fileGlobalId + "-" + displayItem.attachmentName)
            val featureAttachmentId = displayItem.serverId

            // Without a server id there is nothing to fetch, so this logs and returns without
            // calling onSyncError.
            if (featureAttachmentId == null) {
                errorLog("Downloading Attachment - featureAttachmentId is null")
                return
            }

            try {
                attachmentsSync.downloadAttachment(
                    featureAttachmentId = featureAttachmentId,
                    localAttachmentId = displayItem.attachmentId,
                    attachmentGroupId = displayItem.fileGlobalId,
                    qualifiedAttachmentName = qualifiedAttachmentName,
                    metaDataSize = displayItem.mediaSize,
                    downloadSourceForLogging = "GIS form",
                )
            } catch (throwable: Throwable) {
                errorLog("Failed to download attachment for GIS Feature: $gisFeatureId", throwable)
                onSyncError(
                    if (throwable is MapNetworkError) "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" else "GIS_FEATURE_DETAIL_FAILED_TO_DOWNLOAD_ATTACHMENTS",
                )
            }
        }
    }
}
