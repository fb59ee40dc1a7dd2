/*
 * Defines the attachments screen, which is a composable that puts an empty column inside the
 * shared screen wrapper with a fixed title and a back callback. It also holds builders for sample
 * attachment data. The sample list feeds the type-view item builder, which adds flags for adding
 * above the maximum and for view-only mode. The sample data is rebuilt on every call and no state
 * is kept between calls, so each call returns an equal list with the same ids.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentDisplayItem

/**
 * Holds only constants and stateless functions, so its members can be called in any order without
 * setup.
 */
object AttachmentsScreen {
    /**
     * Route string for this screen; nothing inside this object reads it.
     */
    const val route = "/attachments"
    /**
     * Shown as the screen header, because Content passes it to ScreenWrapper as the title.
     */
    const val title = "Attachments"

    /**
     * Draws the screen through ScreenWrapper, passing the caller's modifier and onBack to it
     * unchanged. The default onBack is an empty lambda, so the back action does nothing unless a
     * caller supplies one.
     */
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {}
    ) {
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack
        ) {
            // Uses a fresh Modifier, so the caller's modifier is applied only to the wrapper and
            // not to this inner column.
            Column(
                modifier = Modifier
            ) {
            }
        }
    }

    /**
     * Builds a display item over the sample list. With the defaults it allows adding above the
     * maximum and is editable; passing isReadOnly = true turns on view-only mode.
     */
    fun getSampleAttachmentTypeViewDisplayItem(
        canAddAttachments: Boolean = true,
        isReadOnly: Boolean = false
    ): TypeViewAttachmentDisplayItem {
        // The parameter names differ from the field names: canAddAttachments feeds
        // isAddAboveMaxAttachmentEnabled and isReadOnly feeds canViewOnly. The two flags are set
        // independently, so both can be true at once.
        return TypeViewAttachmentDisplayItem(
            attachments = getSampleAttachmentList(),
            isAddAboveMaxAttachmentEnabled = canAddAttachments,
            canViewOnly = isReadOnly,
        )
    }

    /**
     * Returns 15 attachments. The first four are photos, one in each sync state (UNSYNCED,
     * DOWNLOADING, DONT_AUTO_DOWNLOAD, SYNCED). Next comes one SYNCED item each of video, PDF,
     * spreadsheet, document, presentation, archive and audio, and then the archive and audio pair
     * twice more. The repeated items share title, size, MIME type and description and differ only
     * in id, so only the id tells them apart.
     */
    fun getSampleAttachmentList(): List<AttachmentListDisplayItem> {
        // This is a local counter, so every call restarts it at 100. The first fourteen items read
        // it with a post-increment, giving 100, 101 and so on up to 113. The fifteenth item reads
        // it without incrementing, and by then it has reached 114, so the ids run from 100 to 114
        // with no repeats.
        var sampleAttachmentId: Long = 100
        // listOf receives its arguments in source order, so the ids rise in list order. Inserting
        // or reordering items shifts the id of every later item. If an item is added after the
        // last one, the last one's read needs a post-increment again, or two items will share the
        // same id.
        return listOf(
            AttachmentListDisplayItem( // Image
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "image/jpeg",
                size = 1999L,
                displaySize = "1999kb",
                fileTransferStatus = AttachmentSyncStatus.UNSYNCED,
                title = "New Image 123",
                type = AttachmentType.PHOTO
            ),
            AttachmentListDisplayItem( // Image downloading
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "image/png",
                size = 90000L,
                displaySize = "900kb",
                fileTransferStatus = AttachmentSyncStatus.DOWNLOADING,
                title = "Image Downloading",
                description = "Image123123",
                type = AttachmentType.PHOTO
            ),
            AttachmentListDisplayItem( // Image Don't auto download
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "image/png",
                size = 6000L,
                displaySize = "600kb",
                fileTransferStatus = AttachmentSyncStatus.DONT_AUTO_DOWNLOAD,
                title = "Image Don't Auto Download",
                description = "Don't Download",
                type = AttachmentType.PHOTO
            ),
            AttachmentListDisplayItem( // Image downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "image/jpeg",
                size = 4500L,
                displaySize = "450kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Image File Downloaded",
                description = "Test Image Downloaded",
                type = AttachmentType.PHOTO
            ),
            AttachmentListDisplayItem( // Video downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "video/mp4",
                size = 2000L,
                displaySize = "200kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Video File Downloaded",
                description = "Test Video Downloaded",
                type = AttachmentType.VIDEO
            ),
            AttachmentListDisplayItem( // PDF downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "application/pdf",
                size = 6000L,
                displaySize = "600kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Test PDF 1",
                type = AttachmentType.PDF
            ),
            AttachmentListDisplayItem( // Spread Sheet downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "application/vnd.ms-excel",
                size = 1220L,
                displaySize = "120kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Sheet Water Asset",
                type = AttachmentType.SPREADSHEET,
                description = "Water Asset Sheet"
            ),
            AttachmentListDisplayItem( // Doc downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "application/msword",
                size = 59800L,
                displaySize = "5980kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Document welvavex unity",
                description = "Test Document",
                type = AttachmentType.DOCUMENT
            ),
            AttachmentListDisplayItem( // Presentation downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "application/vnd.ms-powerpoint",
                size = 7090L,
                displaySize = "709kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Sample Presentation",
                type = AttachmentType.PRESENTATION,
            ),
            AttachmentListDisplayItem( // Archive Zip file downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "application/zip",
                size = 80900L,
                displaySize = "8090kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Test Archive File",
                type = AttachmentType.ARCHIVE,
                description = "Archive File"
            ),
            AttachmentListDisplayItem( // Sound file downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "audio/mp3",
                size = 3000L,
                displaySize = "300kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Test Sound File",
                type = AttachmentType.AUDIO,
                description = "Sound Test"
            ),
            AttachmentListDisplayItem( // Archive Zip file downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "application/zip",
                size = 80900L,
                displaySize = "8090kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Test Archive File",
                type = AttachmentType.ARCHIVE,
                description = "Archive File"
            ),
            AttachmentListDisplayItem( // Sound file downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "audio/mp3",
                size = 3000L,
                displaySize = "300kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Test Sound File",
                type = AttachmentType.AUDIO,
                description = "Sound Test"
            ),
            AttachmentListDisplayItem( // Archive Zip file downloaded
                id = sampleAttachmentId++,
                uniqueId = "",
                organizationId = "",
                mimeType = "application/zip",
                size = 80900L,
                displaySize = "8090kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Test Archive File",
                type = AttachmentType.ARCHIVE,
                description = "Archive File"
            ),
            AttachmentListDisplayItem( // Sound file downloaded
                id = sampleAttachmentId,
                uniqueId = "",
                organizationId = "",
                mimeType = "audio/mp3",
                size = 3000L,
                displaySize = "300kb",
                fileTransferStatus = AttachmentSyncStatus.SYNCED,
                title = "Test Sound File",
                type = AttachmentType.AUDIO,
                description = "Sound Test"
            )
        )
    }
}
