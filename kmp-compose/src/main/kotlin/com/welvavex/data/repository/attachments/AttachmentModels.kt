/*
 * Defines the attachment models the repositories hand out and the conversions between them. A
 * database row becomes an AttachmentDomainModel through toAttachmentDomainModel, which becomes a
 * list row through toListDisplayItem. Stored type and sync status texts are parsed back into
 * enums, and null or unknown text falls back to FILE and UNSYNCED. FileUtils formats byte counts
 * and picks MIME types. markSynced rewrites a row's file columns with SYNCED status and the
 * current time, keeping the row's other values unless a path, size or server id is passed.
 */
package com.welvavex.data.repository.attachments

import tables.records.DomainItemAttachment
import tables.records.DomainItemAttachmentQueries
import kotlin.math.log10
import kotlin.math.pow

/** The kind of file an attachment is, by its extension. */
enum class AttachmentType {
    PHOTO, VIDEO, AUDIO, PDF, DOCUMENT, SPREADSHEET, PRESENTATION, ARCHIVE, FILE;

    companion object {
        /**
         * The extension is lowercased and a leading dot removed, so ".JPG" and "jpg" both give
         * PHOTO. Null, empty or unlisted extensions give FILE.
         */
        fun fromExtension(extension: String?): AttachmentType = when (extension?.lowercase()?.removePrefix(".")) {
            "jpg", "jpeg", "png", "gif", "bmp", "heic", "tif", "tiff", "webp" -> PHOTO
            "mp4", "mov", "avi", "mkv", "m4v", "3gp" -> VIDEO
            "mp3", "wav", "m4a", "aac", "ogg", "flac" -> AUDIO
            "pdf" -> PDF
            "doc", "docx", "txt", "rtf", "odt" -> DOCUMENT
            "xls", "xlsx", "csv", "ods" -> SPREADSHEET
            "ppt", "pptx", "odp" -> PRESENTATION
            "zip", "7z", "rar", "tar", "gz" -> ARCHIVE
            else -> FILE
        }

        /**
         * Matches the stored enum name exactly and case-sensitively; null or unknown text gives
         * FILE.
         */
        fun fromString(value: String?): AttachmentType = entries.firstOrNull { it.name == value } ?: FILE
    }
}

/** Where an attachment's file stands between this machine and the server. */
enum class AttachmentSyncStatus {
    /** Added or changed here, waiting for upload. */
    UNSYNCED,
    QUEUED_FOR_UPLOAD,
    UPLOADING,
    SYNCED,
    QUEUED_FOR_DOWNLOAD,
    DOWNLOADING,
    DONT_AUTO_DOWNLOAD;

    companion object {
        /**
         * Null or unknown text counts as UNSYNCED, so an unreadable state is treated as still
         * waiting for upload.
         */
        fun fromString(value: String?): AttachmentSyncStatus = entries.firstOrNull { it.name == value } ?: UNSYNCED
    }
}

/** An attachment row as the repositories hand it out. */
data class AttachmentDomainModel(
    val attachmentId: Long,
    val relatedItemInternalId: Long,
    val attributeDefinitionId: String? = null,
    val serverId: String? = null,
    val fileGlobalId: String? = null,
    val folderId: String? = null,
    val name: String? = null,
    val filename: String,
    val extension: String? = null,
    val filePath: String? = null,
    val contentType: String? = null,
    val size: Long? = null,
    val description: String? = null,
    val type: AttachmentType = AttachmentType.FILE,
    val isSignature: Boolean = false,
    /** ACTIVE or DELETED. */
    val status: String = "ACTIVE",
    val downloaded: AttachmentSyncStatus = AttachmentSyncStatus.UNSYNCED,
    val unityNotifiedStatus: String? = null,
    val isEditable: Boolean = true,
)

/**
 * unityNotifiedStatus is not read from the row and stays null. isEditable keeps its default of
 * true, and the repository's flows adjust it by record status.
 */
fun DomainItemAttachment.toAttachmentDomainModel(): AttachmentDomainModel = AttachmentDomainModel(
    attachmentId = _id,
    relatedItemInternalId = related_id,
    attributeDefinitionId = attributedefinition_id,
    serverId = server_id,
    fileGlobalId = file_global_id,
    folderId = folder_id,
    name = name,
    filename = filename,
    extension = extension,
    filePath = file_path,
    contentType = content_type,
    size = size,
    description = description,
    type = AttachmentType.fromString(type),
    isSignature = is_signature,
    status = status,
    downloaded = AttachmentSyncStatus.fromString(sync_status),
)

