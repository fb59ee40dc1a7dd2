/*
 * Renders the quick-actions attachment content, TypeViewQuickActions, in six static previews. Each
 * of three fixtures appears once inside a bottom-sheet wrapper and once inside a dialog wrapper.
 * The fixtures are private properties of the object, built with
 * TypeViewAttachmentsTestData.createAttachmentItem. Because they are object properties, they are
 * initialized with the object, before any preview body can read them, even though they are
 * declared below the functions. Every callback is a no-op lambda, notes is always empty and
 * isSyncing is always false, so only the file list and the wrapper change between previews.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.kmp.compose.ui.utils.BottomSheetPreviewLayout
import com.welvavex.kmp.compose.ui.utils.DialogPreviewLayout
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The object holds no mutable state, so the previews can be rendered in any order without
 * affecting each other.
 */
object TypeViewAttachmentsSheetPreviews {
    @Composable
    fun SyncedBottomSheet() {
        // Both the title and the content match SyncedDialog, so the two previews differ only in
        // their container.
        BottomSheetPreviewLayout(
            title = text(SharedRes.strings.more_actions),
            onDismiss = {}
        ) {
            // Passing exactly one file with no notes keeps each preview down to a single
            // attachment row.
            TypeViewQuickActions(
                files = listOf(syncedItem),
                notes = emptyList(),
                onNotesClick = {},
                onPhotoClick = {},
                onVideoClick = {},
                onFileClick = {},
                onRefreshClick = {},
                isSyncing = false
            )
        }
    }

    @Composable
    fun SyncedDialog() {
        // The no-op onDismiss means closing the dialog in a preview changes nothing on screen.
        DialogPreviewLayout(
            title = text(SharedRes.strings.more_actions),
            onDismiss = {}
        ) {
            // isSyncing is false here as everywhere in this object, so no preview shows the
            // in-progress sync state.
            TypeViewQuickActions(
                files = listOf(syncedItem),
                notes = emptyList(),
                onNotesClick = {},
                onPhotoClick = {},
                onVideoClick = {},
                onFileClick = {},
                onRefreshClick = {},
                isSyncing = false
            )
        }
    }

    @Composable
    fun NotSyncedBottomSheet() {
        BottomSheetPreviewLayout(
            title = text(SharedRes.strings.more_actions),
            onDismiss = {}
        ) {
            // The fixture here carries AttachmentSyncStatus.UNSYNCED, so this is the preview that
            // shows how an unsynced photo renders.
            TypeViewQuickActions(
                files = listOf(notSyncedItem),
                notes = emptyList(),
                onNotesClick = {},
                onPhotoClick = {},
                onVideoClick = {},
                onFileClick = {},
                onRefreshClick = {},
                isSyncing = false
            )
        }
    }

    @Composable
    fun NotSyncedDialog() {
        DialogPreviewLayout(
            title = text(SharedRes.strings.more_actions),
            onDismiss = {}
        ) {
            // The only difference from NotSyncedBottomSheet is the dialog wrapper, so any
            // difference between the two comes from the container.
            TypeViewQuickActions(
                files = listOf(notSyncedItem),
                notes = emptyList(),
                onNotesClick = {},
                onPhotoClick = {},
                onVideoClick = {},
                onFileClick = {},
                onRefreshClick = {},
                isSyncing = false
            )
        }
    }

    @Composable
    fun WithSecondaryDescriptionBottomSheet() {
        BottomSheetPreviewLayout(
            title = text(SharedRes.strings.more_actions),
            onDismiss = {}
        ) {
            // This is the only fixture that sets secondaryRelatedItemDescription, so these two
            // previews are the ones that show that text.
            TypeViewQuickActions(
                files = listOf(itemWithSecondaryDescription),
                notes = emptyList(),
                onNotesClick = {},
                onPhotoClick = {},
                onVideoClick = {},
                onFileClick = {},
                onRefreshClick = {},
                isSyncing = false
            )
        }
    }

    @Composable
    fun WithSecondaryDescriptionDialog() {
        DialogPreviewLayout(
            title = text(SharedRes.strings.more_actions),
            onDismiss = {}
        ) {
            // Along with WithSecondaryDescriptionBottomSheet, this checks the extra description
            // line under the dialog's layout.
            TypeViewQuickActions(
                files = listOf(itemWithSecondaryDescription),
                notes = emptyList(),
                onNotesClick = {},
                onPhotoClick = {},
                onVideoClick = {},
                onFileClick = {},
                onRefreshClick = {},
                isSyncing = false
            )
        }
    }

    /**
     * All three fixtures reuse attachmentId 100, which is harmless because each preview shows one
     * item. byteCountString is passed as ready-made text ("450kb") separately from mediaSize 4500,
     * and neither value is derived from the other here.
     */
    private val syncedItem: AttachmentListDisplayItem = TypeViewAttachmentsTestData.createAttachmentItem(
        attachmentId = 100,
        syncStatus = AttachmentSyncStatus.SYNCED,
        attachmentType = AttachmentType.PHOTO,
        attachmentDescription = "Test Image Downloaded",
        attachmentName = "Image File Downloaded",
        byteCountString = "450kb",
        contentType = "image/jpeg",
        mediaSize = 4500
    )

    /**
     * No attachmentDescription is passed here, so the helper's default is used for it.
     */
    private val notSyncedItem: AttachmentListDisplayItem = TypeViewAttachmentsTestData.createAttachmentItem(
        attachmentId = 100,
        syncStatus = AttachmentSyncStatus.UNSYNCED,
        attachmentType = AttachmentType.PHOTO,
        attachmentName = "New Image 123",
        byteCountString = "1999kb",
        contentType = "image/jpeg",
        mediaSize = 1999
    )

    /**
     * This fixture matches syncedItem except for the added secondaryRelatedItemDescription, so the
     * pair isolates that one field.
     */
    private val itemWithSecondaryDescription: AttachmentListDisplayItem = TypeViewAttachmentsTestData.createAttachmentItem(
        attachmentId = 100,
        syncStatus = AttachmentSyncStatus.SYNCED,
        attachmentType = AttachmentType.PHOTO,
        attachmentDescription = "Front entrance inspection",
        attachmentName = "Photo from Inspection",
        secondaryRelatedItemDescription = "Task: Review - Flood Plain",
        byteCountString = "320kb",
        contentType = "image/jpeg",
        mediaSize = 3200
    )
}
