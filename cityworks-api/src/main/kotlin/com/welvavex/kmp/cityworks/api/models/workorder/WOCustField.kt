/*
 * Describes a serializable work order custom field, adding work order keys to what
 * CategoryCustField holds.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import com.welvavex.kmp.cityworks.api.models.CategoryCustField
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both keys default to null, so JSON without WorkOrderId or WorkOrderSid still decodes.
 */
@Serializable
data class WOCustField(
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,

    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null
) : CategoryCustField()
