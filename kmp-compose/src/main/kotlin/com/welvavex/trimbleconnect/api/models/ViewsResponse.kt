/*
 * Holds one saved view, with value equality that compares the thumbnail by its bytes rather than
 * by array identity.
 */
package com.welvavex.trimbleconnect.api.models

/** A saved view of a project's 3D models, as listed on the views screen. */
data class ViewsResponse(
    val id: String,
    val name: String,
    val description: String?,
    val createdOn: String,
    val projectId: String,
    val thumbnailByteArray: ByteArray?,
) {
    /**
     * Two null thumbnails count as equal; a null and a non-null one do not.
     */
    override fun equals(other: Any?): Boolean =
        other is ViewsResponse && id == other.id && name == other.name && description == other.description &&
            createdOn == other.createdOn && projectId == other.projectId &&
            thumbnailByteArray.contentEquals(other.thumbnailByteArray)

    /**
     * Equal views hash alike because contentHashCode depends only on the bytes; a null thumbnail
     * adds 0.
     */
    override fun hashCode(): Int = listOf(id, name, description, createdOn, projectId).hashCode() * 31 +
        (thumbnailByteArray?.contentHashCode() ?: 0)
}
