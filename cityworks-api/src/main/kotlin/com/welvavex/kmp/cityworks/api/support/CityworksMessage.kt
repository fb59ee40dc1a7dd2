package com.welvavex.kmp.cityworks.api.support

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Structured message returned by Cityworks API responses.
 */
@Serializable
data class CityworksMessage(
    @SerialName("MessageType")
    val messageType: Int,
    @SerialName("Code")
    val code: Int,
    @SerialName("Service")
    val service: String? = null,
    @SerialName("Name")
    val name: String? = null,
    @SerialName("DebugDetails")
    val debugDetails: String? = null,
    @SerialName("DisplayText")
    val displayText: String? = null,
    @SerialName("InnerMessage")
    val innerMessage: String? = null,
    @SerialName("FieldName")
    val fieldName: String? = null,
)
