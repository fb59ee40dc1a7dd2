/*
 * Holds the JSON body for creating a work order, mapping each Kotlin property to its PascalCase
 * key. Callers must pass entity type and template id, though both may be null; every other field
 * defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whether the null defaults appear in the JSON depends on the Json instance's encodeDefaults
 * setting.
 */
@Serializable
data class CreateWorkOrder(
    @SerialName("EntityType") var entityType: String?,
    @SerialName("WOTemplateId") var woTemplateId: String?,

    @SerialName("City") var city: String? = null,
    @SerialName("GeocodeAddress") var geocodeAddress: Boolean? = null,
    @SerialName("InspectionIds") var inspectionIds: List<Int>? = null,
    @SerialName("RequestIds") var requestIds: List<Int>? = null,
    @SerialName("X") var x: Double? = null,
    @SerialName("Y") var y: Double? = null,
    @SerialName("Z") var z: Double? = null,
    @SerialName("Zip") var zip: String? = null,
    @SerialName("InitiatedByApp") var initiatedByApp: String? = null
) : PostWorkOrderBase()
