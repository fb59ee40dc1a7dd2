package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A [Preference] that belongs to an employee.
 */
@Serializable
data class UserPreference(
    /**
     * Identifies the employee to whom this preference belongs.
     */
    @SerialName("EmployeeSid")
    var employeeSid: Int? = null,
) : Preference()
