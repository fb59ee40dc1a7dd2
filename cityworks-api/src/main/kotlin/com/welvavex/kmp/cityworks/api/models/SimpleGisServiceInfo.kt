package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A map service that the user may open (MapServiceApi).
 */
@Serializable
data class SimpleGisServiceInfo(
    @SerialName("ServiceId")
    var serviceId: Int? = null,
    @SerialName("Name")
    var name: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("ServiceType")
    var serviceType: String? = null,
    @SerialName("Url")
    var url: String? = null,
)
