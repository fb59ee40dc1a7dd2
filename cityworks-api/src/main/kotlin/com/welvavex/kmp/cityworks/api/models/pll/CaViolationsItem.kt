/*
 * Holds one violation record tied to a case, with case, type, subtype, fee, project, task and
 * login-identifier fields as nullable mutable properties. It is encoded and decoded as JSON
 * through kotlinx.serialization and extends CaViolationsItemBase.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class CaViolationsItem(
    @JsonNames("CaseName")
    var caseName: String? = null,
    @JsonNames("CaseNumber")
    var caseNumber: String? = null,
    @JsonNames("CaseStatus")
    var caseStatus: String? = null,
    @JsonNames("CaseStatusID")
    var caseStatusID: Long? = null,
    @JsonNames("CaseType")
    var caseType: String? = null,
    @JsonNames("CaseTypeDesc")
    var caseTypeDesc: String? = null,
    @JsonNames("CaseTypeId")
    var caseTypeId: Long? = null,
    @JsonNames("CompletedByLoginId")
    var completedByLoginId: String? = null,
    @JsonNames("CreatedByLoginId")
    var createdByLoginId: String? = null,
    @JsonNames("FeeCode")
    var feeCode: String? = null,
    @JsonNames("FeeDesc")
    var feeDesc: String? = null,
    @JsonNames("FeeSetupId")
    var feeSetupId: Long? = null,
    @JsonNames("IsSingleEntry")
    var isSingleEntry: Boolean? = null,
    @JsonNames("IssuedByLoginId")
    var issuedByLoginId: String? = null,
    @JsonNames("Location")
    var location: String? = null,
    @JsonNames("ModifiedByLoginId")
    var modifiedByLoginId: String? = null,
    @JsonNames("ProjectCode")
    var projectCode: String? = null,
    @JsonNames("ProjectDesc")
    var projectDesc: String? = null,
    @JsonNames("ProjectId")
    var projectId: Long? = null,
    @JsonNames("StatusCode")
    var statusCode: String? = null,
    @JsonNames("SubType")
    var subType: String? = null,
    @JsonNames("SubTypeDesc")
    var subTypeDesc: String? = null,
    @JsonNames("SubTypeId")
    var subTypeId: Long? = null,
    @JsonNames("TableName")
    var tableName: String? = null,
    @JsonNames("TaskCode")
    var taskCode: String? = null,
    @JsonNames("TaskDesc")
    var taskDesc: String? = null,
    @JsonNames("ViolationDesc")
    var violationDesc: String? = null,
    @JsonNames("ViolationType")
    var violationType: String? = null
) : CaViolationsItemBase()
