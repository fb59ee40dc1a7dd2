/*
 * Builds a fixed set of attachment display items and an attribute UI state that holds them, so
 * attachment views can be shown with known content. The list-building method passes each sample
 * through the single-item factory, which fills in the fields the samples never vary. The attribute
 * factory then wraps any such list, whether from the full sample set or built by hand, in a
 * photos-type attribute. Nothing is shared between calls, so each call returns new objects and the
 * methods can be called in any order.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toPersistentList

/**
 * Holds no state: each member builds its result from its arguments and literals alone.
 */
internal object TypeViewAttachmentsTestData {
    fun allItems(): ImmutableList<AttachmentListDisplayItem> {

        // Local counter, so every call restarts at 100. The first ten items post-increment it and
        // the last reads it without incrementing, giving eleven distinct ids from 100 to 110. Ids
        // therefore repeat across separate calls.
        var attachmentId: Long = 100

        // The first four items are photos covering four sync statuses (unsynced, downloading,
        // don't-auto-download, synced). The other seven are synced items of one other type each.
        // The byteCountString text and mediaSize are passed as separate literals and nothing here
        // derives one from the other, so "900kb" sits beside 90000L. The result is converted to a
        // persistent list to match the ImmutableList return type.
        return listOf(
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.UNSYNCED,
                attachmentType = AttachmentType.PHOTO,
                attachmentName = "New Image 123",
                byteCountString = "1999kb",
                contentType = "image/jpeg",
                mediaSize = 1999L,
            ),
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.DOWNLOADING,
                attachmentType = AttachmentType.PHOTO,
                attachmentDescription = "Image123123",
                attachmentName = "Image Downloading",
                byteCountString = "900kb",
                contentType = "image/png",
                mediaSize = 90000L,
            ),
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.DONT_AUTO_DOWNLOAD,
                attachmentType = AttachmentType.PHOTO,
                attachmentDescription = "Don't Download",
                attachmentName = "Image Don't Auto Download",
                byteCountString = "600kb",
                contentType = "image/png",
                mediaSize = 6000L,
            ),
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.SYNCED,
                attachmentType = AttachmentType.PHOTO,
                attachmentDescription = "Test Image Downloaded",
                attachmentName = "Image File Downloaded",
                byteCountString = "450kb",
                contentType = "image/jpeg",
                mediaSize = 4500L,
            ),
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.SYNCED,
                attachmentType = AttachmentType.VIDEO,
                attachmentDescription = "Test Video Downloaded",
                attachmentName = "Video File Downloaded",
                byteCountString = "200kb",
                contentType = "video/mp4",
                mediaSize = 2000L,
            ),
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.SYNCED,
                attachmentType = AttachmentType.PDF,
                attachmentName = "Test PDF 1",
                byteCountString = "600kb",
                contentType = "application/pdf",
                mediaSize = 6000L,
            ),
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.SYNCED,
                attachmentType = AttachmentType.SPREADSHEET,
                attachmentDescription = "Water Asset Sheet",
                attachmentName = "Sheet Water Asset",
                byteCountString = "120kb",
                contentType = "application/vnd.ms-excel",
                mediaSize = 1220L
            ),
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.SYNCED,
                attachmentType = AttachmentType.DOCUMENT,
                attachmentDescription = "Test Document",
                attachmentName = "Document example platform",
                byteCountString = "5980kb",
                contentType = "application/msword",
                mediaSize = 59800L,
            ),
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.SYNCED,
                attachmentType = AttachmentType.PRESENTATION,
                attachmentName = "Sample Presentation",
                byteCountString = "709kb",
                contentType = "application/vnd.ms-powerpoint",
                mediaSize = 7090L,
            ),
            createAttachmentItem(
                attachmentId = attachmentId++,
                syncStatus = AttachmentSyncStatus.SYNCED,
                attachmentType = AttachmentType.ARCHIVE,
                attachmentDescription = "Archive File",
                attachmentName = "Test Archive File",
                byteCountString = "8090kb",
                contentType = "application/zip",
                mediaSize = 80900L,
            ),
            createAttachmentItem(
                attachmentId = attachmentId,
                syncStatus = AttachmentSyncStatus.SYNCED,
                attachmentType = AttachmentType.AUDIO,
                attachmentDescription = "Sound Test",
                attachmentName = "Test Sound File",
                byteCountString = "300kb",
                contentType = "audio/mp3",
                mediaSize = 3000L,
            ),
        ).toPersistentList()
    }

    /**
     * Each parameter except the id has a default: DONT_AUTO_DOWNLOAD status, null type, empty
     * strings, zero size and a null secondary description. For example,
     * createAttachmentItem(attachmentId = 5) yields item 5 with no type, an empty name and size 0.
     * The guid and filePath are always empty strings whatever the arguments, so callers cannot set
     * them through this factory.
     */
    fun createAttachmentItem(
        attachmentId: Long,
        syncStatus: AttachmentSyncStatus = AttachmentSyncStatus.DONT_AUTO_DOWNLOAD,
        attachmentType: AttachmentType? = null,
        attachmentDescription: String = "",
        attachmentName: String = "",
        byteCountString: String = "",
        contentType: String = "",
        mediaSize: Long = 0L,
        secondaryRelatedItemDescription: String? = null
    ) = AttachmentListDisplayItem(
        attachmentId = attachmentId,
        guid = "",
        attachmentType = attachmentType,
        contentType = contentType,
        mediaSize = mediaSize,
        filePath = "",
        syncStatus = syncStatus,
        attachmentName = attachmentName,
        attachmentDescription = attachmentDescription,
        byteCountString = byteCountString,
        secondaryRelatedItemDescription = secondaryRelatedItemDescription
    )

    /**
     * Every attribute built here has the photos field type, the id "cwAttachments", an empty name,
     * a null value, editing enabled and "preview" as its description. Only the attachments vary.
     * Its config turns on both previewOnGrid and allowMultiple. An empty input list gives an
     * attribute with no attachments. The list is converted to a persistent list because the
     * attachments field is given one here.
     */
    fun createAttachmentAttribute(attachments: List<AttachmentListDisplayItem>) =
        AttributeUiState(
            typeView = FieldType.FieldTypePhotos,
            attributeDefinitionId = "cwAttachments",
            name = "",
            value = null,
            isEnabledForEdit = true,
            attachments = attachments.toPersistentList(),
            description = "preview",
            config = AttributeDefinitionData.Config(
                previewOnGrid = true,
                allowMultiple = true
            )
        )
}
