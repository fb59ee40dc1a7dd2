/*
 * Sends an attachment download to the back end of the signed-in organisation. A Cityworks
 * organisation fetches the file through CityworksAttachments into the user's attachment folder;
 * any other organisation uses the work database's downloadAttachment with the documents
 * repository.
 */
package com.welvavex.data.sync.common

import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.sync.cityworkssync.CityworksAttachments
import com.welvavex.data.sync.ebuildersync.downloadAttachment
import com.welvavex.presenter.login.BackendSession
import com.welvavex.presenter.login.isCityworksBackend
import java.io.File

/** Fetches attachment files of the signed-in user's records from the back end (Cityworks work orders, e-Builder workflows). */
class AttachmentSync(private val session: BackendSession, private val documents: () -> DocumentsRepositoryInterface) : AttachmentSyncInterface {
    override suspend fun downloadAttachment(
        attachmentId: String,
        attachmentLocalId: Long?,
        fileGlobalId: String?,
        fileName: String,
        mediaSize: Long?,
        domainItemTypeId: String,
    ) {
        // Both checks run before the back end is chosen, so with no organisation or no open work
        // database every download fails with IllegalStateException.
        val organisation = checkNotNull(session.organisation) { "No organisation is signed in" }
        val work = checkNotNull(session.workDatabase()) { "No user databases are open" }
        if (!isCityworksBackend(organisation)) return work.downloadAttachment(documents(), attachmentId, attachmentLocalId, fileName)
        // The same ATTACHMENT_FOLDER that SyncManager gives CityworksSync, so both write into one
        // folder.
        val folder = File(checkNotNull(session.userFolder()) { "No user is signed in" }, SyncManager.ATTACHMENT_FOLDER)
        val client = checkNotNull(session.cityworks) { "Not signed in to Cityworks" }
        CityworksAttachments(client, folder).download(work, attachmentId, attachmentLocalId, fileName)
    }
}
