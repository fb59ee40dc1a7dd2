/*
 * Models one comment on a workflow instance as read from JSON with capitalized keys. The comment
 * date goes through a custom deserializer, and a derived display string joins the author's name
 * with an optional company.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.DateDeserializer
import com.welvavex.kmp.ebuilder.api.models.document.File
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys whose properties have defaults may be missing from the JSON. entityType is nullable but has
 * no default, so its key must still be present.
 */
@Serializable
data class WorkflowInstanceComment(
    @SerialName("AttachFiles") val attachFiles: List<File>? = null,
    @SerialName("CommentID") val commentID: String,
    @SerialName("Company") val company: String? = null,
    @SerialName("EntityID") val entityID: String,
    @SerialName("EntityType") val entityType: ModuleType?,
    @SerialName("Files") val files: List<File>? = null,
    @SerialName("FirstName") val firstName: String,
    @SerialName("IsPrivate") val isPrivate: Boolean = false,
    @SerialName("LastName") val lastName: String,
    @SerialName("Text") val text: String? = null,
    @SerialName("TextFormat") val textFormat: Int,
    @SerialName("UserID") val userID: String,
    @SerialName("UserName") val userName: String,
    @SerialName("CommentDate") @Serializable(with = DateDeserializer::class) val commentDate: LocalDateTime? = null,
) {
    /**
     * A getter with no backing field, so it is recomputed on each read and is not serialized.
     */
    val fullNameAndCompany: String
        get() {
            // An empty company is treated like null: "Ann", "Lee", "Rx" gives "Ann Lee, Rx", while
            // "" gives "Ann Lee".
            return if (!company.isNullOrEmpty())
                "$firstName $lastName, $company"
            else
                "$firstName $lastName"
        }
}
