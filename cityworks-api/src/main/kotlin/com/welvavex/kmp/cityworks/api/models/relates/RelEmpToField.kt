package com.welvavex.kmp.cityworks.api.models.relates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An employee related to a field of a table (RelatesApi.byTableName, SearchApi).
 */
@Serializable
data class RelEmpToField(
    @SerialName("EmployeeSid")
    var employeeSid: Int? = null,
    @SerialName("FullName")
    var fullName: String? = null,
    @SerialName("TableName")
    var tableName: String? = null,
    @SerialName("FieldName")
    var fieldName: String? = null,
    @SerialName("DomainId")
    var domainId: Int? = null,
    @SerialName("IsActive")
    var isActive: Boolean? = null,
)
