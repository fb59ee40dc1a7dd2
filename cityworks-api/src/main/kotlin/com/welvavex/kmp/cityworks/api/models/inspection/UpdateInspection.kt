/*
 * Models the request body for updating an inspection, mapping each Kotlin property to its
 * PascalCase JSON key for kotlinx.serialization. Every field except the inspection id is optional
 * and defaults to null, so a caller sets only the fields to change and inherits the rest from
 * PostInspectionBase.
 */
package com.welvavex.kmp.cityworks.api.models.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dates stay plain strings and are not parsed here. Because inspectionId has no default, a caller
 * must pass it, even as null, which default Json settings write as JSON null.
 */
@Serializable
data class UpdateInspection(
    @SerialName("ActualFinishDate")
    var actualFinishDate: String? = null,
    @SerialName("CondRating")
    var condRating: Double? = null,
    @SerialName("CondScore")
    var condScore: Int? = null,
    @SerialName("CycleFrom")
    var cycleFrom: String? = null,
    @SerialName("CycleIntervalNum")
    var cycleIntervalNum: Int? = null,
    @SerialName("CycleIntervalUnit")
    var cycleIntervalUnit: String? = null,
    @SerialName("CycleType")
    var cycleType: String? = null,
    @SerialName("DateSubmitTo")
    var dateSubmitTo: String? = null,
    @SerialName("Effort")
    var effort: Double? = null,
    @SerialName("FromDate")
    var fromDate: String? = null,
    @SerialName("InspectedBy")
    var inspectedBy: Int? = null,
    @SerialName("InspectedBySid")
    var inspectedBySid: Int? = null,
    @SerialName("InspectionDate")
    var inspectionDate: String? = null,
    @SerialName("ProjectedFinishDate")
    var projectedFinishDate: String? = null,
    @SerialName("RequestId")
    var requestId: Int? = null,
    @SerialName("SuppressCycle")
    var suppressCycle: Boolean? = null,
    @SerialName("UpdateMap")
    var updateMap: Boolean? = null,
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    // Required: always serialized, no default
    @SerialName("InspectionId")
    var inspectionId: Int?,
    @SerialName("InspTemplateId")
    var inspTemplateId: Int? = null,
) : PostInspectionBase()
