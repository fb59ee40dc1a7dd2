/*
 * Holds a preference record with an optional employee SID under the JSON key EmployeeSid, null
 * when absent.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPreference (
    @SerialName("EmployeeSid")
    var employeeSid: Int? = null
) : Preference() {


}
