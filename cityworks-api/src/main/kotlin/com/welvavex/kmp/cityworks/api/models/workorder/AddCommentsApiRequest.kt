/*
 * Carries comment text with a work order id and sid; without @SerialName, JSON keys match the
 * property names.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

@Serializable
data class AddCommentsApiRequest(
    var comments : String? = null,
    var workOrderId : String? = null,
    var workOrderSid : Long? = null
)
