/*
 * Keeps the local records of files attached to GIS features, stored in the shared attachment table
 * and tagged with GIS_FEATURE_ATTACHMENT. Reads come either as a live Flow or as a one-shot list,
 * and both turn rows into AttachmentDomainModel. Inserts and deletes go through an
 * AttachmentRepository built on the same databases. removeAttachmentAndFileEntries instead deletes
 * rows and stored files itself. Each suspend method runs its database or file work on
 * Dispatchers.IO.
 */
package com.welvavex.data.repository.attachments

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.dataDirectory
import com.welvavex.storage.FileDependenciesHelper
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.storage.FileStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/** The files attached to GIS features (by object id), kept until the sync sends them to the layer. */
interface FeatureAttachmentRepositoryInterface {
    fun getFeatureAttachments(featureId: Long): Flow<List<AttachmentDomainModel>>

    suspend fun addFeatureAttachmentEntry(
        featureId: Long,
        filePath: String,
        fileName: String,
        extension: String,
        description: String? = null,
    ): Long

    /** Deletes a feature attachment: at once when it never reached the layer, else on the next sync. */
    suspend fun markAsDeletedFeatureAttachment(featureId: Long?, attachmentId: Long)

    /**
     * With isActive true, only entries whose status is exactly "ACTIVE" are returned; with false,
     * only the rest.
     */
    suspend fun findAttachmentsByRelatedInternalIdAndActive(relatedInternalId: Long, isActive: Boolean = true): List<AttachmentDomainModel>

    /** Forgets attachments (and their files) the layer no longer has. */
    suspend fun removeAttachmentAndFileEntries(attachments: List<AttachmentDomainModel>)
}

class FeatureAttachmentRepository(
    private val databases: SessionDatabases = SessionDatabases(),
    private val dependencyHelper: FileDependenciesHelperInterface = FileDependenciesHelper(dataDirectory()),
) : FeatureAttachmentRepositoryInterface {
    /**
     * A getter, so the storage is asked from dependencyHelper on every access.
     */
    private val fileStorage: FileStorage get() = dependencyHelper.getFileStorage()
    /**
     * Shares databases and dependencyHelper, so its inserts and deletes reach the same tables this
     * class reads.
     */
    private val attachments = AttachmentRepository(databases, dependencyHelper)
    /**
     * Read on each access, so every call uses whatever databases.work returns at that moment.
     */
    private val queries get() = databases.work.recordsQueries.domainItemAttachmentQueries

    /**
     * asFlow re-runs the query whenever its tables change, so collectors get a fresh list after
     * each insert or delete.
     */
    override fun getFeatureAttachments(featureId: Long): Flow<List<AttachmentDomainModel>> =
        queries.findActiveByRelated(featureId, GIS_FEATURE_ATTACHMENT, false).asFlow().mapToList(Dispatchers.IO)
            .map { rows -> rows.map { it.toAttachmentDomainModel() } }

    override suspend fun addFeatureAttachmentEntry(
        featureId: Long,
        filePath: String,
        fileName: String,
        extension: String,
        description: String?,
    ): Long = withContext(Dispatchers.IO) {
        // The GIS_FEATURE_ATTACHMENT tag is what lets findActiveByRelated in this class find the
        // row again; the Long that insert returns is handed back unchanged.
        attachments.insert(featureId, GIS_FEATURE_ATTACHMENT, filePath, fileName, extension, null, null, description, false)
    }

    /**
     * Whether the row goes at once or is only marked is decided inside
     * AttachmentRepository.deleteOrMark.
     */
    override suspend fun markAsDeletedFeatureAttachment(featureId: Long?, attachmentId: Long) =
        withContext(Dispatchers.IO) { attachments.deleteOrMark(attachmentId) }

    override suspend fun findAttachmentsByRelatedInternalIdAndActive(relatedInternalId: Long, isActive: Boolean): List<AttachmentDomainModel> =
        withContext(Dispatchers.IO) {
            // The status test is case-sensitive: "ACTIVE" counts as active, "active" does not.
            queries.findActiveByRelated(relatedInternalId, GIS_FEATURE_ATTACHMENT, false).executeAsList()
                .map { it.toAttachmentDomainModel() }
                .filter { (it.status == "ACTIVE") == isActive }
        }

    override suspend fun removeAttachmentAndFileEntries(attachments: List<AttachmentDomainModel>) = withContext(Dispatchers.IO) {
        // Here attachments is the parameter list, which shadows the AttachmentRepository field.
        // Each row is deleted before its file, and an entry with no filePath loses only its row.
        attachments.forEach { attachment ->
            queries.deleteById(attachment.attachmentId)
            attachment.filePath?.let { fileStorage.deleteFile(it) }
        }
    }
}
