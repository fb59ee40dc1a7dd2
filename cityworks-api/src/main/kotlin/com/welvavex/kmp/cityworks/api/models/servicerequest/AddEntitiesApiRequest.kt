/*
 * Serializable request body naming a service request and the type and uids of entities to attach
 * to it.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddEntitiesApiRequest (
    @SerialName("RequestId")
    var requestId: Long? = null,
    @SerialName("EntityType")
    var entityType: String? = null,
    @SerialName("EntityUids")
    var entityUids: List<String>? = null,
    @SerialName("UpdateXY")
    var updateXY: Boolean? = null
)
