/*
 * Maps a JSON token payload onto a Kotlin data class, tying each property to its exact wire key
 * through SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.workordertemplate

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent numeric keys decode to 0L and absent text keys to null, but an explicit JSON null still
 * gives null, so Long fields need both checks.
 */
@Serializable
data class CityworksTokenPayload(
    @SerialName("EmployeeSid")
    val employeeSid: Long? = 0L,

    @SerialName("Expires")
    val expires: Long? = 0L,

    @SerialName("IssuedTime")
    val issuedTime: Long? = 0L,

    @SerialName("LoginName")
    val loginName: String? = null,

    @SerialName("Signature")
    val signature: String? = null,

    @SerialName("Token")
    val token: String? = null,

    @SerialName("empsid")
    val empSid: Long? = 0L,

    @SerialName("sub")
    val tidLoginName: String? = null,
)
