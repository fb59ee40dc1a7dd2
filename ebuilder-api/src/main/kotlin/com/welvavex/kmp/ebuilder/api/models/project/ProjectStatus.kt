package com.welvavex.kmp.ebuilder.api.models.project

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO for project status
 *
 * @property accountId Account ID
 * @property id Status ID
 * @property name Status name
 */

@Serializable
data class ProjectStatus(
    @SerialName("AccountID")
    val accountId: String? = null,

    @SerialName("StatusID")
    val id: Int,

    @SerialName("StatusName")
    val name: String
)
