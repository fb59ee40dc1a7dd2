package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The preferences of one employee.
 */
@Serializable
data class UserPreferences(
    @SerialName("EmployeeSid")
    var employeeSid: Int? = null,
    @SerialName("Preferences")
    var preferences: List<UserPreference>? = null,
)
