package com.welvavex.data.sync.common

import com.welvavex.data.sync.cityworkssync.CityworksAttachments
import com.welvavex.presenter.login.BackendSession
import com.welvavex.presenter.login.isCityworksBackend
import java.io.File

/** Fetches attachment files of the signed-in user's records from the back end (Cityworks work orders). */
class AttachmentSync(private val session: BackendSession) : AttachmentSyncInterface {
    override suspend fun downloadAttachment(
        attachmentId: String,
        attachmentLocalId: Long?,
        fileGlobalId: String?,
        fileName: String,
        mediaSize: Long?,
        domainItemTypeId: String,
    ) {
        val organisation = checkNotNull(session.organisation) { "No organisation is signed in" }
        check(isCityworksBackend(organisation)) { "Attachment files are fetched from Cityworks only; e-Builder keeps them as project documents" }
        val client = checkNotNull(session.cityworks) { "Not signed in to Cityworks" }
        val work = checkNotNull(session.workDatabase()) { "No user databases are open" }
        val folder = File(checkNotNull(session.userFolder()) { "No user is signed in" }, SyncManager.ATTACHMENT_FOLDER)
        CityworksAttachments(client, folder).download(work, attachmentId, attachmentLocalId, fileName)
    }
}
