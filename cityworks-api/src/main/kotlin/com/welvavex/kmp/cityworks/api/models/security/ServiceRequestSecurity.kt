package com.welvavex.kmp.cityworks.api.models.security

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What the user may do with one service request.
 */
@Serializable
data class ServiceRequestSecurity(
    @SerialName("RequestId")
    var requestId: Int? = null,
    @SerialName("CanView")
    var canView: Boolean? = null,
    @SerialName("CanUpdate")
    var canUpdate: Boolean? = null,
    @SerialName("CanDelete")
    var canDelete: Boolean? = null,
)
