package com.welvavex.kmp.ebuilder.api.models.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/***
 * DTO for workflow attachment folder
 *
 * @property canUpload Whether uploading to the folder is allowed
 * @property folderId String containing the folder identifier
 * @property name Name of the folder
 * @property parentFolderId String containing the parent folder identifier
 * @property projectId String containing the project identifier
 */
@Serializable
data class AttachmentsFolder(
    @SerialName("CanUpload")
    val canUpload: Boolean,

    @SerialName("FolderID")
    val folderId: String,

    @SerialName("Name")
    val name: String,

    @SerialName("ParentFolderID")
    val parentFolderId: String,

    @SerialName("ProjectID")
    val projectId: String
)
