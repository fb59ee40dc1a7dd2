/*
 * Keeps the device's attachment rows for Cityworks work orders in step with the server. listNew
 * adds a QUEUED_FOR_DOWNLOAD row for each server attachment the device lacks, uploadNew sends new
 * UNSYNCED rows as multipart forms, deleteRemoved sends the DELETED rows' removal and drops those
 * rows, and download fetches one file into the folder and marks its row synced. Each of them works
 * only on domainItemAttachmentQueries rows whose related type is RELATED_TYPE, and a failed or
 * missing server answer ends it with an IllegalStateException.
 */
package com.welvavex.data.sync.cityworkssync

import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.markSynced
import com.welvavex.kmp.cityworks.api.ApiStatusCodes
import com.welvavex.kmp.cityworks.api.CityworksClient
import com.welvavex.kmp.cityworks.api.models.attachment.DeleteWorkOrderAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.WorkOrderAttachmentsApiRequest
import com.welvavex.work.WorkDatabase
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.statement.readRawBytes
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import kotlin.coroutines.coroutineContext

/** Attachments of Cityworks work orders: listed and sent in the work sync, files fetched on demand. */
internal class CityworksAttachments(private val client: CityworksClient, private val folder: File) {

    /**
     * A getter, so client.getAttachments() is called again on each use.
     */
    private val attachments get() = client.getAttachments()

    /**
     * Adds a row for each attachment of the work orders ([internalIds]: work order id to the
     * record's internal id) that the device does not know yet; its file is fetched when opened.
     */
    suspend fun listNew(work: WorkDatabase, internalIds: Map<String, Long>) {
        // No work orders means no request at all.
        if (internalIds.isEmpty()) return
        val found = attachments.workOrderAttachments(WorkOrderAttachmentsApiRequest(workOrderIds = internalIds.keys.toList()))
        // A null answer fails too, since its status is then null; no rows are written.
        if (found?.status != ApiStatusCodes.OK) throw IllegalStateException("Cityworks attachment list failed (status ${found?.status})")
        val queries = work.recordsQueries.domainItemAttachmentQueries
        val now = System.currentTimeMillis()
        // The whole listing is applied in one transaction.
        work.transaction {
            found.value.orEmpty().forEach { attachment ->
                val serverId = attachment.id?.toString() ?: return@forEach
                val relatedId = internalIds[attachment.workOrderId] ?: return@forEach
                // An attachment already stored with the same server id for the same record is not
                // inserted again.
                val known = queries.findActiveByRelated(relatedId, RELATED_TYPE, false).executeAsList().any { it.server_id == serverId }
                if (!known) {
                    // Both slash kinds are stripped, so "C:\docs/pump.jpg" gives "pump.jpg" and
                    // type "jpg"; a name with no dot gets an empty type, and no name gives
                    // "attachment-42" for id 42.
                    val fileName = attachment.attachment?.substringAfterLast('/')?.substringAfterLast('\\') ?: "attachment-$serverId"
                    queries.insert(
                        relatedId, RELATED_TYPE, null, serverId, null, null, fileName, fileName, fileName.substringAfterLast('.', ""),
                        null, null, null, attachment.comments, "FILE", false, "ACTIVE", AttachmentSyncStatus.QUEUED_FOR_DOWNLOAD.name, now, now,
                    )
                }
            }
        }
    }

