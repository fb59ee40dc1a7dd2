/*
 * Models one user record for kotlinx.serialization, mapping the JSON's PascalCase keys onto
 * camelCase properties.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so absent keys decode to null rather than failing.
 */
@Serializable
data class UserItem(
    @SerialName("UserId")
    var userId: Int? = null,
    @SerialName("FirstName")
    var firstName: String? = null,
    @SerialName("FullName")
    var fullName: String? = null,
    @SerialName("LastName")
    var lastName: String? = null,
    @SerialName("LoginId")
    var loginId: String? = null,
    @SerialName("RoleId")
    var roleId: Int? = null
)
