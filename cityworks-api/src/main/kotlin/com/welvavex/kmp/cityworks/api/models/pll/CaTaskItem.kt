/*
 * Holds one case task record decoded from JSON with kotlinx.serialization, as a mutable data class
 * whose every property is nullable and defaults to null, so keys absent from the JSON leave those
 * fields null.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Each JsonNames key is accepted only when decoding, as an alternative to the camelCase property
 * name; encoding writes the camelCase names.
 */
@Serializable
data class CaTaskItem(

    @JsonNames("CaseName")
    var caseName: String?=null,

    @JsonNames("CaseNumber")
    var caseNumber: String?=null,

    @JsonNames("CaseStatus")
    var caseStatus: String?=null,

    @JsonNames("CaseStatusID")
    var caseStatusID: Long?=null,

    @JsonNames("CaseType")
    var caseType: String?=null,

    @JsonNames("CaseTypeDesc")
    var caseTypeDesc: String?=null,

    @JsonNames("CaseTypeId")
    var caseTypeId: Long?=null,

    @JsonNames("ProjectDesc")
    var projectDesc: String?=null,

    @JsonNames("ProjectId")
    var projectId: Long?=null,

    @JsonNames("StatusCode")
    var statusCode: String?=null,

    @JsonNames("SubType")
    var subType: String?=null,

    @JsonNames("SubTypeDesc")
    var subTypeDesc: String?=null,

    @JsonNames("SubTypeId")
    var subTypeId: Long?=null,

    @JsonNames("TableName")
    var tableName: String?=null,
) : CaTaskItemBase()
