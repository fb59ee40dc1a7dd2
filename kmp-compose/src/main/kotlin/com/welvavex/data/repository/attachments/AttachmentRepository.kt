/*
 * Stores and changes attachment rows in the work database, along with the files behind them, so
 * that each change leaves something for the sync to upload. Every write marks the attachment
 * UNSYNCED and, through touchRecord, marks its record unsynced unless that record is LOCAL.
 * Deleting splits on whether the server has seen the attachment: rows with neither a server id nor
 * a file global id are removed along with their file, and others are flagged DELETED for the sync.
 * Reads use the DomainItem related type, either as flows that re-emit on table changes or as
 * one-off lists. Most methods run on the IO dispatcher; markAsDeletedAttachment and
 * markFileForResync run on the caller's thread.
 */
package com.welvavex.data.repository.attachments

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toAwtImage
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.welvavex.data.BackendType
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.dataDirectory
import com.welvavex.data.repository.domainitem.DomainItemSyncState
import com.welvavex.di.DbClient
import com.welvavex.storage.FileDependenciesHelper
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.storage.FileStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.io.File
import javax.imageio.ImageIO
import kotlin.time.Clock

/** Related type of attachments of records. */
const val DOMAIN_ITEM_ATTACHMENT = "DomainItem"

/** Related type of attachments of GIS features. */
const val GIS_FEATURE_ATTACHMENT = "GisFeature"

/**
 * The files attached to records. Adding, changing or deleting one marks it `UNSYNCED` (and its
 * record too), which is what the sync uploads.
 */
interface AttachmentRepositoryInterface {
    /** Where attachment files are kept, and how they are opened. */
    val dependencyHelper: FileDependenciesHelperInterface

    /** The record's attachments (not signatures), as they change. */
    fun getDomainItemAttachments(domainItemId: Long?, status: String?): Flow<List<AttachmentDomainModel>>

    /** The record's signature images, as they change. */
    fun getDomainItemSignatureAttachments(domainItemId: Long?, status: String?): Flow<List<AttachmentDomainModel>>

    /** The record's attachments as list rows. */
    suspend fun getDomainItemAttachmentList(domainItemId: Long): List<AttachmentListDisplayItem>

    /** Records the file at [filePath] as an attachment of record [domainItemId]; its id. */
    suspend fun addNewAttachmentEntry(
        domainItemId: Long,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        fileId: String? = null,
        description: String? = null,
    ): Long

    /** Stores a drawn signature as a PNG attachment of the signature field; its id. */
    suspend fun addNewSignatureAttachmentEntry(
        attributeDefinitionId: String?,
        imageBitmap: ImageBitmap,
        domainItemInternalId: Long?,
        domainItemExternalId: String?,
        signatureLabel: String?,
    ): Long?

    /** Points an attachment at a new file. */
    suspend fun updateAttachmentEntry(
        oldAttachmentId: Long?,
        oldInternalId: Long?,
        newFilePath: String,
        newFileName: String,
        newExtension: String,
        attributeDefinitionId: String?,
        serverId: String? = null,
        fileGlobalId: String? = null,
        description: String? = null,
    )

    suspend fun updateDescriptionEntry(displayItem: AttachmentListDisplayItem, newDescription: String, dbClient: DbClient? = null)

    /** Deletes an attachment: at once when it never reached the server, else on the next sync. */
    fun markAsDeletedAttachment(domainItemInternalId: Long?, attachmentId: Long)

    /** Removes the attachments of a field of the record, and their files. */
    suspend fun removeAttachmentAndFileEntry(domainItemId: Long?, attributeDefinitionId: String?)

    /** Queues the file for upload again. */
    fun markFileForResync(fileGlobalId: String?)

    suspend fun findActiveAttachmentsByRelatedItemIdAndAttributeDefinitionId(
        relatedItemId: Long?,
        attributeDefinitionId: String?,
    ): AttachmentDomainModel?

