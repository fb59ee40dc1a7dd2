/*
 * Defines the request body for creating a work order as a single open data holder whose every
 * property is nullable, mutable and defaults to null, so a caller sets only the fields it needs
 * before encoding. Each property carries an explicit serial name, which fixes the JSON key
 * regardless of the Kotlin name: for example, facilityId is written as "Facility_Id", levelId as
 * "Level_Id" and wkid as "WKID". Entities nest WorkOrderEntity values, so that type must itself be
 * serializable for this class to encode. Dates, priority, status and similar values are plain
 * strings that the code never parses or checks, so their format is whatever the caller supplies.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.create

import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
open class PostWorkOrderBase(
    @SerialName("ActivityZone")
    var activityZone: String? = null,
    @SerialName("Address")
    var address: String? = null,
    @SerialName("Comments")
    var comments: String? = null,
    @SerialName("ContractId")
    var contractId: Int? = null,
    @SerialName("CustomFieldValues")
    var customFieldValues: Map<Int, String>? = null,
    @SerialName("CustomFieldDateValues")
    var customFieldDateValues: Map<Int, String>? = null,
    @SerialName("Date1")
    var date1: String? = null,
    @SerialName("Date2")
    var date2: String? = null,
    @SerialName("Date3")
    var date3: String? = null,
    @SerialName("Date4")
    var date4: String? = null,
    @SerialName("Date5")
    var date5: String? = null,
    @SerialName("District")
    var district: String? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
    @SerialName("Entities")
    var entities: List<WorkOrderEntity>? = null,
    @SerialName("ExpenseType")
    var expenseType: String? = null,
    @SerialName("Facility_Id")
    var facilityId: String? = null,
    @SerialName("GetGisData")
    var getGisData: Boolean? = null,
    @SerialName("GroupByGisFieldName")
    var groupByGisFieldName: String? = null,
    @SerialName("GroupEntities")
    var groupEntities: Boolean? = null,
    @SerialName("InitiateDate")
    var initiateDate: String? = null,
    @SerialName("InitiatedBySid")
    var initiatedBySid: Int? = null,
    @SerialName("Instructions")
    var instructions: String? = null,
    @SerialName("Level_Id")
    var levelId: String? = null,
    @SerialName("Location")
    var location: String? = null,
    @SerialName("MapPage")
    var mapPage: String? = null,
    @SerialName("Metadata")
    var metadata: String? = null,
    @SerialName("Num1")
    var num1: Double? = null,
    @SerialName("Num2")
    var num2: Double? = null,
    @SerialName("Num3")
    var num3: Double? = null,
    @SerialName("Num4")
    var num4: Double? = null,
    @SerialName("Num5")
    var num5: Double? = null,
    @SerialName("PerformanceBudgetId")
    var performanceBudgetId: Int? = null,
    @SerialName("Priority")
    var priority: String? = null,
    @SerialName("ProjectedStartDate")
    var projectedStartDate: String? = null,
    @SerialName("ProjectSid")
    var projectSid: Int? = null,
    @SerialName("Reactive")
    var reactive: Boolean? = null,
    @SerialName("RequestedBy")
    var requestedBy: Int? = null,
    @SerialName("RequestedBySid")
    var requestedBySid: Int? = null,
    @SerialName("Shop")
    var shop: String? = null,
    @SerialName("Stage")
    var stage: String? = null,
    @SerialName("Status")
    var status: String? = null,
    @SerialName("StreetName")
    var streetName: String? = null,
    @SerialName("SubmitTo")
    var submitTo: Int? = null,
    @SerialName("SubmitToSid")
    var submitToSid: Int? = null,
    @SerialName("Supervisor")
    var supervisor: Int? = null,
    @SerialName("SupervisorSid")
    var supervisorSid: Int? = null,
    @SerialName("Text1")
    var text1: String? = null,
    @SerialName("Text2")
    var text2: String? = null,
    @SerialName("Text3")
    var text3: String? = null,
    @SerialName("Text4")
    var text4: String? = null,
    @SerialName("Text5")
    var text5: String? = null,
    @SerialName("Text6")
    var text6: String? = null,
    @SerialName("Text7")
    var text7: String? = null,
    @SerialName("Text8")
    var text8: String? = null,
    @SerialName("Text9")
    var text9: String? = null,
    @SerialName("Text10")
    var text10: String? = null,
    @SerialName("Text11")
    var text11: String? = null,
    @SerialName("Text12")
    var text12: String? = null,
    @SerialName("Text13")
    var text13: String? = null,
    @SerialName("Text14")
    var text14: String? = null,
    @SerialName("Text15")
    var text15: String? = null,
    @SerialName("Text16")
    var text16: String? = null,
    @SerialName("Text17")
    var text17: String? = null,
    @SerialName("Text18")
    var text18: String? = null,
    @SerialName("Text19")
    var text19: String? = null,
    @SerialName("Text20")
    var text20: String? = null,
    @SerialName("TileNo")
    var tileNo: String? = null,
    @SerialName("VcsWKID")
    var vcsWKID: Int? = null,
    @SerialName("WebServiceRequestId")
    var webServiceRequestId: String? = null,
    @SerialName("WKID")
    var wkid: Int? = null,
    @SerialName("WKT")
    var wkt: String? = null,
    @SerialName("WOCategory")
    var woCategory: String? = null,
    @SerialName("WOCustFieldCatId")
    var woCustFieldCatId: Int? = null
)
