package com.welvavex.kmp.cityworks.api.models.security

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What the user may do with one work order.
 */
@Serializable
data class WorkOrderSecurity(
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    @SerialName("CanView")
    var canView: Boolean? = null,
    @SerialName("CanUpdate")
    var canUpdate: Boolean? = null,
    @SerialName("CanDelete")
    var canDelete: Boolean? = null,
)
