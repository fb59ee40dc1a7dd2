package com.welvavex.data.sync.ebuildersync

import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.AttachmentType
import com.welvavex.data.repository.attachments.DOMAIN_ITEM_ATTACHMENT
import com.welvavex.data.repository.attachments.FileUtils
import com.welvavex.data.repository.attachments.markSynced
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.kmp.ebuilder.api.EbuilderApi
import com.welvavex.kmp.ebuilder.api.models.workflow.AttachmentsFolder
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceDetails
import com.welvavex.work.WorkDatabase
import io.ktor.client.call.body
import kotlinx.coroutines.ensureActive
import tables.DomainItem
import tables.records.DomainItemAttachment
import java.io.File
import kotlin.coroutines.coroutineContext
import com.welvavex.kmp.ebuilder.api.models.document.File as RemoteFile
import com.welvavex.data.model.File as DocumentFile
import com.welvavex.data.sync.ebuildersync.FileUploadRunner.Companion.uploadFile

// A workflow's attachments on e-Builder: the files of its attachments folder (AttachmentsFolder of its details) and the
// project documents attached to it (its Files). A file added to a record on the device is uploaded into that folder. A
// project document picked for a record is on e-Builder already (the record screen keeps its document id as the
// attachment's server id): it is attached by that id with the workflow's submit (AttachFiles), not uploaded again.

/** The attachments of [item] added on the device and not on e-Builder yet. */
private fun WorkDatabase.waitingAttachments(item: DomainItem): List<DomainItemAttachment> =
    recordsQueries.domainItemAttachmentQueries.findBySyncStatus(AttachmentSyncStatus.UNSYNCED.name).executeAsList()
        .filter { it.related_id == item.internalid && it.related_type == DOMAIN_ITEM_ATTACHMENT && it.status == "ACTIVE" }

/** Uploads the files added to [item] on the device into its workflow's [folder]; each is then SYNCED with e-Builder's id. */
internal suspend fun WorkDatabase.uploadAttachments(api: EbuilderApi, userId: String, projectId: String, item: DomainItem, folder: AttachmentsFolder?) {
    val files = waitingAttachments(item).filter { it.server_id == null }
    if (files.isEmpty()) return
    checkNotNull(folder) { "The workflow has no attachments folder" }
    files.forEach { row ->
        coroutineContext.ensureActive()
        val uploaded = api.uploadFile(userId, projectId, folder.folderId, File(row.file_path.orEmpty()), row.filename, row.description.orEmpty()).body<RemoteFile>()
        recordsQueries.domainItemAttachmentQueries.markSynced(row, serverId = uploaded.fileId)
    }
}

/** [details] with the project documents picked for [item] on the device, attached by their ids. */
internal fun WorkDatabase.withAttachedDocuments(item: DomainItem, details: WorkflowInstanceDetails): WorkflowInstanceDetails {
    val ids = waitingAttachments(item).mapNotNull { it.server_id }
    return if (ids.isEmpty()) details else details.copy(attachFiles = ids)
}

/** After [item] went to e-Builder, which answered [answer]: the documents it attached are SYNCED, with the size of the document. */
internal fun WorkDatabase.attachedDocumentsSent(item: DomainItem, answer: WorkflowInstanceDetails) {
    val files = answer.files.orEmpty().associateBy { it.fileId }
    waitingAttachments(item).forEach { row ->
        val file = row.server_id?.let(files::get) ?: return@forEach
        recordsQueries.domainItemAttachmentQueries.markSynced(row, size = file.size)
    }
}

/** Adds to [item] the files of its workflow on e-Builder ([files]) that the device does not know yet; a file is fetched when opened. */
internal fun WorkDatabase.storeAttachments(item: DomainItem, files: List<RemoteFile>) {
    val queries = recordsQueries.domainItemAttachmentQueries
    val known = (listOf(false, true).flatMap { queries.findActiveByRelated(item.internalid, DOMAIN_ITEM_ATTACHMENT, it).executeAsList() } +
        queries.findBySyncStatus(AttachmentSyncStatus.UNSYNCED.name).executeAsList().filter { it.related_id == item.internalid && it.related_type == DOMAIN_ITEM_ATTACHMENT })
        .mapNotNull { it.server_id }.toSet()
    val now = System.currentTimeMillis()
    files.filter { it.fileId !in known }.distinctBy { it.fileId }.forEach { file ->
        val extension = file.extension ?: file.name.substringAfterLast('.', "")
        queries.insert(
            item.internalid, DOMAIN_ITEM_ATTACHMENT, null, file.fileId, null, file.parentFolderId, file.name, file.name, extension,
            null, FileUtils.getContentType(file.name), file.size, file.description, AttachmentType.fromExtension(extension).name, false,
            "ACTIVE", AttachmentSyncStatus.QUEUED_FOR_DOWNLOAD.name, now, now,
        )
    }
}

/** Fetches the file [fileId] of a workflow's attachments with the project documents' download; its row [localId] is then SYNCED with that file. */
internal suspend fun WorkDatabase.downloadAttachment(documents: DocumentsRepositoryInterface, fileId: String, localId: Long?, fileName: String) {
    val queries = recordsQueries.domainItemAttachmentQueries
    val row = queries.findById(checkNotNull(localId) { "No attachment row" }).executeAsOne()
    val target = File(checkNotNull(documents.downloadFile(DocumentFile(fileId, fileName)).path) { "No local copy of $fileName" })
    queries.markSynced(row, target.absolutePath, target.length())
}
