/*
 * A serializable model for one custom field of a category, with each property bound by @SerialName
 * to a PascalCase JSON key. Every property is nullable and defaults to null, so any key absent
 * from the JSON decodes to null. The value getter picks a single string from the date, field and
 * default values.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class is open and its properties are mutable, so subclasses and callers can change fields
 * after decoding. Because value is a getter without a backing field, it is not serialized and is
 * recomputed on every read.
 */
@Serializable
public open class CategoryCustField(
    @SerialName(value = "CategoryId")
    public var categoryId: Int? = null,

    @SerialName(value = "CodeDescList")
    public var codeDescList: List<CodeDesc>? = null,

    @SerialName(value = "CodeType")
    public var codeType: String? = null,

    @SerialName(value = "CustFieldId")
    public var custFieldId: Int? = null,

    @SerialName(value = "CustFieldName")
    public var custFieldName: String? = null,

    @SerialName(value = "CustFieldType")
    public var custFieldType: FieldDataType? = null,

    @SerialName(value = "CustFieldValue")
    public var custFieldValue: String? = null,

    @SerialName(value = "DefaultValue")
    public var defaultValue: String? = null,

    @SerialName(value = "ForceSortByCode")
    public var forceSortByCode: Boolean? = null,

    @SerialName(value = "IsRequired")
    public var isRequired: Boolean? = null,

    @SerialName(value = "IsVisible")
    public var isVisible: Boolean? = null,

    @SerialName(value = "LinkFieldName")
    public var linkFieldName: String? = null,

    @SerialName(value = "MaxValue")
    public var maxValue: Double? = null,

    @SerialName(value = "MinValue")
    public var minValue: Double? = null,

    @SerialName(value = "SequenceId")
    public var sequenceId: Int? = null,

    @SerialName(value = "UseCodeDesc")
    public var useCodeDesc: String? = null,

    @SerialName(value = "UseCodeForDisplay")
    public var useCodeForDisplay: Boolean? = null,

    @SerialName(value = "DateValue")
    public var dateValue: String? = null,
) {
    // First non-blank of date value, field value and default value
    public val value: String?
        get() {
            // The order sets priority. For example, if dateValue is "  " it is skipped, and a
            // custFieldValue of "5" wins over a defaultValue of "0".
            if (dateValue.isNullOrBlank().not()) return dateValue
            if (custFieldValue.isNullOrBlank().not()) return custFieldValue
            if (defaultValue.isNullOrBlank().not()) return defaultValue
            // If all three values are null, empty or only whitespace, the result is null rather
            // than an empty string.
            return null
        }
}
