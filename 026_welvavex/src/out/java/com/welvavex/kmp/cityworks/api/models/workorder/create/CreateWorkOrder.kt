package com.welvavex.kmp.cityworks.api.models.workorder.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for creating a work order; SerialName keeps the PascalCase JSON keys. The two
 * required fields have no default, so callers must pass them and they are always encoded, even
 * when null. Optional fields default to null and are left out unless encodeDefaults is on.
 */
@Serializable
public data class CreateWorkOrder(
    /**
     * Required. Work order entity type.
     */
    @SerialName("EntityType") var entityType: String?,
    /**
     * Required. The ID of the WorkOrder Template assigned to the work order.
     */
    @SerialName("WOTemplateId") var woTemplateId: String?,
    /**
     * Optional. City assigned to the work order.
     */
    @SerialName("City") var city: String? = null,
    /**
     * Optional. Whether the address of the work order should be geocoded.
     */
    @SerialName("GeocodeAddress") var geocodeAddress: Boolean? = null,
    /**
     * Optional. A list of Inspection IDs to be associated with the new work order.
     */
    @SerialName("InspectionIds") var inspectionIds: List<Int>? = null,
    /**
     * Optional. A list of CSRs to be associated with the new work order.
     */
    @SerialName("RequestIds") var requestIds: List<Int>? = null,
    /**
     * Optional. X coordinate of the work order.
     */
    @SerialName("X") var x: Double? = null,
    /**
     * Optional. Y coordinate of the work order.
     */
    @SerialName("Y") var y: Double? = null,
    /**
     * Optional. Z coordinate of the work order.
     */
    @SerialName("Z") var z: Double? = null,
    /**
     * Optional. Zip code assigned to the work order.
     */
    @SerialName("Zip") var zip: String? = null,
    @SerialName("InitiatedByApp") var initiatedByApp: String? = null
) : PostWorkOrderBase()
