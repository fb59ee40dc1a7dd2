/*
 * Converts a cost line items attribute's UI state for saving and for display. The save path turns
 * each line item's child states into CustomFieldData, looking up each child's attribute definition
 * in the config cache. The display path wraps the value and flags in the field's display item.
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
 * Yields an empty list when value is not a DynamicCommitmentValue or its items are not a list. A
 * null attributeDefinitionId throws. A child missing from the cache is logged and dropped, so a
 * line item with two children, one uncached, gives a one-entry map.
 */
fun AttributeUiState.parseCostChildrenSavableValues(configCache: ConfigCacheInterface): List<Map<String, CustomFieldData>> =
    ((this.value as? DynamicCommitmentValue)?.items as? List<Map<String, AttributeUiState>>)
        ?.map { lineItem ->
            lineItem.mapNotNull { (childColumnName, childAttributeUiState) ->
                val attributeDefinition =
                    configCache.getAttributeDefinitionDataByIdCache()[childAttributeUiState.attributeDefinitionId!!]
                        ?: return@mapNotNull warn("Unable to find AttributeDefinition from cache columnName - $childColumnName id - ${childAttributeUiState.attributeDefinitionId}").run { null }
                // JSON-typed children go through parseChildrenSavableValues, and all others keep
                // their raw UI value.
                childColumnName to CustomFieldData(
                    attributeDefinition = attributeDefinition,
                    value = if (attributeDefinition.fieldType == FieldType.FieldTypeJson) childAttributeUiState.parseChildrenSavableValues(
                        configCache
                    ) else childAttributeUiState.value
                )
            }.toMap<String, CustomFieldData>()
        } ?: emptyList()

/**
 * A missing value becomes an empty item array, and a null errorText gives showError false with an
 * empty message.
 */
fun AttributeUiState.createCostLineItemsListDisplayItem(): TypeViewCostLineItemsListDisplayItem =
    TypeViewCostLineItemsListDisplayItem(
        value = (value  as? DynamicCommitmentValue) ?: DynamicCommitmentValue(items = JsonArray(emptyList())),
        attributeColumnName = columnName,
        isReadOnlyView = isReadOnly(),
        label = aliasName,
        instructions = instructions,
        showFillButton = showFillButton,
        showError = errorText != null,
        errorText = errorText ?: "",
    )
