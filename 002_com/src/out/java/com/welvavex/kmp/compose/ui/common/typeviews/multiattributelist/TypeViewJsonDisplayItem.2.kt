package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.warn

/**
 * Create the display item representation for the AttributeUiState.
 * @return the created TypeViewJsonDisplayItem.
 */
fun AttributeUiState.createJsonDisplayItem(): TypeViewJsonDisplayItem {
    // A null value becomes a one-element list holding an empty map, so the item always has at
    // least one row to show.
    return TypeViewJsonDisplayItem(
        value = value as List<MutableMap<String, Any?>>? ?: listOf(mapOf<String, Any?>()),
        isReadOnlyView = !editable,
        label = aliasName,
        instructions = instructions,
        showFillButton = showFillButton,
        showError = errorText != null,
        errorText = errorText ?: "",
        canAddAttachments = canAddAttachments,
        attributeColumnName = columnName
    )
}

/**
 * Parse and return the value as list of map of CustomFieldData.
 * @param configCache, Need the cache to find the definition of each item in the list
 * @return list of map of CustomFieldData
 */
fun AttributeUiState.parseChildrenSavableValues(configCache: ConfigCacheInterface): List<Map<String, CustomFieldData>> {
    // A null or non-list value yields an empty list. Each element is read as a map of column name
    // to AttributeUiState, and each attributeDefinitionId must be non-null.
    return (value as? List<*> ?: emptyList<Map<String, Any?>>()).map {
        (it as Map<String, AttributeUiState>).mapValues { (key, value) ->
            val attributeDefinition = configCache.getAttributeDefinitionDataByIdCache()[value.attributeDefinitionId!!]
            when (attributeDefinition) {
                // Entries whose definition is missing from the cache are logged and then removed
                // by filterValues, so a returned map may lack columns or be empty.
                null ->{
                    warn("Unable to find AttributeDefinition from cache columnName - $key id - ${value.attributeDefinitionId}")
                    return@mapValues null
                }
                else -> CustomFieldData(attributeDefinition, value.value)
            }
        }.filterValues { it != null } as Map<String, CustomFieldData>
    }
}
