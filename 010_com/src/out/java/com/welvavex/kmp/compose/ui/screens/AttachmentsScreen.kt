package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentDisplayItem

/**
 * Holds the attachments screen's route and title together with sample attachment data built in
 * code.
 */
object AttachmentsScreen {

    const val route = "/attachments"

    const val title = "Attachments"

    /**
     * onBack defaults to a no-op, so callers with no back navigation can leave it out.
     */
    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        // The title shown comes from this object's title constant, so it stays in step with the
        // route entry.
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack
        ) {
        }
    }
	
		/**
		 * The defaults give an editable view that allows adding attachments; pass false and true
		 * to get a locked view.
		 */
		fun getSampleAttachmentTypeViewDisplayItem(
        canAddAttachments: Boolean = true,
        isReadOnly: Boolean = false,
        ): TypeViewAttachmentDisplayItem {
        // Each call builds a new list through getSampleAttachmentList, so callers never share one
        // instance.
        return TypeViewAttachmentDisplayItem(
            attachmentList = getSampleAttachmentList(),
            isReadOnly = isReadOnly,
            canAddAttachments = canAddAttachments,
        )
    }
	
	/**
	 * The samples cover the UNSYNCED, DOWNLOADING, DONT_AUTO_DOWNLOAD and SYNCED states and the
	 * photo, video, PDF, spreadsheet, document, presentation, archive and audio types, each with a
	 * matching MIME type.
	 */
	fun getSampleAttachmentList(): List<AttachmentListDisplayItem> {
        // uId++ is a post-increment, so the first entry gets 100 and the counter then moves on to
        // 101.
        var uId = 100L
        // Entries appear in list order, with the non-synced photos first and then one synced item
        // per type.
        return listOf(
            AttachmentListDisplayItem(uId++, "", mimeType = "image/jpeg", fileSize = 1999, attachmentFileUID = "",
             imageCCaptionPrefix = "New Image 123", attachmentState = AttachmentSyncStatus.UNSYNCED,
             ownerImageOriginalCaptionValue = "1999kb", type = AttachmentType.PHOTO),

            AttachmentListDisplayItem(uId++, "", mimeType = "image/png", fileSize = 90000, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.DOWNLOADING,
                imageCCaptionPrefix = "Image Downloading", ownerImageDescription = "Image123123", type = AttachmentType.PHOTO, ownerImageOriginalCaptionValue = "900kb"
            ),
            AttachmentListDisplayItem(uId++, "", mimeType = "image/png", fileSize = 6000, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.DONT_AUTO_DOWNLOAD,
                imageCCaptionPrefix = "Image Don't Auto Download", ownerImageDescription = "Don't Download", type = AttachmentType.PHOTO, ownerImageOriginalCaptionValue = "600kb"
            ),

            AttachmentListDisplayItem(uId++, "", mimeType = "image/jpeg", fileSize = 4500, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Image File Downloaded", ownerImageDescription = "Test Image Downloaded", type = AttachmentType.PHOTO, ownerImageOriginalCaptionValue = "450kb"
            ),
            AttachmentListDisplayItem(uId++, "", mimeType = "video/mp4", fileSize = 2000,attachmentFileUID = "", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Video File Downloaded", ownerImageDescription = "Test Video Downloaded", type = AttachmentType.VIDEO, ownerImageOriginalCaptionValue = "200kb"
            ),
            AttachmentListDisplayItem(uId++, "", mimeType = "application/pdf", fileSize = 6000, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Test PDF 1", type = AttachmentType.PDF, ownerImageOriginalCaptionValue = "600kb"
            ),
            AttachmentListDisplayItem(uId++, "", mimeType = "application/vnd.ms-excel", fileSize = 1220, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Sheet Water Asset", ownerImageDescription = "Water Asset Sheet", type = AttachmentType.SPREADSHEET, ownerImageOriginalCaptionValue = "120kb"
            ),
            AttachmentListDisplayItem(uId++, "", mimeType = "application/msword", fileSize = 59800, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Document welvavex unity", ownerImageDescription = "Test Document", type = AttachmentType.DOCUMENT, ownerImageOriginalCaptionValue = "5980kb"
            ),
            AttachmentListDisplayItem(uId++, "", mimeType = "application/vnd.ms-powerpoint", fileSize = 7090, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Sample Presentation", type = AttachmentType.PRESENTATION, ownerImageOriginalCaptionValue = "709kb"
            ),
            AttachmentListDisplayItem(uId++, "", mimeType = "application/zip", fileSize = 80900, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Test Archive File", ownerImageDescription = "Archive File", type = AttachmentType.ARCHIVE, ownerImageOriginalCaptionValue = "8090kb"
            ),
            AttachmentListDisplayItem(uId, "", mimeType = "audio/mp3", fileSize = 3000, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Test Sound File", ownerImageDescription = "Sound Test", type = AttachmentType.AUDIO, ownerImageOriginalCaptionValue = "300kb"
            ),
            AttachmentListDisplayItem(uId++, "", mimeType = "application/zip", fileSize = 80900, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Test Archive File", ownerImageDescription = "Archive File", type = AttachmentType.ARCHIVE, ownerImageOriginalCaptionValue = "8090kb"
            ),
            AttachmentListDisplayItem(uId, "", mimeType = "audio/mp3", fileSize = 3000, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Test Sound File", ownerImageDescription = "Sound Test", type = AttachmentType.AUDIO, ownerImageOriginalCaptionValue = "300kb"
            ),
            AttachmentListDisplayItem(uId++, "", mimeType = "application/zip", fileSize = 80900, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Test Archive File", ownerImageDescription = "Archive File", type = AttachmentType.ARCHIVE, ownerImageOriginalCaptionValue = "8090kb"
            ),
            AttachmentListDisplayItem(uId, "", mimeType = "audio/mp3", fileSize = 3000, attachmentFileUID ="", attachmentState = AttachmentSyncStatus.SYNCED,
                imageCCaptionPrefix = "Test Sound File", ownerImageDescription = "Sound Test", type = AttachmentType.AUDIO, ownerImageOriginalCaptionValue = "300kb"
            ),
            )
    }

}
