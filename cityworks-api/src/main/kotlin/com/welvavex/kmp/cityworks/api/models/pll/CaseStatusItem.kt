/*
 * Maps one case status record between PascalCase JSON keys and Kotlin properties through
 * kotlinx.serialization.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a payload missing any key still decodes and
 * leaves that field null. DateCreated and ExpiredFlag stay raw strings and are not parsed here.
 */
@Serializable
data class CaseStatusItem(
    @SerialName("CaseStatus")
    var caseStatus: String? = null,
    @SerialName("CaseStatusId")
    var caseStatusId: Long? = null,
    @SerialName("CreatedBy")
    var createdBy: Long? = null,
    @SerialName("CreatedByLoginId")
    var createdByLoginId: String? = null,
    @SerialName("DateCreated")
    var dateCreated: String? = null,
    @SerialName("ExpiredFlag")
    var expiredFlag: String? = null,
    @SerialName("ModifiedBy")
    var modifiedBy: Long? = null,
    @SerialName("ModifiedByLoginId")
    var modifiedByLoginId: String? = null,
    @SerialName("OrgId")
    var orgId: Long? = null,
    @SerialName("StatusCode")
    var statusCode: String? = null,
    @SerialName("StatusDesc")
    var statusDesc: String? = null
)
