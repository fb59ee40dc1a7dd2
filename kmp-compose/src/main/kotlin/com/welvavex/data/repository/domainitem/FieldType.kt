package com.welvavex.data.repository.domainitem

/**
 * The kind of a form field, as named by the form configuration (`AttributeDefinition.fieldtype`).
 * The form editors pick their editor by it.
 */
enum class FieldType {
    FieldTypeString,
    FieldTypeInteger,
    FieldTypeDouble,
    FieldTypeBoolean,
    FieldTypeDate,
    FieldTypeDateOnly,
    FieldTypeDescription,
    FieldTypeRichText,
    FieldTypeExternalUrl,
    FieldTypeBarcode,
    FieldTypeUser,
    CODED_VALUE,
    FieldTypeChoiceWithInput,
    FieldTypeGeometry,
    FieldTypePositionMetaData,
    FieldTypePhotos,
    FieldTypeFile,
    FieldTypeFolder,
    FieldTypeSignature,
    FieldTypeSignatures,
    FieldTypeTimestampSignature,
    FieldTypeDomainItems,
    FieldTypeRelatedItemAttributes,
    FieldTypeAssets,
    FieldTypeJson,
    FieldTypeJSON,
    FieldTypeTasks,
    FieldTypeCaseTaskChecklist,
    FieldTypeCostLineItemsList,
    FieldTypeStockItems,
    FieldTypeStockItemList,
    FieldTypeStoreroomMaterials,
    FieldTypeCountAndTotal,
    FieldTypeComments,
    FieldTypeJavaScript,
    FieldType3DModel,
    // filter option kinds
    DATE,
    DATETIME,
    DateField,
    CODED_VALUES,
    CodedValueDomainField,
    SELECT,
    TEXT,
    // document signing field kinds
    SIGNATURE,
    INITIALS,
    ATTACHMENTS,
    MASTER_DETAIL,
    NONE;

    companion object {
        /** Field types whose value is a list of child rows, each a map of child fields. */
        val fieldTypeWithChildren: Set<String> = setOf(
            FieldTypeJson.name, FieldTypeJSON.name, FieldTypeTasks.name,
            FieldTypeCaseTaskChecklist.name, FieldTypeCostLineItemsList.name,
        )

        /**
         * The type a configured name stands for. "CodedValue"/"FieldTypeCodedValue" are coded
         * values; an unknown or missing name is a plain string field.
         */
        fun fromString(name: String?): FieldType = when (name) {
            null, "" -> FieldTypeString
            "CodedValue", "FieldTypeCodedValue", "FieldTypeCodedValues" -> CODED_VALUE
            else -> entries.firstOrNull { it.name == name }
                ?: entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
                ?: FieldTypeString
        }
    }
}
