package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A universal custom field (UniversalCustomFieldApi.byType).
 */
@Serializable
data class CWFieldBase(
    @SerialName("FieldId")
    var fieldId: Int? = null,
    @SerialName("FieldName")
    var fieldName: String? = null,
    @SerialName("FieldType")
    var fieldType: FieldDataType? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Value")
    var value: String? = null,
    @SerialName("IsRequired")
    var isRequired: Boolean? = null,
    @SerialName("CodeType")
    var codeType: String? = null,
)