    /** Sets the sync state of the attachments the server knows by [serverIds]. */
    suspend fun updateAttachmentStatusByServerIds(serverIds: List<String>, status: String)

    /** Project documents are a feature of the construction back end. */
    fun supportsProjectDocuments(): Boolean
}

class AttachmentRepository(
    private val databases: SessionDatabases = SessionDatabases(),
    override val dependencyHelper: FileDependenciesHelperInterface = FileDependenciesHelper(dataDirectory()),
    private val backendType: () -> BackendType? = { null },
    private val now: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) : AttachmentRepositoryInterface {

    // These three are resolved on every access rather than captured at construction.
    private val fileStorage: FileStorage get() = dependencyHelper.getFileStorage()
    private val queries get() = databases.work.recordsQueries.domainItemAttachmentQueries
    private val work get() = databases.work

    // A null record id is queried as -1 rather than skipped, so the flow is still built. The third
    // argument is false here and true in the signature query below.
    override fun getDomainItemAttachments(domainItemId: Long?, status: String?): Flow<List<AttachmentDomainModel>> =
        queries.findActiveByRelated(domainItemId ?: -1, DOMAIN_ITEM_ATTACHMENT, false).asFlow()
            .mapToList(Dispatchers.IO).map { rows -> rows.map { it.toAttachmentDomainModel().editableFor(status) } }

    override fun getDomainItemSignatureAttachments(domainItemId: Long?, status: String?): Flow<List<AttachmentDomainModel>> =
        queries.findActiveByRelated(domainItemId ?: -1, DOMAIN_ITEM_ATTACHMENT, true).asFlow()
            .mapToList(Dispatchers.IO).map { rows -> rows.map { it.toAttachmentDomainModel().editableFor(status) } }

    /** A completed record's attachments can no longer be edited. */
    private fun AttachmentDomainModel.editableFor(status: String?) = copy(isEditable = status != "COMPLETE")

    // A one-off read. Unlike the flows, it applies no record status, so every row comes out
    // editable.
    override suspend fun getDomainItemAttachmentList(domainItemId: Long): List<AttachmentListDisplayItem> = io {
        queries.findActiveByRelated(domainItemId, DOMAIN_ITEM_ATTACHMENT, false).executeAsList()
            .map { it.toAttachmentDomainModel().toListDisplayItem() }
    }

    // fileId is stored as the row's server id.
    override suspend fun addNewAttachmentEntry(
        domainItemId: Long,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        fileId: String?,
        description: String?,
    ): Long = io { insert(domainItemId, DOMAIN_ITEM_ATTACHMENT, filePath, fileName, extension, attributeDefinitionId, fileId, description, false) }

    // The row insert and the record's status change happen in one transaction. Both name and
    // filename get the full name with its extension, the extension is stored without a dot, and
    // the size is read from storage at this moment. Only DomainItem attachments touch a record.
    internal fun insert(
        relatedId: Long,
        relatedType: String,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        serverId: String?,
        description: String?,
        isSignature: Boolean,
    ): Long = queries.transactionWithResult {
        // "report" with "pdf" or ".pdf" gives "report.pdf"; "Report.PDF" with "pdf" stays as it
        // is.
        val fullName = withExtension(fileName, extension)
        val time = now()
        queries.insert(
            related_id = relatedId, related_type = relatedType, attributedefinition_id = attributeDefinitionId,
            server_id = serverId, file_global_id = null, folder_id = null, name = fullName, filename = fullName,
            extension = extension.removePrefix("."), file_path = filePath, content_type = FileUtils.getContentType(fullName),
            size = fileStorage.getFileSize(filePath), description = description,
            type = AttachmentType.fromExtension(extension).name, is_signature = isSignature, status = "ACTIVE",
            sync_status = AttachmentSyncStatus.UNSYNCED.name, created = time, modified = time,
        )
        // Read inside the same transaction, so the id belongs to the row just inserted.
        val id = queries.lastInsertedId().executeAsOne()
        if (relatedType == DOMAIN_ITEM_ATTACHMENT) touchRecord(relatedId)
        id
    }

    /** A record whose attachments changed has something to upload. */
    private fun touchRecord(domainItemId: Long) {
        // A record id with no record changes nothing.
        val record = work.domainItemQueries.findByInternalId(domainItemId).executeAsOneOrNull() ?: return
        // A LOCAL record keeps that state; any other state becomes unsynced.
        if (record.sync_status != DomainItemSyncState.LOCAL) work.domainItemQueries.setSyncStatusToUnsynced(domainItemId)
    }

    private fun withExtension(name: String, extension: String): String {
        val ext = extension.removePrefix(".")
        // An empty extension leaves the name as it is, and the suffix check ignores case.
        return if (ext.isEmpty() || name.endsWith(".$ext", ignoreCase = true)) name else "$name.$ext"
    }

    override suspend fun addNewSignatureAttachmentEntry(
        attributeDefinitionId: String?,
        imageBitmap: ImageBitmap,
        domainItemInternalId: Long?,
        domainItemExternalId: String?,
        signatureLabel: String?,
    ): Long? = io {
        // Uses the internal id if given, else the first record with the external id. If neither
        // finds a record, nothing is written and null is returned.
        val recordId = domainItemInternalId
            ?: domainItemExternalId?.let { work.domainItemQueries.findById(it).executeAsList().firstOrNull()?.internalid }
            ?: return@io null
        // The record, the field (or "field") and the time make up the name, so each new signature
        // gets its own file.
        val name = "signature_${recordId}_${attributeDefinitionId ?: "field"}_${now()}"
        val file = File(fileStorage.getFilesDir(), "$name.png")
        // Creates the files directory when it does not exist yet, before ImageIO writes into it.
        file.parentFile.mkdirs()
        // The PNG is written before any row changes, so if this throws, the database is left as it
        // was.
        ImageIO.write(imageBitmap.toAwtImage(), "png", file)
        // one signature per field: a new one replaces the one before
        attributeDefinitionId?.let { def ->
            queries.findActiveByRelatedAndAttribute(recordId, DOMAIN_ITEM_ATTACHMENT, def).executeAsList()
                .filter { it.is_signature }.forEach { deleteOrMark(it._id) }
        }
        // No server id is passed, so until a sync gives it one, deleting this signature removes
        // its row and file at once.
        insert(recordId, DOMAIN_ITEM_ATTACHMENT, file.absolutePath, name, "png", attributeDefinitionId, null, signatureLabel, true)
    }

    override suspend fun updateAttachmentEntry(
        oldAttachmentId: Long?,
        oldInternalId: Long?,
        newFilePath: String,
        newFileName: String,
        newExtension: String,
        attributeDefinitionId: String?,
        serverId: String?,
        fileGlobalId: String?,
        description: String?,
    ) = io {
        // A null or unknown attachment id does nothing.
        val old = oldAttachmentId?.let { queries.findById(it).executeAsOneOrNull() } ?: return@io
        val fullName = withExtension(newFileName, newExtension)
        // Arguments left null keep the old row's field, server id, file global id and description.
        // The call passes no name, so the document name is not set here.
        queries.updateFile(
            filename = fullName, extension = newExtension.removePrefix("."), file_path = newFilePath,
            content_type = FileUtils.getContentType(fullName), size = fileStorage.getFileSize(newFilePath),
            type = AttachmentType.fromExtension(newExtension).name,
            attributedefinition_id = attributeDefinitionId ?: old.attributedefinition_id,
            server_id = serverId ?: old.server_id, file_global_id = fileGlobalId ?: old.file_global_id,
            description = description ?: old.description, sync_status = AttachmentSyncStatus.UNSYNCED.name,
            modified = now(), _id = old._id,
        )
        // The old file is removed only after the row points at the new path, and only when the
        // path differs, so replacing a file in place does not delete it.
        if (old.file_path != null && old.file_path != newFilePath) fileStorage.deleteFile(old.file_path)
        // An explicit record id wins over the row's stored related id.
        if (old.related_type == DOMAIN_ITEM_ATTACHMENT) touchRecord(oldInternalId ?: old.related_id)
    }

    // Only the description, sync status and modified time change; the record is touched when the
    // item carries its id.
    override suspend fun updateDescriptionEntry(displayItem: AttachmentListDisplayItem, newDescription: String, dbClient: DbClient?) = io {
        queries.updateDescription(newDescription, AttachmentSyncStatus.UNSYNCED.name, now(), displayItem.attachmentId)
        displayItem.relatedItemInternalId?.let { touchRecord(it) }
        Unit
    }

    // Runs on the caller's thread, with no switch to the IO dispatcher.
    override fun markAsDeletedAttachment(domainItemInternalId: Long?, attachmentId: Long) {
        deleteOrMark(attachmentId)
        domainItemInternalId?.let { touchRecord(it) }
    }

    // A missing row does nothing. A row with neither a server id nor a file global id was never
    // uploaded, so the row and its file go at once. Otherwise the row stays, as DELETED and
    // UNSYNCED, so the sync can pass the deletion on.
    internal fun deleteOrMark(attachmentId: Long) {
        val row = queries.findById(attachmentId).executeAsOneOrNull() ?: return
        if (row.server_id == null && row.file_global_id == null) {
            queries.deleteById(attachmentId)
            row.file_path?.let { fileStorage.deleteFile(it) }
        } else {
            queries.updateStatus("DELETED", AttachmentSyncStatus.UNSYNCED.name, now(), attachmentId)
        }
    }

    // Needs both ids, and otherwise does nothing. The query is not filtered by is_signature, so
    // the field's signature rows go as well.
    override suspend fun removeAttachmentAndFileEntry(domainItemId: Long?, attributeDefinitionId: String?) = io {
        if (domainItemId == null || attributeDefinitionId == null) return@io
        queries.findActiveByRelatedAndAttribute(domainItemId, DOMAIN_ITEM_ATTACHMENT, attributeDefinitionId).executeAsList()
            .forEach { deleteOrMark(it._id) }
        touchRecord(domainItemId)
    }

    override fun markFileForResync(fileGlobalId: String?) {
        // A null id does nothing. The match is by file global id, so every row sharing it is
        // queued again.
        fileGlobalId?.let { queries.updateSyncStatusByFileGlobalId(AttachmentSyncStatus.UNSYNCED.name, it) }
    }

    override suspend fun findActiveAttachmentsByRelatedItemIdAndAttributeDefinitionId(
        relatedItemId: Long?,
        attributeDefinitionId: String?,
    ): AttachmentDomainModel? = io {
        if (relatedItemId == null || attributeDefinitionId == null) return@io null
        // When several rows match, the last one listed is returned.
        queries.findActiveByRelatedAndAttribute(relatedItemId, DOMAIN_ITEM_ATTACHMENT, attributeDefinitionId)
            .executeAsList().lastOrNull()?.toAttachmentDomainModel()
    }

    override suspend fun updateAttachmentStatusByServerIds(serverIds: List<String>, status: String) = io {
        // "COMPLETE" maps to SYNCED; other texts are read as enum names, so "UPLOADING" stays
        // UPLOADING and unknown text becomes UNSYNCED.
        val syncStatus = if (status == "COMPLETE") AttachmentSyncStatus.SYNCED.name else AttachmentSyncStatus.fromString(status).name
        // All the updates happen in one transaction; an empty list writes nothing.
        queries.transaction { serverIds.forEach { queries.updateSyncStatusByServerId(syncStatus, it) } }
    }

    // A null backend type gives false.
    override fun supportsProjectDocuments(): Boolean = backendType() == BackendType.UNITY_CONSTRUCT

    // Runs the blocking database and file work on the IO dispatcher and returns its result.
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }
}
