/*
 * Holds one file record for kotlinx.serialization, where @SerialName maps each property to its
 * PascalCase serialized key and DateDeserializer turns LastModifiedDate into a LocalDateTime.
 */
package com.welvavex.kmp.ebuilder.api.models.document

import com.welvavex.kmp.ebuilder.api.deserializers.DateDeserializer
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only Extension and Description accept a null value, and no property has a default.
 */
@Serializable
data class File(
    @SerialName("FileID")
    val fileId: String,
    @SerialName("AllowDownload")
    val allowDownload: Boolean,
    @SerialName("LastModifiedDate")
    @Serializable(DateDeserializer::class)
    val lastModifiedDate: LocalDateTime,
    @SerialName("Name")
    val name: String,
    @SerialName("ObjectID")
    val objectId: String,
    @SerialName("ParentFolderID")
    val parentFolderId: String,
    @SerialName("ProjectID")
    val projectId: String,
    @SerialName("Size")
    val size: Long,
    @SerialName("Extension")
    val extension: String?,
    @SerialName("Description")
    val description: String?
)
