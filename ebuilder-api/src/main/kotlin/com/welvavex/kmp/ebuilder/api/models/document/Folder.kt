/*
 * Describes a folder tree node decoded from serialized data, holding nested child folders and
 * files and referring to its parent and project by string IDs.
 */
package com.welvavex.kmp.ebuilder.api.models.document

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property lacks a default, so decoding fails if any key is missing; only childFolders and
 * files are var and can be replaced after decoding.
 */
@Serializable
data class Folder(
    @SerialName("FolderID")
    val folderId: String,
    @SerialName("ProjectID")
    val projectId: String,
    @SerialName("Name")
    val name: String,
    @SerialName("CanUpload")
    val canUpload: Boolean,
    @SerialName("ChildFolders")
    var childFolders: List<Folder>,
    @SerialName("ParentFolderID")
    val parentFolderId: String,
    @SerialName("Files")
    var files: List<File>
)
