/*
 * Fetches the project's folder tree from the e-Builder API, changes files there and keeps
 * downloaded documents under the app's files directory. Every call goes through onProject, which
 * reads the API client, the user id and the project id anew each time and throws
 * IllegalStateException when one is missing. Remote folders and files are mapped recursively, and
 * a file gets a path exactly when a copy exists at localPath, so a later loadFolder shows what
 * downloadFile stored.
 */
package com.welvavex.data.repository.documents

import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.api.EbuilderApi
import com.welvavex.kmp.ebuilder.api.models.document.FileDetail
import com.welvavex.storage.FileStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.toInputStream
import com.welvavex.kmp.ebuilder.api.models.document.File as RemoteFile
import com.welvavex.kmp.ebuilder.api.models.document.Folder as RemoteFolder

/** The project's document tree on the construction back end. */
interface DocumentsRepositoryInterface {
    /** The folder with its files and sub-folders; files already downloaded carry their local path. */
    fun loadFolder(folderId: String): Flow<Folder>

    /** Downloads [file] to its local path; the file comes back with that path (SYNCED). */
    suspend fun downloadFile(file: File): File

    /** Renames [file] on the back end. */
    suspend fun renameFile(file: File, newName: String)

    /** Gives [file] the [description] on the back end. */
    suspend fun updateDescription(file: File, description: String)
}

/**
 * The api lambda is invoked on each call, so signing in or out takes effect without recreating the
 * repository.
 */
class DocumentsRepository(
    private val api: () -> EbuilderApi?,
    private val credentials: CredentialsServiceInterface,
    private val fileStorage: FileStorage,
) : DocumentsRepositoryInterface {

    /**
     * The flow is cold: the request runs only when the flow is collected, once per collection, and
     * emits one folder; a missing sign-in or a failing request reaches the collector as an
     * exception.
     */
    override fun loadFolder(folderId: String): Flow<Folder> = flow {
        emit(onProject { ebuilder, userId, projectId -> ebuilder.document.getFolder(userId, projectId, folderId).toFolder() })
    }

    override suspend fun downloadFile(file: File): File = onProject { ebuilder, userId, projectId ->
        val target = java.io.File(localPath(file.id, file.name))
        // The body goes to a sibling ".part" file and is moved onto the target only after the copy
        // finished, so an interrupted download leaves no truncated file at the path toFile checks.
        val partial = java.io.File(target.path + ".part")
        ebuilder.download.download(userId, projectId, file.id).execute { response ->
            check(response.status.isSuccess()) { "Download of ${file.name} failed: ${response.status}" }
            response.bodyAsChannel().toInputStream().use { input -> partial.outputStream().use { input.copyTo(it) } }
        }
        // REPLACE_EXISTING lets a repeated download overwrite the earlier copy.
        java.nio.file.Files.move(partial.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
        file.copy(path = target.absolutePath, downloaded = AttachmentSyncStatus.SYNCED)
    }

    override suspend fun renameFile(file: File, newName: String): Unit = onProject { ebuilder, userId, projectId ->
        ebuilder.document.renameFile(userId, projectId, file.id, newName)
    }

    override suspend fun updateDescription(file: File, description: String): Unit = onProject { ebuilder, userId, projectId ->
        ebuilder.document.updateDescription(userId, projectId, file.id, FileDetail(description))
    }

    /** Calls e-Builder for the signed-in user's chosen project. */
    private inline fun <T> onProject(call: (ebuilder: EbuilderApi, userId: String, projectId: String) -> T): T = call(
        checkNotNull(api()) { "Not signed in to the construction back end" },
        checkNotNull(credentials.userId) { "No signed-in user" },
        checkNotNull(credentials.projectId) { "No project chosen" },
    )

    /** Where a downloaded document is kept: `<attachments>/<fileId>_<name>`. */
    fun localPath(fileId: String, name: String): String =
        java.io.File(fileStorage.getFilesDir(), "${fileId}_$name").absolutePath

    /**
     * Sub-folders are mapped recursively, and each file costs one existence check on local
     * storage.
     */
    private fun RemoteFolder.toFolder(): Folder = Folder(
        id = folderId,
        name = name,
        parentFolderId = parentFolderId,
        files = files.map { it.toFile() },
        subFolders = childFolders.map { it.toFolder() },
        canUpload = canUpload,
    )

    private fun RemoteFile.toFile(): File {
        // Example: fileId "42" named "plan.pdf" is looked for at "<filesDir>/42_plan.pdf"; when it
        // is absent, path stays null.
        val path = localPath(fileId, name).takeIf { fileStorage.doesFileExist(it) }
        // Without a server extension, the text after the last dot is used: "plan.pdf" gives "pdf",
        // "README" gives "".
        return File(
            id = fileId, name = name, extension = extension ?: name.substringAfterLast('.', ""), size = size,
            folderId = parentFolderId, description = description, path = path,
        )
    }
}
