/*
 * Holds the body of a move-service-request call, with each nullable property serialized under the
 * capitalized key named in its SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All properties default to null and are mutable, so an instance can be built empty and filled in
 * before serializing.
 */
@Serializable
data class MoveServiceRequestApiRequest(
    @SerialName("RequestId") var requestId: Int? = null,
    @SerialName("VcsWKID") var vcsWKID: Int? = null,
    @SerialName("WKID") var wkid: Int? = null,
    @SerialName("WKT") var wkt: String? = null,
    @SerialName("X") var x: Double? = null,
    @SerialName("Y") var y: Double? = null
)
