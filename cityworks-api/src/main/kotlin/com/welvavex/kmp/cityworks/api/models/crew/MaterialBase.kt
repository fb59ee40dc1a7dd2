package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A material (MaterialApi.byIds).
 */
@Serializable
data class MaterialBase(
    @SerialName("MaterialSid")
    var materialSid: Int? = null,
    @SerialName("MaterialUid")
    var materialUid: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("UnitCost")
    var unitCost: Double? = null,
    @SerialName("UnitOfMeasure")
    var unitOfMeasure: String? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
)
