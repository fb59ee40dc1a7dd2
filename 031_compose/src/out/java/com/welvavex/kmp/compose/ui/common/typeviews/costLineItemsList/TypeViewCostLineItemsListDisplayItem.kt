/*
 * Turns a cost line items attribute into a display model and into savable field data. The display
 * builder falls back to an empty DynamicCommitmentValue when the value has another type. The
 * parser looks up each item column's definition in the config cache and recurses into JSON and
 * comment columns through parseChildrenSavableValues.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.parseChildrenSavableValues
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.warn
import kotlinx.serialization.json.JsonArray

/**
 * Creates a display item model for Cost Line Items List type.
 */
fun AttributeUiState.createCostLineItemsListDisplayItem(): TypeViewCostLineItemsListDisplayItem {
    // A missing or wrongly typed value becomes a commitment built from null and an empty
    // JsonArray; isError is true only when errorText is set.
    return TypeViewCostLineItemsListDisplayItem(
        value = value as? DynamicCommitmentValue ?: DynamicCommitmentValue(null, JsonArray(emptyList())),
        isMandatory = mandatory,
        isReadOnly = isReadOnly,
        label = aliasName,
        placeholder = instructions,
        showFillButton = showFillButton,
        isError = errorText != null,
        errorMessage = errorText ?: "",
        columnName = columnName
    )
}

/**
 * Parses CostLineItemsList children into CustomFieldData list.
 * Similar to parseChildrenSavableValues but for cost line items.
 */
fun AttributeUiState.parseCostChildrenSavableValues(
    configCache: ConfigCacheInterface
): List<Map<String, CustomFieldData>> {
    val items = (value as? DynamicCommitmentValue)?.items
    // A value that is not a DynamicCommitmentValue, or whose items is not a List, yields an empty
    // result instead of failing.
    if (items == null || items !is List<*>) {
        return emptyList()
    }

    return items.map { item ->
        @Suppress("UNCHECKED_CAST")
        val customFieldsMap = (item as Map<String, AttributeUiState>).mapValues {
            // Each item is cast unchecked to a map from column name to state, and the !! throws if
            // a child has no attributeDefinitionId.
            val attributeDefinitionData = configCache.attributeDefinitionDataByIdCache[it.value.attributeDefinitionId!!]
            if (attributeDefinitionData != null) {
                CustomFieldData(
                    attributeDefinitionData,
                    if (attributeDefinitionData.fieldType == FieldType.FieldTypeJson || attributeDefinitionData.fieldType == FieldType.FieldTypeComments) {
                        it.value.parseChildrenSavableValues(configCache)
                    } else {
                        it.value.value
                    }
                )
            } else {
                // Columns without a cached definition are logged here and dropped by filterValues,
                // so an output map can have fewer keys than its item.
                warn("Unable to find AttributeDefinition from cache columnName - ${it.key} id - ${it.value.attributeDefinitionId}")
                null
            }
        }.filterValues { it != null } as Map<String, CustomFieldData>
        customFieldsMap
    }
}
