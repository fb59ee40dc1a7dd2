package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response entity for a subset of WorkOrderUser query
 */
@Serializable
data class WorkOrderUserQueryResult(
    @SerialName("WorkOrderSid")
    val workOrderSid: Long? = null,
) {
    companion object {
        val responseFields = """{
    "WorkOrderSid":true
}"""
    }
}
