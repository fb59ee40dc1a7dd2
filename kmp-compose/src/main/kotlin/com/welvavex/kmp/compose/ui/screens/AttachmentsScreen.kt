/*
 * Defines the attachments screen's route and title, renders the screen through ScreenWrapper, and
 * supplies fixed sample attachment data. getSampleAttachmentTypeViewDisplayItem wraps the list
 * from getSampleAttachmentList in a TypeViewAttachmentDisplayItem, so both carry the same fifteen
 * entries. Each call rebuilds the list, and its ids restart at 100, so no state carries over
 * between calls.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentDisplayItem

/**
 * Singleton that holds the screen's constants and functions; it keeps no mutable state of its own.
 */
object AttachmentsScreen {

    /**
     * Route string for this screen. Because it is a const, the compiler inlines it wherever it is
     * referenced.
     */
    const val route = "/attachments"

    /**
     * Heading that Content passes to ScreenWrapper.
     */
    const val title = "Attachments"

    /**
     * Forwards the caller's modifier and onBack to ScreenWrapper unchanged. The default onBack is
     * an empty lambda, so invoking it does nothing unless the caller supplies a handler.
     */
    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack
        ) {
        }
    }
	
		/**
		 * Builds a display item over the sample list. The defaults give a view that is editable
		 * and allows adding. The two flags are passed through independently, with isReadOnly going
		 * to isReadOnlyView, so a call such as (canAddAttachments = true, isReadOnly = true)
		 * arrives exactly as given.
		 */
		fun getSampleAttachmentTypeViewDisplayItem(
        canAddAttachments: Boolean = true,
        isReadOnly: Boolean = false,
        ): TypeViewAttachmentDisplayItem {
        // getSampleAttachmentList runs again on every call, so each display item gets its own new
        // list with ids 100 to 114.
        return TypeViewAttachmentDisplayItem(
            existingAttachmentList = getSampleAttachmentList(),
            isReadOnlyView = isReadOnly,
            canAddAttachments = canAddAttachments,
        )
    }
	
	/**
	 * Returns fifteen fixed items that cover the PHOTO, VIDEO, PDF, SPREADSHEET, DOCUMENT,
	 * PRESENTATION, ARCHIVE and AUDIO types and the UNSYNCED, DOWNLOADING, DONT_AUTO_DOWNLOAD and
	 * SYNCED statuses. The last six items are three copies of the same archive and audio pair and
	 * differ only in id. sizeDisplayText is a literal set per item and is not computed from
	 * uploadFileSize, so editing one leaves the other unchanged.
	 */
	fun getSampleAttachmentList(): List<AttachmentListDisplayItem> {
        // Post-increment passes the current value and then adds one. The first item therefore gets
        // 100 and the fifteenth gets 114, so ids stay unique within one list when items are added.
        var uId = 100L
        // Each item pairs a MIME contentType with a matching AttachmentType, for example image/png
        // with PHOTO and application/zip with ARCHIVE.
        return listOf(
            AttachmentListDisplayItem(uId++, "", contentType = "image/jpeg", uploadFileSize = 1999, serverId = "",
             fileName = "New Image 123", status = AttachmentSyncStatus.UNSYNCED,
             sizeDisplayText = "1999kb", type = AttachmentType.PHOTO),

            AttachmentListDisplayItem(uId++, "", contentType = "image/png", uploadFileSize = 90000, serverId ="", status = AttachmentSyncStatus.DOWNLOADING,
                fileName = "Image Downloading", description = "Image123123", type = AttachmentType.PHOTO, sizeDisplayText = "900kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "image/png", uploadFileSize = 6000, serverId ="", status = AttachmentSyncStatus.DONT_AUTO_DOWNLOAD,
                fileName = "Image Don't Auto Download", description = "Don't Download", type = AttachmentType.PHOTO, sizeDisplayText = "600kb"
            ),

            AttachmentListDisplayItem(uId++, "", contentType = "image/jpeg", uploadFileSize = 4500, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Image File Downloaded", description = "Test Image Downloaded", type = AttachmentType.PHOTO, sizeDisplayText = "450kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "video/mp4", uploadFileSize = 2000,serverId = "", status = AttachmentSyncStatus.SYNCED,
                fileName = "Video File Downloaded", description = "Test Video Downloaded", type = AttachmentType.VIDEO, sizeDisplayText = "200kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "application/pdf", uploadFileSize = 6000, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Test PDF 1", type = AttachmentType.PDF, sizeDisplayText = "600kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "application/vnd.ms-excel", uploadFileSize = 1220, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Sheet Water Asset", description = "Water Asset Sheet", type = AttachmentType.SPREADSHEET, sizeDisplayText = "120kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "application/msword", uploadFileSize = 59800, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Document welvavex unity", description = "Test Document", type = AttachmentType.DOCUMENT, sizeDisplayText = "5980kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "application/vnd.ms-powerpoint", uploadFileSize = 7090, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Sample Presentation", type = AttachmentType.PRESENTATION, sizeDisplayText = "709kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "application/zip", uploadFileSize = 80900, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Test Archive File", description = "Archive File", type = AttachmentType.ARCHIVE, sizeDisplayText = "8090kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "audio/mp3", uploadFileSize = 3000, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Test Sound File", description = "Sound Test", type = AttachmentType.AUDIO, sizeDisplayText = "300kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "application/zip", uploadFileSize = 80900, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Test Archive File", description = "Archive File", type = AttachmentType.ARCHIVE, sizeDisplayText = "8090kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "audio/mp3", uploadFileSize = 3000, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Test Sound File", description = "Sound Test", type = AttachmentType.AUDIO, sizeDisplayText = "300kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "application/zip", uploadFileSize = 80900, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Test Archive File", description = "Archive File", type = AttachmentType.ARCHIVE, sizeDisplayText = "8090kb"
            ),
            AttachmentListDisplayItem(uId++, "", contentType = "audio/mp3", uploadFileSize = 3000, serverId ="", status = AttachmentSyncStatus.SYNCED,
                fileName = "Test Sound File", description = "Sound Test", type = AttachmentType.AUDIO, sizeDisplayText = "300kb"
            ),
            )
    }

}
