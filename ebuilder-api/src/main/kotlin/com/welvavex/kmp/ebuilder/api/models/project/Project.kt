/*
 * Maps a JSON project record onto a Kotlin data class through kotlinx.serialization, where
 * SerialName binds each PascalCase wire key to a camelCase property and DateDeserializer turns the
 * three date fields into LocalDateTime values.
 */
package com.welvavex.kmp.ebuilder.api.models.project

import com.welvavex.kmp.ebuilder.api.deserializers.DateDeserializer
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only startDate and createdDate have defaults, so decoding fails if any other key, including
 * TargetDate, is absent from the payload.
 */
@Serializable
data class Project(
    @SerialName("ProjectID")
    val id: String,
    @SerialName("Name")
    val name: String,
    @SerialName("AccountID")
    val accountId: String,
    @SerialName("ProjectStatusID")
    val statusId: Int,
    @SerialName("ProjectStatusName")
    val statusName: String,
    @SerialName("AdminGroupID")
    val adminGroupId: String,
    @SerialName("DocumentsRootFolderID")
    val documentRootId: String,
    @SerialName("MembersGroupID")
    val membersGroupId: String,
    @SerialName("Description")
    val description: String,
    @SerialName("TargetDate")
    @Serializable(with = DateDeserializer::class)
    val targetDate: LocalDateTime,
    @SerialName("StartDate")
    @Serializable(with = DateDeserializer::class)
    val startDate: LocalDateTime? = null,
    @SerialName("CreatedDate")
    @Serializable(with = DateDeserializer::class)
    val createdDate: LocalDateTime? = null
)
