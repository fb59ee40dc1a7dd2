package com.welvavex.kmp.cityworks.api.models.workorder.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Updates a work order; the changed fields come from PostWorkOrderBase.
 */
@Serializable
data class UpdateWorkOrder(
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("ProjectedFinishDate")
    var projectedFinishDate: String? = null,
    @SerialName("ActualFinishDate")
    var actualFinishDate: String? = null,
    @SerialName("Cancel")
    var cancel: Boolean? = null,
    @SerialName("CancelReason")
    var cancelReason: String? = null,
) : PostWorkOrderBase()
