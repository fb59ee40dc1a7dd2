package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A project's id, name and description (ProjectsApi.quickView).
 */
@Serializable
data class ProjectNameDescription(
    @SerialName("ProjectSid")
    var projectSid: Int? = null,
    @SerialName("Name")
    var name: String? = null,
    @SerialName("Description")
    var description: String? = null,
)
