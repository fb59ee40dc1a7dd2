package com.welvavex.data.model

import com.welvavex.data.repository.attachments.AttachmentSyncStatus

/** A document of the project's document tree (e-Builder), and where it lies on this machine once downloaded. */
data class File(
    val id: String,
    val name: String,
    val extension: String = name.substringAfterLast('.', ""),
    val size: Long = 0,
    val folderId: String? = null,
    val description: String? = null,
    val contentType: String? = null,
    /** The local copy, when there is one. */
    val path: String? = null,
    /** SYNCED once the local copy is there, UNSYNCED (not on this machine) before. */
    val downloaded: AttachmentSyncStatus =
        if (path?.let { java.io.File(it).isFile } == true) AttachmentSyncStatus.SYNCED else AttachmentSyncStatus.UNSYNCED,
) {
    val absolutePath: String? get() = path?.let { java.io.File(it).absolutePath }
}

/** A folder of the project's document tree with its files and sub-folders. */
data class Folder(
    val id: String,
    val name: String,
    val parentFolderId: String? = null,
    val files: List<File> = emptyList(),
    val subFolders: List<Folder> = emptyList(),
    val canUpload: Boolean = false,
)

/** A terms-of-use agreement the user must accept to sign in. */
data class Agreement(
    val id: String,
    val name: String,
    val text: String,
    val version: String? = null,
    val required: Boolean = true,
) {
    val title: String get() = name
}
