package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request filter for GIS integrations.
 */
@Serializable
data class GISIntegrationRequest(
    /**
     * Only include GIS integrations that are (or aren't) identified as "Staging".
     * If omitted, the default value of false is used.
     */
    @SerialName("IsStaging")
    var isStaging: Boolean = false,
    /**
     * Include only GIS integrations with the given active status.
     * If omitted, the default value of Active is used.
     */
    @SerialName("IsActive")
    var isActive: IsActiveStatus = IsActiveStatus.Active
)
