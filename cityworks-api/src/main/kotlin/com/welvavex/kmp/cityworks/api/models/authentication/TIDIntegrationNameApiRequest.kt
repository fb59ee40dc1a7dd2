package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for a GIS integration identified by its id.
 */
@Serializable
data class TIDIntegrationNameApiRequest(
    /**
     * The identifier of the GIS integration.
     */
    @SerialName("Id")
    var id: Int? = null
)