/** An attachment as a list row shows it. */
data class AttachmentListDisplayItem(
    val attachmentId: Long,
    val fileGlobalId: String? = null,
    val serverId: String? = null,
    val unityNotifiedStatus: String? = null,
    val relatedItemInternalId: Long? = null,
    val uploadStatus: String? = null,
    val contentType: String = "",
    val uploadFileSize: Long = 0L,
    val type: AttachmentType = AttachmentType.FILE,
    val filePath: String? = null,
    val folderId: String? = null,
    val status: AttachmentSyncStatus = AttachmentSyncStatus.UNSYNCED,
    val fileName: String = "",
    val documentName: String? = null,
    val description: String = "",
    val sizeDisplayText: String = "",
    val isEditable: Boolean = true,
    val fieldDefinitionId: String? = null,
    val secondaryRelatedItemDescription: String? = null,
    /** Where the file is: [filePath], or the file that replaced it (renamed, marked up). */
    val mediaPath: String? = filePath,
    /** The file's name with its extension: [fileName], or the name of the file that replaced it. */
    val attachmentFileName: String = fileName,
    /** The name the list shows: the document's name, else the file's. */
    val attachmentName: String = documentName?.takeIf { it.isNotBlank() } ?: attachmentFileName,
) {
    // Without a dot the whole name is returned; "report.final.pdf" gives "report.final".
    val attachmentNameWithoutExtension: String get() = attachmentName.substringBeforeLast('.')
    // Taken from the file name, not the shown name, and empty when there is no dot, as in
    // "README".
    val attachmentExtension: String get() = attachmentFileName.substringAfterLast('.', "")
    // Each of these getters returns a constructor field under another name and holds no state of
    // its own.
    val attachmentDescription: String get() = description
    val attachmentType: AttachmentType get() = type
    val attributeDefinitionId: String? get() = fieldDefinitionId
    val filename: String? get() = attachmentFileName
    val mediaSize: Long get() = uploadFileSize
    val relatedInternalId: Long? get() = relatedItemInternalId
    val syncStatus: AttachmentSyncStatus get() = status
    val byteCountString: String get() = sizeDisplayText
}

/**
 * uploadStatus receives the row status (ACTIVE or DELETED), while status receives the download
 * state. A null size becomes 0 with empty size text, and zero also gives empty text. mediaPath,
 * attachmentFileName and attachmentName take their defaults from filePath, filename and name.
 */
fun AttachmentDomainModel.toListDisplayItem(): AttachmentListDisplayItem = AttachmentListDisplayItem(
    attachmentId = attachmentId,
    fileGlobalId = fileGlobalId,
    serverId = serverId,
    unityNotifiedStatus = unityNotifiedStatus,
    relatedItemInternalId = relatedItemInternalId,
    uploadStatus = status,
    contentType = contentType ?: "",
    uploadFileSize = size ?: 0L,
    type = type,
    filePath = filePath,
    folderId = folderId,
    status = downloaded,
    fileName = filename,
    documentName = name,
    description = description ?: "",
    sizeDisplayText = size?.takeIf { it > 0 }?.let { FileUtils.getSizeDisplayText(it) } ?: "",
    isEditable = isEditable,
    fieldDefinitionId = attributeDefinitionId,
)

object FileUtils {
    // Sizes of 1024 TB and more still show in TB, because the index is clamped to the last unit.
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    /** A byte count as text, e.g. 1536 -> "1.5 KB". */
    fun getSizeDisplayText(size: Long): String {
        // Zero and negative counts both read "0 B".
        if (size <= 0) return "0 B"
        // The unit index is the whole part of log base 1024. For 1536 this is 1.06, giving 1 (KB);
        // for 1023 it is 0 (B).
        val group = (log10(size.toDouble()) / log10(1024.0)).toInt().coerceIn(0, units.lastIndex)
        val value = size / 1024.0.pow(group)
        // Bytes print as an exact integer; larger units print with one decimal, and ".0" is
        // dropped, so 1536 gives "1.5" and 2048 gives "2". Locale.ROOT keeps the decimal point a
        // '.', which the removeSuffix depends on.
        val text = if (group == 0) size.toString() else "%.1f".format(java.util.Locale.ROOT, value).removeSuffix(".0")
        return "$text ${units[group]}"
    }

    /** The MIME type of a file name's extension. */
    fun getContentType(fileName: String): String =
        java.net.URLConnection.guessContentTypeFromName(fileName) ?: when (fileName.substringAfterLast('.', "").lowercase()) {
            "heic" -> "image/heic"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "mp4" -> "video/mp4"
            else -> "application/octet-stream"
        }
}

/** Marks [row] SYNCED with the back end, its file at [path] of [size] bytes and the back end's id [serverId]. */
fun DomainItemAttachmentQueries.markSynced(row: DomainItemAttachment, path: String? = row.file_path, size: Long? = row.size, serverId: String? = row.server_id) =
    updateFile(
        row.filename, row.extension, path, row.content_type, size, row.type, row.attributedefinition_id,
        serverId, row.file_global_id, row.description, AttachmentSyncStatus.SYNCED.name, System.currentTimeMillis(), row._id,
    )
