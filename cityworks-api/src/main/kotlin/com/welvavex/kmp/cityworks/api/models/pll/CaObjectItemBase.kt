/*
 * Holds one case object record as decoded from JSON with kotlinx.serialization, with every value
 * kept as a nullable field that defaults to null. Each property accepts two JSON keys when
 * decoding: its own camelCase name and the PascalCase name given in its @JsonNames annotation.
 * Encoding writes only the camelCase property name, so a round trip does not give back the
 * PascalCase keys. Date fields stay as raw strings and are never parsed here, and the flag fields
 * are plain strings rather than booleans. Callers can change every field after decoding except
 * metadata, which is read-only.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Because every parameter has a default, a missing key decodes to null instead of failing. Under
 * default Json settings, null defaults are left out when encoding, so an object with only
 * caseNumber set encodes as just {"caseNumber": ...}. A key in the input that matches no property
 * name or alternative name fails decoding unless the Json instance ignores unknown keys.
 * caseAssignedTo is read from "AssignedTo" or "caseAssignedTo" but is written as "caseAssignedTo".
 * Data class equality and hashing cover all fields, so two records that differ only in metadata
 * are not equal.
 */
@Serializable
data class CaObjectItemBase constructor(
    @JsonNames("AcceptedBy")
    var acceptedBy: Long? = null,

    @JsonNames("ActiveFlag")
    var activeFlag: String? = null,

    @JsonNames("AssignedTo")
    var caseAssignedTo: Long? = null,

    @JsonNames("AssignedToFirstName")
    var assignedToFirstName: String? = null,

    @JsonNames("AssignedToLastName")
    var assignedToLastName: String? = null,

    @JsonNames("AssignedToLoginId")
    var assignedToLoginId: String? = null,

    @JsonNames("BLicenseFlag")
    var bLicenseFlag: String? = null,

    @JsonNames("BusCaseDesc")
    var busCaseDesc: String? = null,

    @JsonNames("BusCaseId")
    var busCaseId: String? = null,

    @JsonNames("BusinessCategory")
    var businessCategory: String? = null,

    @JsonNames("BusinessName")
    var businessName: String? = null,

    @JsonNames("BusinessOrgType")
    var businessOrgType: String? = null,

    @JsonNames("CaObjectId")
    var caObjectId: Long? = null,

    @JsonNames("CaseName")
    var caseName: String? = null,

    @JsonNames("CaseNumber")
    var caseNumber: String? = null,

    @JsonNames("CaseStatus")
    var caseStatus: String? = null,

    @JsonNames("CaseStatusId")
    var caseStatusId: Long? = null,

    @JsonNames("CaseType")
    var caseType: String? = null,

    @JsonNames("CaseTypeDesc")
    var caseTypeDesc: String? = null,

    @JsonNames("CaseTypeId")
    var caseTypeId: Long? = null,

    @JsonNames("CreatedBy")
    var createdBy: Long? = null,

    @JsonNames("CX")
    var cX: Double? = null,

    @JsonNames("CY")
    var cY: Double? = null,

    @JsonNames("CZ")
    var cZ: Double? = null,

    @JsonNames("DateAccepted")
    var dateAccepted: String? = null,

    @JsonNames("DateCreated")
    var dateCreated: String? = null,

    @JsonNames("DateEntered")
    var dateEntered: String? = null,

    @JsonNames("DateExpiration")
    var dateExpiration: String? = null,

    @JsonNames("DateIssued")
    var dateIssued: String? = null,

    @JsonNames("DateModified")
    var dateModified: String? = null,

    @JsonNames("EnteredBy")
    var enteredBy: Long? = null,

    @JsonNames("ExpiredFlag")
    var expiredFlag: String? = null,

    @JsonNames("Facility_Id")
    var facilityId: String? = null,

    @JsonNames("FedTaxId")
    var fedTaxId: String? = null,

    @JsonNames("IssuedBy")
    var issuedBy: Long? = null,

    @JsonNames("IssuedFlag")
    var issuedFlag: String? = null,

    @JsonNames("Level_Id")
    var levelId: String? = null,

    @JsonNames("Location")
    var location: String? = null,

    @JsonNames("ModifiedBy")
    var modifiedBy: Long? = null,

    @JsonNames("OrgId")
    var orgId: Long? = null,

    @JsonNames("PACaseFlag")
    var paCaseFlag: String? = null,

    @JsonNames("PriorityLevel")
    var priorityLevel: String? = null,

    @JsonNames("ProjectCode")
    var projectCode: String? = null,

    @JsonNames("ProjectDesc")
    var projectDesc: String? = null,

    @JsonNames("ProjectId")
    var projectId: Long? = null,

    @JsonNames("ProjectSid")
    var projectSid: Long? = null,

    @JsonNames("StateTaxId")
    var stateTaxId: String? = null,

    @JsonNames("StatusCode")
    var statusCode: String? = null,

    @JsonNames("SubType")
    var subType: String? = null,

    @JsonNames("SubTypeDefaultText")
    var subTypeDefaultText: String? = null,

    @JsonNames("SubTypeDesc")
    var subTypeDesc: String? = null,

    @JsonNames("SubTypeId")
    var subTypeId: Long? = null,

    @JsonNames("Metadata")
    val metadata: String? = null,
)
