/*
 * Supplies fixed attachment data for previews and tests of the attachment type view. allItems
 * builds a list of AttachmentListDisplayItem values through createAttachmentItem, and
 * createAttachmentAttribute wraps any such list in an AttributeUiState set up as an editable
 * attachment field. No state is kept between calls: each call builds new objects, and local ids
 * start again at 100.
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

object TypeViewAttachmentsTestData {

    /**
     * Returns eleven items with local ids 100 through 110. The first four are photos in the
     * UNSYNCED, DOWNLOADING, DONT_AUTO_DOWNLOAD and SYNCED states. After them comes one SYNCED
     * item each for video, PDF, spreadsheet, document, presentation, archive and audio.
     */
    fun allItems(): ImmutableList<AttachmentListDisplayItem> {

        // Each item takes the value and then the counter goes up by one, so the first item gets
        // 100 and the counter then reads 101. The last item passes localId without ++, so it takes
        // 110.
        var localId: Long
        //For Local Ids
        localId = 100
        // Calls without argument names follow the parameter order, so the fourth argument is the
        // description and the fifth is the name. In the second item "Image123123" becomes the
        // description and "Image Downloading" the name. Calls with named arguments leave the
        // description empty. byteCountString and mediaSize are set separately here, and neither is
        // computed from the other.
        return listOf(
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.UNSYNCED,
                AttachmentType.PHOTO,
                attachmentName = "New Image 123",
                byteCountString = "1999kb",
                contentType = "image/jpeg",
                mediaSize = 1999
            ),
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.DOWNLOADING,
                AttachmentType.PHOTO,
                "Image123123",
                "Image Downloading",
                "900kb",
                "image/png",
                90000
            ),
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.DONT_AUTO_DOWNLOAD,
                AttachmentType.PHOTO,
                "Don't Download",
                "Image Don't Auto Download",
                "600kb",
                "image/png",
                6000
            ),
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.SYNCED,
                AttachmentType.PHOTO,
                "Test Image Downloaded",
                "Image File Downloaded",
                "450kb",
                "image/jpeg",
                4500
            ),
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.SYNCED,
                AttachmentType.VIDEO,
                "Test Video Downloaded",
                "Video File Downloaded",
                "200kb",
                "video/mp4",
                2000
            ),
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.SYNCED,
                AttachmentType.PDF,
                attachmentName = "Test PDF 1",
                byteCountString = "600kb",
                contentType = "application/pdf",
                mediaSize = 6000
            ),
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.SYNCED,
                AttachmentType.SPREADSHEET,
                "Water Asset Sheet",
                "Sheet Water Asset",
                "120kb",
                "application/vnd.ms-excel",
                1220
            ),
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.SYNCED,
                AttachmentType.DOCUMENT,
                "Test Document",
                "Document sample suite",
                "5980kb",
                "application/msword",
                59800
            ),
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.SYNCED,
                AttachmentType.PRESENTATION,
                attachmentName = "Sample Presentation",
                byteCountString = "709kb",
                contentType = "application/vnd.ms-powerpoint",
                mediaSize = 7090
            ),
            createAttachmentItem(
                localId++,
                AttachmentSyncStatus.SYNCED,
                AttachmentType.ARCHIVE,
                "Archive File",
                "Test Archive File",
                "8090kb",
                "application/zip",
                80900
            ),
            createAttachmentItem(
                localId,
                AttachmentSyncStatus.SYNCED,
                AttachmentType.AUDIO,
                "Sound Test",
                "Test Sound File",
                "300kb",
                "audio/mp3",
                3000
            )
        ).toPersistentList()
    }

    /**
     * Builds the state for a photos field under standardId cwAttachments, with an empty guid and
     * no value, a visible header and the "preview" placeholder. Its config marks the field as
     * editable and as an attachment field. The input is turned into a persistent list, so later
     * changes to a mutable list that was passed in do not show up in the state.
     */
    fun createAttachmentAttribute(
        attachments: List<AttachmentListDisplayItem>
    ): AttributeUiState =
        AttributeUiState(
            type = FieldType.FieldTypePhotos,
            standardId = "cwAttachments",
            guid = "",
            value = null,
            showHeader = true,
            attachmentsList = attachments.toPersistentList(),
            contentPlaceHolder = "preview",
            config = AttributeDefinitionData.Config(
                isEditable = true,
                isAttachmentField = true
            )
        )

    /**
     * Only attachmentId is required. The defaults give an item with no type, DONT_AUTO_DOWNLOAD
     * status, empty strings, zero mediaSize and no secondary description.
     */
    fun createAttachmentItem(
        attachmentId: Long,
        syncStatus: AttachmentSyncStatus = AttachmentSyncStatus.DONT_AUTO_DOWNLOAD,
        attachmentType: AttachmentType? = null,
        attachmentDescription: String = "",
        attachmentName: String = "",
        byteCountString: String = "",
        contentType: String = "",
        mediaSize: Long = 0,
        secondaryRelatedItemDescription: String? = null
    ): AttachmentListDisplayItem {
        // The server id and the primary related description are always empty, whatever the caller
        // passes. contentType is stored as the attachment's MIME type.
        return AttachmentListDisplayItem(
            attachmentLocalId = attachmentId,
            attachmentServerId = "",
            attachmentMimeType = contentType,
            mediaSize = mediaSize,
            relatedItemAttachmentType = attachmentType,
            primaryRelatedItemDescription = "",
            attachmentSyncStatus = syncStatus,
            attachmentName = attachmentName,
            attachmentDescription = attachmentDescription,
            byteCountString = byteCountString,
            secondaryRelatedItemDescription = secondaryRelatedItemDescription
        )
    }
}
