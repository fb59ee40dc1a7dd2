/*
 * Serializable holder for one employee record with a relate name and domain id, mapped from
 * capitalized JSON keys.
 */
package com.welvavex.kmp.cityworks.api.models.relates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding succeeds when any key is absent.
 */
@Serializable
data class EquipmentCostOperator(
    @SerialName("EmployeeSid") val employeeSid: Int? = null,
    @SerialName("EmployeeName") val employeeName: String? = null,
    @SerialName("RelateName") val relateName: String? = null,
    @SerialName("DomainId") val domainId: Int? = null
)
