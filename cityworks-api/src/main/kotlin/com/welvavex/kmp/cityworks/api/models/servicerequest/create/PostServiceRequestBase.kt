/*
 * Describes the JSON body for creating a service request as one mutable object that
 * kotlinx.serialization encodes. Each constructor property maps to a capitalized JSON key through
 * its SerialName, so the Kotlin names never reach the wire. Every property is nullable and
 * defaults to null, so a caller can set any subset by named arguments or later assignment before
 * encoding.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under the library's default Json settings, defaults are not encoded, so a property still null is
 * left out of the output rather than sent as null. The Int keys of both custom field maps become
 * JSON object keys as strings, so mapOf(12 to "A") encodes as {"12":"A"}. Dates stay as
 * caller-formatted strings, and whole numbers in the Num fields encode as doubles, so 5 becomes
 * 5.0. A subclass must also be annotated to be serializable, and its encoded form then carries
 * these inherited fields.
 */
@Serializable
open class PostServiceRequestBase(
    @SerialName(value = "Status")
    var status: String? = null,

    @SerialName(value = "Priority")
    var priority: String? = null,

    @SerialName(value = "SubmitToSid")
    var submitToSid: Int? = null,

    @SerialName(value = "SubmitToDate")
    var submitToDate: String? = null,

    @SerialName(value = "DispatchToSid")
    var dispatchToSid: Int? = null,

    @SerialName(value = "Address")
    var address: String? = null,

    @SerialName(value = "Comments")
    var comments: String? = null,

    @SerialName(value = "CustomFieldValues")
    var customFieldValues: Map<Int, String>? = null,

    @SerialName(value = "CustomFieldDateValues")
    var customFieldDateValues: Map<Int, String>? = null,

    @SerialName(value = "Details")
    var details: String? = null,

    @SerialName(value = "Facility_Id")
    var facility_Id: String? = null,

    @SerialName(value = "Level_Id")
    var level_Id: String? = null,

    @SerialName(value = "FieldInvtDone")
    var fieldInvtDone: Boolean? = null,

    @SerialName(value = "DateInvtDone")
    var dateInvtDone: String? = null,

    @SerialName(value = "ProjectSid")
    var projectSid: String? = null,

    @SerialName(value = "Metadata")
    var metadata: String? = null,

    @SerialName(value = "Date1")
    var date1: String? = null,

    @SerialName(value = "Date2")
    var date2: String? = null,

    @SerialName(value = "Date3")
    var date3: String? = null,

    @SerialName(value = "Date4")
    var date4: String? = null,

    @SerialName(value = "Date5")
    var date5: String? = null,

    @SerialName(value = "Num1")
    var num1: Double? = null,

    @SerialName(value = "Num2")
    var num2: Double? = null,

    @SerialName(value = "Num3")
    var num3: Double? = null,

    @SerialName(value = "Num4")
    var num4: Double? = null,

    @SerialName(value = "Num5")
    var num5: Double? = null,

    @SerialName(value = "Text1")
    var text1: String? = null,

    @SerialName(value = "Text2")
    var text2: String? = null,

    @SerialName(value = "Text3")
    var text3: String? = null,

    @SerialName(value = "Text4")
    var text4: String? = null,

    @SerialName(value = "Text5")
    var text5: String? = null,

    @SerialName(value = "Text6")
    var text6: String? = null,

    @SerialName(value = "Text7")
    var text7: String? = null,

    @SerialName(value = "Text8")
    var text8: String? = null,

    @SerialName(value = "Text9")
    var text9: String? = null,

    @SerialName(value = "Text10")
    var text10: String? = null,

    @SerialName(value = "Text11")
    var text11: String? = null,

    @SerialName(value = "Text12")
    var text12: String? = null,

    @SerialName(value = "Text13")
    var text13: String? = null,

    @SerialName(value = "Text14")
    var text14: String? = null,

    @SerialName(value = "Text15")
    var text15: String? = null,

    @SerialName(value = "Text16")
    var text16: String? = null,

    @SerialName(value = "Text17")
    var text17: String? = null,

    @SerialName(value = "Text18")
    var text18: String? = null,

    @SerialName(value = "Text19")
    var text19: String? = null,

    @SerialName(value = "Text20")
    var text20: String? = null,

    @SerialName(value = "TileNo")
    var tileNo: String? = null
)
