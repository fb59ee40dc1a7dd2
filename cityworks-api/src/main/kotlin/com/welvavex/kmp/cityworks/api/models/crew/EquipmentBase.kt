package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A piece of equipment (EquipmentApi.byIds).
 */
@Serializable
data class EquipmentBase(
    @SerialName("EquipmentSid")
    var equipmentSid: Int? = null,
    @SerialName("EquipmentUid")
    var equipmentUid: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Category")
    var category: String? = null,
    @SerialName("HourlyRate")
    var hourlyRate: Double? = null,
    @SerialName("UnitRate")
    var unitRate: Double? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
)
