package com.welvavex.data.sync.ebuildersync

import com.welvavex.data.repository.util.OperationRunner
import com.welvavex.data.repository.util.OperationType
import com.welvavex.data.repository.util.operations.FileUploadOperation
import com.welvavex.data.repository.util.operations.Operation
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.BackendSession
import com.welvavex.kmp.ebuilder.api.EbuilderApi
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.defaultForFilePath
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toByteReadChannel
import java.io.File

/**
 * Runs a queued [FileUploadOperation]: each file goes to the project's document folder on e-Builder, under
 * its name, with its description. Files sent before a failure are not sent again on the retry.
 */
class FileUploadRunner(
    private val session: BackendSession,
    private val credentials: CredentialsServiceInterface,
) : OperationRunner {
    override val type = OperationType.FILE_UPLOAD

    override suspend fun run(operation: Operation): Boolean {
        val upload = operation as FileUploadOperation
        require(upload.filePaths.size == upload.fileNames.size) { "${upload.filePaths.size} files but ${upload.fileNames.size} names" }
        require(upload.parentFolderId.isNotEmpty()) { "No folder to upload into" }
        val api = checkNotNull(session.ebuilder) { "Not signed in to e-Builder" }
        val userId = checkNotNull(credentials.userId) { "No user id" }
        val projectId = checkNotNull(credentials.projectId) { "No project chosen" }
        for (index in upload.uploadedCount until upload.filePaths.size) {
            api.uploadFile(userId, projectId, upload.parentFolderId, File(upload.filePaths[index]), upload.fileNames[index], upload.description.orEmpty())
            upload.uploadedCount = index + 1
        }
        return true
    }

    companion object {
        /** Uploads [file] as [name] into e-Builder's folder [folderId]; the answer describes the file made there. */
        internal suspend fun EbuilderApi.uploadFile(userId: String, projectId: String, folderId: String, file: File, name: String, description: String): HttpResponse {
            check(file.isFile) { "No file ${file.path}" }
            val response = upload.upload(userId, projectId, folderId, name, description, FileContent(file))
            check(response?.status?.isSuccess() == true) { "Upload of $name failed: ${response?.status}" }
            return response!!
        }
    }

    /** A file as the request body, streamed, with its type (from its extension) and length. */
    private class FileContent(private val file: File) : OutgoingContent.ReadChannelContent() {
        override val contentType: ContentType = ContentType.defaultForFilePath(file.path)
        override val contentLength: Long = file.length()
        override fun readFrom(): ByteReadChannel = file.inputStream().toByteReadChannel()
    }
}
