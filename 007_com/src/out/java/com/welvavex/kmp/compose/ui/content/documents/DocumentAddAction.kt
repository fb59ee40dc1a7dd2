/*
 * Lists the ways a document can be added, each with an integer id, and maps every entry to a title
 * string, an icon and an analytics sub-feature; from() turns a stored id back into an entry.
 */
package com.welvavex.kmp.compose.ui.content.documents

import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.StringResource

/**
 * Ids run 0 to 6 with no repeats, so from() matches at most one entry.
 */
enum class DocumentAddAction(val id: Int) {
    CAMERA(0),
    GALLERY(1),
    DOCUMENT(2),
    VIDEO(3),
    VOICE_MEMO(4),
    MARKUP_MAP(5),
    PROJECT_DOCUMENT(6);

    fun title(): StringResource {
        // These when blocks have no else branch, so a new entry will not compile until all three
        // mappings cover it.
        return when (this) {
            CAMERA -> SharedRes.strings.document_upload_camera
            GALLERY -> SharedRes.strings.document_upload_gallery
            DOCUMENT -> SharedRes.strings.document_upload_document
            VIDEO -> SharedRes.strings.document_upload_video
            VOICE_MEMO -> SharedRes.strings.document_upload_voice_memo
            MARKUP_MAP -> SharedRes.strings.document_upload_map_markup
            PROJECT_DOCUMENT -> SharedRes.strings.project_documents
        }
    }

    fun imageResource(): ImageResource {
        return when (this) {
            CAMERA -> SharedRes.images.document_upload_camera
            GALLERY -> SharedRes.images.document_upload_gallery
            DOCUMENT -> SharedRes.images.document_upload_document
            VIDEO -> SharedRes.images.document_upload_video
            VOICE_MEMO -> SharedRes.images.document_upload_voice_memo
            MARKUP_MAP -> SharedRes.images.document_upload_map_markup
            // Project documents reuse the generic folder image rather than a document_upload icon.
            PROJECT_DOCUMENT -> SharedRes.images.folder
        }
    }

    /**
     * Converts DocumentAddAction to analytics SubFeature.
     * Used for analytics tracking.
     */
    fun toAnalyticsSubFeature(): SubFeature {
        return when (this) {
            CAMERA -> SubFeature.Camera
            // Gallery picks are reported under the CameraRoll sub-feature.
            GALLERY -> SubFeature.CameraRoll
            DOCUMENT -> SubFeature.Document
            VIDEO -> SubFeature.Video
            VOICE_MEMO -> SubFeature.VoiceMemo
            MARKUP_MAP -> SubFeature.MapCapture
            PROJECT_DOCUMENT -> SubFeature.ProjectDocument
        }
    }

    companion object {
        fun from(value: Int): DocumentAddAction {
            // An unknown id, such as 9 or -1, falls back to CAMERA instead of failing.
            return entries.find { it.id == value } ?: CAMERA
        }
    }
}
