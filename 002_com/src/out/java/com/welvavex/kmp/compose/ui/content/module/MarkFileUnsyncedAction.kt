/*
 * Sets one file's attachment sync status to UNSYNCED through the view model's documents
 * repository, picking the file by fileId.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.attachments.AttachmentSyncStatus

class MarkFileUnsyncedAction(
    private val viewModel: ModuleViewModel,
    private val fileId: String
) {

    suspend operator fun invoke() {
        viewModel.documentsRepository.changeFileStatus(fileId, AttachmentSyncStatus.UNSYNCED)
    }
}
