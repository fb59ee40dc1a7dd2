/*
 * Describes one case type by code, description, id and table name, read from capitalized JSON
 * keys.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so payloads missing any key still decode.
 */
@Serializable
data class CaseTypeItemBase constructor(
    @SerialName("CaseType")
    var caseType: String? = null,
    @SerialName("CaseTypeDesc")
    var caseTypeDesc: String? = null,
    @SerialName("CaseTypeId")
    var caseTypeId: Long? = null,
    @SerialName("TableName")
    var tableName: String? = null
)
