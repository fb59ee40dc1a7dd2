/*
 * Models a serializable body naming entities, all of one EntityType and listed by UID, to remove
 * from a service request.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoveServiceRequestEntityPayload(
    @SerialName("EntityType") val entityType: String,
    @SerialName("EntityUids") val entityUids: List<String>,
    @SerialName("RequestId") val requestId: Long,
)
