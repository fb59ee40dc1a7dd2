/*
 * Groups mobile preference sections, mapped by kotlinx.serialization to the JSON keys Inspection,
 * PLL, ServiceRequest and WorkOrder.
 */
package com.welvavex.kmp.cityworks.api.models.preferences

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every section defaults to null, so a payload that omits a key still decodes and leaves that
 * property null.
 */
@Serializable
data class MobilePreferences(
    @SerialName("Inspection")
    var inspection: MobilePreferenceSection? = null,

    @SerialName("PLL")
    var pll: MobilePreferenceSection? = null,

    @SerialName("ServiceRequest")
    var serviceRequest: MobilePreferenceSection? = null,

    @SerialName("WorkOrder")
    var workOrder: MobilePreferenceSection? = null,
)
