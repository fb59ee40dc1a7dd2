/*
 * Turns an attribute's UI state into two forms: a display item for the list view, and savable row
 * maps. The savable form walks each row of valueAsListMap and looks up each cell's definition in
 * the config cache. It recurses into nested list-typed fields, so rows of rows become nested
 * CustomFieldData.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.warn

/**
 * An error is shown only when errorText is non-null, and the message falls back to an empty
 * string.
 */
fun AttributeUiState.createJsonDisplayItem(): TypeViewJsonDisplayItem {
    return TypeViewJsonDisplayItem(
        value = valueAsListMap,
        isEditable = !this.isReadOnly,
        hint = this.aliasName,
        instructions = this.instructions,
        canFillTimeAndDate = this.showFillButton,
        canShowError = this.errorText != null,
        errorMessage = this.errorText ?: "",
        canAddAttachments = this.canAddAttachments,
        columnName = this.columnName
    )
}

/**
 * Parses raw values of sub field from AttributeUiState to "Savable Values"
 */
@Suppress("UNCHECKED_CAST")
fun AttributeUiState.parseChildrenSavableValues(
    configCache: ConfigCacheInterface,
): List<Map<String, CustomFieldData>> {
    return valueAsListMap.map { map ->
        map.mapValues {  (columnName, attributeUiState) ->
            val attDef = configCache.attributeDefinitionDataByIdCache
                .get(attributeUiState.attributeDefinitionId!!)
            if (attDef != null) {
                val parsedValue = if (attDef.fieldType == FieldType.FieldTypeJson
                    || attDef.fieldType == FieldType.FieldTypeStoreroomMaterials
                    || attDef.fieldType == FieldType.FieldTypeComments) {
                    // For Json, storeroom materials and comments fields, the value is the cell's
                    // own parsed rows instead of its plain value.
                    attributeUiState.parseChildrenSavableValues(configCache)
                } else {
                    attributeUiState.value
                }
                CustomFieldData(
                    attributeDefinition = attDef,
                    value = parsedValue
                )
            } else {
                warn("Unable to find AttributeDefinition from cache columnName - $columnName " +
                    "id - ${attributeUiState.attributeDefinitionId}")
                // A cell with no cached definition is logged and then dropped by the filter below,
                // so a saved row can have fewer entries than its source.
                null
            }
        }.filterValues { it != null } as Map<String, CustomFieldData>
    }
}