    /** Sends the files added on the device to work orders that the server has; returns how many went. */
    suspend fun uploadNew(work: WorkDatabase, workOrderTypeIds: Set<String>): Int {
        val queries = work.recordsQueries.domainItemAttachmentQueries
        var sent = 0
        // Only rows with no server id yet, active and on a work order, are uploaded.
        queries.findBySyncStatus(AttachmentSyncStatus.UNSYNCED.name).executeAsList()
            .filter { it.server_id == null && it.related_type == RELATED_TYPE && it.status == "ACTIVE" }
            .forEach { row ->
                coroutineContext.ensureActive()
                // Rows whose record is not a work order or has no server id yet are skipped and
                // stay UNSYNCED for a later run.
                val workOrderId = work.domainItemQueries.findByInternalId(row.related_id).executeAsOneOrNull()
                    ?.takeIf { it.domainitemtype_id in workOrderTypeIds }?.id ?: return@forEach
                // A row whose file is missing is skipped the same way.
                val file = row.file_path?.let(::File)?.takeIf { it.isFile } ?: return@forEach
                val data = buildJsonObject { put("WorkOrderId", workOrderId); put("Comments", row.description) }
                val content = MultiPartFormDataContent(formData {
                    append("data", data.toString())
                    // The whole file is read into memory.
                    append("file", file.readBytes(), Headers.build {
                        append(HttpHeaders.ContentDisposition, "filename=\"${row.filename}\"")
                        append(HttpHeaders.ContentType, row.content_type ?: "application/octet-stream")
                    })
                })
                val added = attachments.addWorkOrderAttachments(content)
                val serverId = added?.value?.id?.toString()
                // The first failure throws: rows already sent stay synced, the rest stay UNSYNCED.
                if (added?.status != ApiStatusCodes.OK || serverId == null) throw IllegalStateException("Cityworks attachment upload failed (status ${added?.status})")
                // Setting the server id keeps this row out of the next run's filter.
                queries.markSynced(row, serverId = serverId)
                sent++
            }
        return sent
    }

    /**
     * Removes on the server the attachments deleted on the device (status DELETED), then their rows; a
     * deleted attachment that never reached the server only loses its row. Returns how many went.
     */
    suspend fun deleteRemoved(work: WorkDatabase): Int {
        val queries = work.recordsQueries.domainItemAttachmentQueries
        val deleted = queries.findBySyncStatus(AttachmentSyncStatus.UNSYNCED.name).executeAsList()
            .filter { it.status == "DELETED" && it.related_type == RELATED_TYPE }
        // Only rows whose server id parses as an integer ("17" gives 17) are sent; the others only
        // lose their row.
        val onServer = deleted.mapNotNull { row -> row.server_id?.toIntOrNull()?.let { it to row } }
        if (onServer.isNotEmpty()) {
            coroutineContext.ensureActive()
            // All removals go in one request.
            val answer = attachments.deleteWorkOrderAttachments(DeleteWorkOrderAttachmentsApiRequest(onServer.map { it.first }))
            if (answer?.status != ApiStatusCodes.OK) throw IllegalStateException("Cityworks attachment delete failed (status ${answer?.status})")
        }
        // Rows are deleted only after the server answered OK, so a failure leaves every row for a
        // retry.
        work.transaction { deleted.forEach { queries.deleteById(it._id) } }
        // The count covers only the removals sent to the server.
        return onServer.size
    }

    /** Fetches the file of attachment [serverId] into the user's attachment folder and marks the row synced. */
    suspend fun download(work: WorkDatabase, serverId: String, localId: Long?, fileName: String): File {
        val queries = work.recordsQueries.domainItemAttachmentQueries
        // Marked DOWNLOADING first; the catch below puts the row back to QUEUED_FOR_DOWNLOAD so a
        // later open retries.
        localId?.let { queries.updateSyncStatus(AttachmentSyncStatus.DOWNLOADING.name, it) }
        try {
            val statement = checkNotNull(attachments.downloadAttachmentFile(DOWNLOAD_PATH, """{"AttachmentId":$serverId}""")) { "No answer" }
            val bytes = statement.execute { response ->
                check(response.status.value == 200) { "Cityworks attachment download failed (${response.status})" }
                response.readRawBytes()
            }
            folder.mkdirs()
            // The server id prefix keeps files of different attachments with the same name apart:
            // id 42 and "a/b.pdf" give "42_b.pdf".
            val target = File(folder, "${serverId}_${fileName.substringAfterLast('/').substringAfterLast('\\')}")
            target.writeBytes(bytes)
            // If the row is gone by now, the file is still written and returned.
            localId?.let { id ->
                val row = queries.findById(id).executeAsOneOrNull()
                if (row != null) {
                    queries.markSynced(row, target.absolutePath, bytes.size.toLong())
                }
            }
            return target
        } catch (e: Exception) {
            // Cancellation also passes here, as any Exception does, and is rethrown.
            localId?.let { queries.updateSyncStatus(AttachmentSyncStatus.QUEUED_FOR_DOWNLOAD.name, it) }
            throw e
        }
    }

    private companion object {
        const val RELATED_TYPE = "DomainItem"
        const val DOWNLOAD_PATH = "DownloadWorkOrderAttachment"
    }
}
