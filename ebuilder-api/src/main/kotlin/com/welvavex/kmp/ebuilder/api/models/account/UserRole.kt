package com.welvavex.kmp.ebuilder.api.models.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a role assigned to a user.
 */
@Serializable
data class UserRole(
    @SerialName("ProjectID")
    val projectId: String,
    @SerialName("ProjectName")
    val projectName: String,
    @SerialName("RoleID")
    val roleId: String,
    @SerialName("RoleName")
    val roleName: String
)
