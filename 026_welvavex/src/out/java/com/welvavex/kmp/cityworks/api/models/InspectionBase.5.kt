/*
 * Holds one inspection record as a flat set of nullable fields that kotlinx.serialization reads
 * from and writes to a keyed format such as JSON. Each field starts as null, so a key missing from
 * the input leaves that field null instead of failing the decode. The three repeat-cycle fields
 * use the work order template enum types, so their input values must decode as those types.
 */
package com.welvavex.kmp.cityworks.api.models

import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatFromDate
import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatIntervalUnit
import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatType
import kotlinx.serialization.Serializable

/**
 * The serialization plugin generates the serializer from the properties in the class body, and
 * each property name becomes its key, since no field here carries its own key name.
 */
@Serializable
class InspectionBase {
    val actFinishDate: String? = null
    val cancel: Boolean? = null
    val cancelledBy: String? = null
    val cancelledBySid: Int? = null
    val cancelReason: String? = null
    val closedBy: String? = null
    val closedBySid: Int? = null
    val closeSR: Boolean? = null
    val condRating: Double? = null
    val condScore: Int? = null
    val createdByCycle: Boolean? = null
    /**
     * With default decoding settings, a value here that is not an entry of the enum makes the
     * decode throw.
     */
    val cycleFrom: RepeatFromDate? = null
    val cycleIntervalNum: Int? = null
    val cycleIntervalUnit: RepeatIntervalUnit? = null
    val cycleType: RepeatType? = null
    val dateCancelled: String? = null
    val dateClosed: String? = null
    val dateSubmitTo: String? = null
    val district: String? = null
    val domainId: Int? = null
    val effort: Double? = null
    val entitySid: Int? = null
    val entityType: String? = null
    val entityUid: String? = null
    /**
     * The underscore is part of the key, so the input must spell it exactly this way; the same
     * holds for level_Id.
     */
    val facility_Id: String? = null
    val featureId: Int? = null
    val featureType: String? = null
    val featureUid: String? = null
    val foremanRecomnd: String? = null
    /**
     * Dates are kept as raw strings, so their format is whatever the sender used and nothing here
     * checks it.
     */
    val fromDate: String? = null
    val initiateDate: String? = null
    val initiatedBy: String? = null
    val initiatedByApp: String? = null
    val initiatedBySid: Int? = null
    /**
     * This is the only mutable property, so it is the only one that can change after decoding.
     */
    var inspDate: String? = null
    val inspectedBy: String? = null
    val inspectedBySid: Int? = null
    val inspectionId: Int? = null
    val inspTemplateId: Int? = null
    val inspTemplateName: String? = null
    val inspX: Double? = null
    val inspY: Double? = null
    val inspZ: Double? = null
    val isClosed: Boolean? = null
    val level_Id: String? = null
    val location: String? = null
    val mapPage: String? = null
    val metadata: String? = null
    val observationSum: String? = null
    val parentInspId: Int? = null
    val priority: String? = null
    val prjFinishDate: String? = null
    val prjStartDate: String? = null
    val projectPhaseId: Int? = null
    val projectSid: Int? = null
    val repairsMade: String? = null
    val requestId: Int? = null
    val resolution: String? = null
    val shop: String? = null
    val status: String? = null
    val streetName: String? = null
    val submitTo: String? = null
    val submitToEmployeeSid: Int? = null
    val submitToName: String? = null
    val submitToSid: Int? = null
    val tileNo: String? = null
    val updateMap: Boolean? = null
    val workOrderId: String? = null
    /**
     * These numbered fields are decoded and encoded like any other key and carry no meaning of
     * their own in this class.
     */
    val date1: String? = null
    val date2: String? = null
    val date3: String? = null
    val date4: String? = null
    val date5: String? = null
    val num1: Double? = null
    val num2: Double? = null
    val num3: Double? = null
    val num4: Double? = null
    val num5: Double? = null
    val text1: String? = null
    val text2: String? = null
    val text3: String? = null
    val text4: String? = null
    val text5: String? = null
    val text6: String? = null
    val text7: String? = null
    val text8: String? = null
    val text9: String? = null
    val text10: String? = null
}
