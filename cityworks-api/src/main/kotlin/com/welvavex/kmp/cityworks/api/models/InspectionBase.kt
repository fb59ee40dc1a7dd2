package com.welvavex.kmp.cityworks.api.models

import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatFromDate
import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatIntervalUnit
import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

// The serialized inspection record, with its cancellation, closing, cycle,
// location, submission and custom text/number/date fields.
@Serializable
data class InspectionBase(

    /** The date the action finished. */
    @JsonNames("ActFinishDate")
    val actFinishDate: String? = null,

    /** The Cancelled flag. */
    @JsonNames("Cancel")
    val cancel: Boolean? = null,

    /** The UserName of the person who cancelled the inspection request. */
    @JsonNames("CancelledBy")
    val cancelledBy: String? = null,

    /** The sid of the person who cancelled the inspection request. */
    @JsonNames("CancelledBySid")
    val cancelledBySid: Int? = null,

    /** Reason for cancellation. */
    @JsonNames("CancelReason")
    val cancelReason: String? = null,

    /** The UserName of the person who closed the inspection. */
    @JsonNames("ClosedBy")
    val closedBy: String? = null,

    /** The sid of the person who closed the inspection. */
    @JsonNames("ClosedBySid")
    val closedBySid: Int? = null,

    /** Indicate whether to close the parent service request. */
    @JsonNames("CloseSR")
    val closeSR: Boolean? = null,

    /** The inspection condition rating score. */
    @JsonNames("CondRating")
    val condRating: Double? = null,

    /** The inspection condition score. */
    @JsonNames("CondScore")
    val condScore: Int? = null,

    /** Indicate whether the inspection was created by an inspection cycle. */
    @JsonNames("CreatedByCycle")
    val createdByCycle: Boolean? = null,

    /** The cycle repeat from date type. */
    @JsonNames("CycleFrom")
    val cycleFrom: RepeatFromDate? = null,

    /** The cycle interval number. */
    @JsonNames("CycleIntervalNum")
    val cycleIntervalNum: Int? = null,

    /** The cycle interval unit. */
    @JsonNames("CycleIntervalUnit")
    val cycleIntervalUnit: RepeatIntervalUnit? = null,

    /** The cycle type. */
    @JsonNames("CycleType")
    val cycleType: RepeatType? = null,

    /** The date the inspection was cancelled. */
    @JsonNames("DateCancelled")
    val dateCancelled: String? = null,

    /** The date the inspection was closed. */
    @JsonNames("DateClosed")
    val dateClosed: String? = null,

    /** The date the inspection request was submitted to the submit to person. */
    @JsonNames("DateSubmitTo")
    val dateSubmitTo: String? = null,

    /** The District. */
    @JsonNames("District")
    val district: String? = null,

    /** The Domain identifier. */
    @JsonNames("DomainId")
    val domainId: Int? = null,

    /** The Effort. */
    @JsonNames("Effort")
    val effort: Double? = null,

    /** The entitySid of the Entity or Feature that the inspection is associated with. */
    @JsonNames("EntitySid")
    val entitySid: Int? = null,

    /** The Type for the inspectable entity. */
    @JsonNames("EntityType")
    val entityType: String? = null,

    /** The Uid for the inspectable entity. */
    @JsonNames("EntityUid")
    val entityUid: String? = null,

    /** The Facility_ID. */
    @JsonNames("Facility_Id")
    val facility_Id: String? = null,

    /** The featureId of the layer that the inspection is associated with. */
    @JsonNames("FeatureId")
    val featureId: Int? = null,

    /** The name of the layer that the inspection is associated with. */
    @JsonNames("FeatureType")
    val featureType: String? = null,

    /** The Guid of the featureType. */
    @JsonNames("FeatureUid")
    val featureUid: String? = null,

    /** The Foreman Recommendation. */
    @JsonNames("ForemanRecomnd")
    val foremanRecomnd: String? = null,

    /** The date the site can be inspected. */
    @JsonNames("FromDate")
    val fromDate: String? = null,

    /** The initialization date of the inspection. */
    @JsonNames("InitiateDate")
    val initiateDate: String? = null,

    /** The UserName of the person who initiated the inspection request. */
    @JsonNames("InitiatedBy")
    val initiatedBy: String? = null,

    /** The name of the application used to initiate the inspection. */
    @JsonNames("InitiatedByApp")
    val initiatedByApp: String? = null,

    /** The sid of the person who initiated the inspection request. */
    @JsonNames("InitiatedBySid")
    val initiatedBySid: Int? = null,

    /** The date the inspection occurred. */
    @JsonNames("InspDate")
    var inspDate: String? = null,

    /** The UserName of the inspector. */
    @JsonNames("InspectedBy")
    val inspectedBy: String? = null,

    /** The sid of the inspector. */
    @JsonNames("InspectedBySid")
    val inspectedBySid: Int? = null,

    /** The inspectionId. */
    @JsonNames("InspectionId")
    val inspectionId: Int? = null,

    /** The identifier of the inspection template. */
    @JsonNames("InspTemplateId")
    val inspTemplateId: Int? = null,

    /** The name of the inspection template used for this object's inspection. */
    @JsonNames("InspTemplateName")
    val inspTemplateName: String? = null,

    /** The X location of where the site was inspected. */
    @JsonNames("InspX")
    val inspX: Double? = null,

    /** The Y location of where the site was inspected. */
    @JsonNames("InspY")
    val inspY: Double? = null,

    /** The Z location of where the site was inspected. */
    @JsonNames("InspZ")
    val inspZ: Double? = null,

    /** Indicate whether the record is considered closed. */
    @JsonNames("IsClosed")
    val isClosed: Boolean? = null,

    /** The Level_ID. */
    @JsonNames("Level_Id")
    val level_Id: String? = null,

    /** The Location. */
    @JsonNames("Location")
    val location: String? = null,

    /** The Map Page No for the Location. */
    @JsonNames("MapPage")
    val mapPage: String? = null,

    /** The inspection metadata field. */
    @JsonNames("Metadata")
    val metadata: String? = null,

    /** The result of the observation items. */
    @JsonNames("ObservationSum")
    val observationSum: String? = null,

    /** The parent inspection identifier. */
    @JsonNames("ParentInspId")
    val parentInspId: Int? = null,

    /** The priority. */
    @JsonNames("Priority")
    val priority: String? = null,

    /** The projected finish date. */
    @JsonNames("PrjFinishDate")
    val prjFinishDate: String? = null,

    /** The projected start date. */
    @JsonNames("PrjStartDate")
    val prjStartDate: String? = null,

    /** The Projects Project Phase identifier. */
    @JsonNames("ProjectPhaseId")
    val projectPhaseId: Int? = null,

    /** The Projects Project identifier. */
    @JsonNames("ProjectSid")
    val projectSid: Int? = null,

    /** The repairs made. */
    @JsonNames("RepairsMade")
    val repairsMade: String? = null,

    /** The Request Id. */
    @JsonNames("RequestId")
    val requestId: Int? = null,

    /** The Resolution. */
    @JsonNames("Resolution")
    val resolution: String? = null,

    /** The Shop. */
    @JsonNames("Shop")
    val shop: String? = null,

    /** The Status. */
    @JsonNames("Status")
    val status: String? = null,

    /** The Street Name for the Location. */
    @JsonNames("StreetName")
    val streetName: String? = null,

    /** The UserName of the person the inspection is submitted to. */
    @JsonNames("SubmitTo")
    val submitTo: String? = null,

    /** The sid of the person the inspection was submitted to. */
    @JsonNames("SubmitToEmployeeSid")
    val submitToEmployeeSid: Int? = null,

    /** Fullname of the person the inspection is submitted to. */
    @JsonNames("SubmitToName")
    val submitToName: String? = null,

    /** The Sid of the submit to group. */
    @JsonNames("SubmitToSid")
    val submitToSid: Int? = null,

    /** The Tile No for the Location. */
    @JsonNames("TileNo")
    val tileNo: String? = null,

    /** Indicate whether to update the map. */
    @JsonNames("UpdateMap")
    val updateMap: Boolean? = null,

    /** The work order identifier. */
    @JsonNames("WorkOrderId")
    val workOrderId: String? = null,

    /** Custom date field. */
    @JsonNames("Date1")
    val date1: String? = null,

    /** Custom date field. */
    @JsonNames("Date2")
    val date2: String? = null,

    /** Custom date field. */
    @JsonNames("Date3")
    val date3: String? = null,

    /** Custom date field. */
    @JsonNames("Date4")
    val date4: String? = null,

    /** Custom date field. */
    @JsonNames("Date5")
    val date5: String? = null,

    /** Custom numeric field. */
    @JsonNames("Num1")
    val num1: Double? = null,

    /** Custom numeric field. */
    @JsonNames("Num2")
    val num2: Double? = null,

    /** Custom numeric field. */
    @JsonNames("Num3")
    val num3: Double? = null,

    /** Custom numeric field. */
    @JsonNames("Num4")
    val num4: Double? = null,

    /** Custom numeric field. */
    @JsonNames("Num5")
    val num5: Double? = null,

    /** Custom text field. */
    @JsonNames("Text1")
    val text1: String? = null,

    /** Custom text field. */
    @JsonNames("Text2")
    val text2: String? = null,

    /** Custom text field. */
    @JsonNames("Text3")
    val text3: String? = null,

    /** Custom text field. */
    @JsonNames("Text4")
    val text4: String? = null,

    /** Custom text field. */
    @JsonNames("Text5")
    val text5: String? = null,

    /** Custom text field. */
    @JsonNames("Text6")
    val text6: String? = null,

    /** Custom text field. */
    @JsonNames("Text7")
    val text7: String? = null,

    /** Custom text field. */
    @JsonNames("Text8")
    val text8: String? = null,

    /** Custom text field. */
    @JsonNames("Text9")
    val text9: String? = null,

    /** Custom text field. */
    @JsonNames("Text10")
    val text10: String? = null
)
