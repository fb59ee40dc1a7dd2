/*
 * Extension functions on DomainItemViewModel that store a drawn signature image and fetch a stored
 * signature file, each running in its own coroutine in viewModelScope. When isUpdate is false,
 * saveSignature only adds a signature attachment entry. When it is true, saveSignature saves the
 * image under a freshly generated name and path, adds an entry, deletes the previous file and
 * rewrites the existing attachment record to point at the new file. downloadSignature skips items
 * already downloading, takes the last path segment as the file name and hands it to the attachment
 * sync, turning failures into logs or feature sync errors depending on the related item type.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.MapNetworkError
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.FILE_PATH_SEPARATOR

internal fun DomainItemViewModel.saveSignature(
    columnName: String,
    imageBitmap: ImageBitmap,
    isUpdate: Boolean,
    domainItemAttributes: Map<String, AttributeUiState>?,
    attachmentRepositoryInterface: AttachmentRepositoryInterface,
    fileDependenciesHelper: FileDependenciesHelperInterface,
) {
    // The body runs on Dispatchers.IO, off the main thread, where the file writes, file deletion
    // and repository calls happen.
    viewModelScope.launch(Dispatchers.IO) {
        // This is null when the attribute map is null or has no entry for the column. In that case
        // a new entry is still added with a null id, but the update branch only logs an error
        // instead of rewriting the record.
        val attributeDefinitionId = domainItemAttributes?.get(columnName)?.attributeDefinitionId

        if (!isUpdate) {
            attachmentRepositoryInterface.addNewSignatureAttachmentEntry(
                attributeDefinitionId = attributeDefinitionId,
                bitmap = imageBitmap,
                internalId = domainItemData?.internalid,
                typeId = domainItemData?.externalid
            )
            formModified()
        } else {
            val existingSignature = domainItemAttributes?.get(columnName)?.signatureAttachments?.firstOrNull()
            // An update with no existing signature for the column does nothing at all: no file is
            // saved and no entry is added.
            if (existingSignature == null) return@launch

            // This name and path, not the new entry's, are the ones written to the record by
            // updateAttachment below, with the extension fixed to "jpeg"; the image is saved there.
            val attachmentGeneratedName =
                attachmentRepositoryInterface.generateAttachmentFileNameAndPath (domainItemData?.externalid)

            // component1 of the generated result is used as the file name and component2 as the
            // full path where the bitmap is written.
            val fileName = attachmentGeneratedName.component1()
            val filePath = attachmentGeneratedName.component2()
            fileDependenciesHelper.fileStorage.saveFile(imageBitmap, filePath)

            attachmentRepositoryInterface.addNewSignatureAttachmentEntry(
                attributeDefinitionId = attributeDefinitionId,
                bitmap = imageBitmap,
                internalId = domainItemData?.internalid,
                typeId = domainItemData?.externalid
            )

            val oldFilePath = existingSignature.signatureAttachmentPath
            if (!oldFilePath.isNullOrBlank() && attributeDefinitionId != null && existingSignature.relatedInternalId != null) {
                // The old file is deleted only when the record update below runs.
                fileDependenciesHelper.fileStorage.deleteFiles(listOf(oldFilePath))
                info("Deleted old signature file: $oldFilePath")
            }

            val existingAttachmentRelatedItemId = existingSignature.relatedInternalId
            if (attributeDefinitionId != null && existingAttachmentRelatedItemId != null) {
                // The active attachment for the old related item and attribute supplies the
                // attachmentId and serverId passed on below; both are null if no attachment is
                // found.
                val existingAttachment = attachmentRepositoryInterface.findActiveAttachmentsByRelatedItemIdAndAttributeDefinitionId(
                    relatedItemId = existingAttachmentRelatedItemId,
                    attributeDefinitionId = attributeDefinitionId)

                // The record is tied to the current item's internalid rather than the old
                // relatedInternalId, and it keeps the previous signature's fileGlobalId.
                updateAttachment(
                    attachmentId = existingAttachment?.attachmentId,
                    relatedItemId = domainItemData?.internalid,
                    attachmentPath = filePath,
                    originalAttachmentName = fileName,
                    originalAttachmentExtension = "jpeg",
                    attributeDefinitionId = attributeDefinitionId,
                    serverId = existingAttachment?.serverId,
                    globalId = existingSignature.fileGlobalId,
                    columnName = columnName)
                info("Updated signature attachment for column: $columnName")
            } else {
                errorLog("AttributeDefinitionId or relatedInternalId is null for column: $columnName")
            }
        }
    }
}

internal fun DomainItemViewModel.downloadSignature(
    displayItem: SignatureAttachmentDisplayItem,
    domainItemTypeId: String?,
    attachmentsSync: AttachmentSyncInterface,
) {
    // No dispatcher is given, so the coroutine runs in viewModelScope's default context.
    viewModelScope.launch {
        // This prevents a second download from starting for an item whose download is already in
        // progress.
        if(displayItem.syncStatus == AttachmentSyncStatus.DOWNLOADING){
            return@launch
        }
        // split always returns at least one piece, so a path with no FILE_PATH_SEPARATOR yields
        // the whole path. The name is null only when the path is null.
        val unqualifiedName = displayItem.signatureAttachmentPath?.split(
            FILE_PATH_SEPARATOR
        )?.takeIf { it.isNotEmpty() }?.last()
        val attachmentId = displayItem.serverId
        if (domainItemTypeId != null && attachmentId != null && unqualifiedName != null) {
           try {
                // internalId and fileGlobalId are forced non-null with !!. A null throws inside
                // this try, so it is caught and reported like any other download failure.
                attachmentsSync.downloadAttachment(
                    attachmentId,
                    displayItem.internalId!!,
                    displayItem.fileGlobalId!!,
                    unqualifiedName,
                    null,
                    domainItemTypeId,
                )
           } catch (e: Throwable) {
                // Cancellation is rethrown so that cancelling viewModelScope stops the coroutine
                // instead of being reported as a download error.
                if (e is CancellationException) throw e
                if (domainItemData?.relateditemtype == "GeoServices") {
                    errorLog("Failed to download attachment $attachmentId for GIS Feature: ${displayItem.relatedInternalId}", e)
                    // A MapNetworkError is reported with the no-network key. Every other failure
                    // for a GeoServices item gets the failed-to-download key.
                    if (e is MapNetworkError) {
                        handleFeatureAttachmentSyncError(error = "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK")
                    } else {
                        handleFeatureAttachmentSyncError(error = "GIS_FEATURE_DETAIL_FAILED_TO_DOWNLOAD_ATTACHMENTS")
                    }
                } else {
                    errorLog("Failed to download attachment $attachmentId for Domain Item: ${displayItem.relatedInternalId}", e)
                }
           }
        } else {
            errorLog("Downloading Attachment - DomainItemTypeId/attachmentId/unqualifiedName is null")
        }
    }
}
