/*
 * Converts attachment domain models into two display item shapes, one for attachment lists and one
 * for signature fields, and works out which quick actions to hide for a domain item. Both
 * conversions replace a null content type or description with an empty string. getExcludedActions
 * builds its set from requiresUserAction first and checks the item status only when that flag is
 * not false.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.FileUtils
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Extension function to convert AttachmentDomainModel to AttachmentListDisplayItem
 * This properly computes fields that are not in the data model
 */
fun AttachmentDomainModel.toAttachmentListDisplayItem(): AttachmentListDisplayItem {
    // Compute size display text
    val sizeDisplayText = size?.let { size ->
        if (size > 0) FileUtils.getSizeDisplayText(size) else ""
    } ?: ""

    // Determine if attachment is editable
    val editable = this.isEditable

    // Size text is empty for a null, zero or negative size; for example, 2048 goes through
    // FileUtils.getSizeDisplayText, while 0 and null both give "". The null size itself becomes
    // 0L, and the option text comes from secondaryRelatedItemDescription.
    return AttachmentListDisplayItem(
        attachmentId = attachmentId,
        fileGlobalId = fileGlobalId,
        serverId = serverId,
        unityNotifiedStatus = unityNotifiedStatus,
        relatedItemInternalId = relatedItemInternalId,
        status = status,
        fileContentType = contentType ?: "",
        fileSize = size ?: 0L,
        type = type,
        filePath = filePath,
        folderId = folderId,
        downloaded = downloaded,
        fileName = filename,
        name = name,
        description = description ?: "",
        sizeDisplayText = sizeDisplayText,
        isEditable = editable,
        attributeDefinitionId = attributeDefinitionId,
        displayTextOfOptionSelected = secondaryRelatedItemDescription
    )
}


/**
 * Extension function to convert AttachmentDomainModel to SignatureAttachmentDisplayItem
 * @param columnName Optional column name, defaults to null
 */
fun AttachmentDomainModel.toSignatureAttachmentDisplayItem(
    columnName: String? = null,
): SignatureAttachmentDisplayItem {
    // The title reuses attachmentId rather than name, and isDownloaded is true only when
    // downloaded equals SYNCED. The column name fills secondaryRelatedItemDescription instead of
    // the model's own value.
    return SignatureAttachmentDisplayItem(
        attachmentId = this.attachmentId,
        attributeDefinitionId = this.attributeDefinitionId,
        secondaryRelatedItemDescription = columnName,
        fileGlobalId = this.fileGlobalId,
        serverId = this.serverId,
        title = this.attachmentId,
        description = this.description ?: "",
        filePath = this.filePath,
        isDownloaded = this.downloaded == AttachmentSyncStatus.SYNCED,
        relatedItemId = this.relatedItemInternalId,
        status = this.status,
        downloaded = this.downloaded,
        contentType = this.contentType ?: "",
    )
}


/**
 * Gets the excluded actions
 */
fun DomainItemData.getExcludedActions(): Set<String> {
    val exclusions = mutableSetOf<String>()
    // The comparison with false sends a null flag to the else branch, so null is treated the same
    // as true.
    if (requiresUserAction == false) {
        exclusions.addAll(
            setOf(
                "Attach",
                "Sync",
                "Discard Local Draft"
            )
        )
    } else {
        //if domainitem is in created state, exclude duplicate
        if (domainitemstatus_id == text(SharedRes.strings.create_status)) {
            // Duplicate is hidden only when the status id equals the localized create_status text.
            exclusions.add(QuickActionItems.DUPLICATE.displayName)
        }
    }
    // Empty when user action is required and the status is not the create status.
    return exclusions
}
