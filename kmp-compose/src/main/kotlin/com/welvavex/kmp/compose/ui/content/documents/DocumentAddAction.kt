/*
 * Lists the ways a document can be added, each with a stable integer id, and maps every entry to
 * the title string and image shown for it; from turns an id back into an entry.
 */
package com.welvavex.kmp.compose.ui.content.documents

import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.StringResource

enum class DocumentAddAction(val id: Int) {
    CAMERA(id = 0),
    GALLERY(id = 1),
    DOCUMENT(id = 2),
    VIDEO(id = 3),
    VOICE_MEMO(id = 4),
    MARKUP_MAP(id = 5),
    PROJECT_DOCUMENT(id = 6);

    companion object {
        /**
         * Unknown ids fall back to CAMERA instead of failing, so from(9) returns CAMERA.
         */
        fun from(value: Int) = entries.firstOrNull { it.id == value } ?: CAMERA
    }

    /**
     * The when has no else branch, so a new entry must get a case here and in imageResource before
     * the code compiles.
     */
    fun title(): StringResource =
        when (this) {
            CAMERA -> SharedRes.strings.document_upload_camera
            GALLERY -> SharedRes.strings.document_upload_gallery
            DOCUMENT -> SharedRes.strings.document_upload_document
            VIDEO -> SharedRes.strings.document_upload_video
            VOICE_MEMO -> SharedRes.strings.document_upload_voice_memo
            MARKUP_MAP -> SharedRes.strings.document_upload_map_markup
            PROJECT_DOCUMENT -> SharedRes.strings.project_documents
        }

    fun imageResource(): ImageResource =
        when (this) {
            CAMERA -> SharedRes.images.document_upload_camera
            GALLERY -> SharedRes.images.document_upload_gallery
            DOCUMENT -> SharedRes.images.document_upload_document
            VIDEO -> SharedRes.images.document_upload_video
            VOICE_MEMO -> SharedRes.images.document_upload_voice_memo
            MARKUP_MAP -> SharedRes.images.document_upload_map_markup
            // Uses the folder image rather than an upload image.
            PROJECT_DOCUMENT -> SharedRes.images.folder
        }
}
