/*
 * Maps the WorkOrderSid and Status fields of a work order query response to nullable properties
 * that stay null when absent.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response entity for a subset of WorkOrder query
 */
@Serializable
data class WorkOrderQueryResult (
    @SerialName("WorkOrderSid")
    val workOrderSid: Long? = null,
    @SerialName("Status")
    val status: String? = null
) {
    companion object {
        /**
         * Raw JSON object flagging the same two keys as the SerialName annotations with true; keep
         * both in step when fields change.
         */
        val responseFields = """{   
    "WorkOrderSid":true,
    "Status":true
}"""
    }
}
