package com.welvavex.data.repository.util

/** What a document was captured or picked for. */
sealed class DocumentActionTarget {
    /** An attachment of the open record. */
    data object ActivityAttachmentDocument : DocumentActionTarget()

    /** A file for one field (attribute) of the record. */
    data class ActivityFieldDocument(
        val attributeDefinitionId: String? = null,
        val columnName: String? = null,
    ) : DocumentActionTarget()

    /** A file for a comment of the record. */
    data class ActivityCommentDocument(val commentId: Long? = null) : DocumentActionTarget()

    data object None : DocumentActionTarget()
}

/** Where a document comes from. */
enum class CameraDocumentType {
    CAMERA,
    GALLERY,
    VIDEO,
    MAP_CAPTURE,
    ;

    companion object {
        /** The type named [value] (any case); CAMERA when it names none. */
        fun fromString(value: String): CameraDocumentType = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: CAMERA
    }
}

enum class GallerySelectionMode { SINGLE, MULTIPLE }

/** A file on disk that is to become a document: its folder path, name without extension, extension. */
data class DocumentInfo(
    val path: String,
    val fileName: String,
    val fileExtension: String,
    val description: String? = null,
    /** The photo's EXIF tags by name (e.g. "DateTimeOriginal"), when it has any. */
    val exifData: Map<String, String?>? = null,
) {
    /** The file itself: `<path>/<fileName>.<fileExtension>` when [path] is the folder, else [path]. */
    val fullPath: String
        get() {
            val file = java.io.File(path)
            return if (file.isDirectory) java.io.File(file, "$fileName.$fileExtension").path else path
        }

    val filePath: String get() = fullPath
}

/** Documents captured or picked, and what they are for. */
data class DocumentResult(
    val documentsInfo: List<DocumentInfo>,
    val cameraDocumentType: CameraDocumentType?,
    val documentActionTarget: DocumentActionTarget?,
    val gallerySelectionMode: GallerySelectionMode = if (documentsInfo.size > 1) GallerySelectionMode.MULTIPLE else GallerySelectionMode.SINGLE,
    val data: Any? = null,
    val message: String? = null,
)
