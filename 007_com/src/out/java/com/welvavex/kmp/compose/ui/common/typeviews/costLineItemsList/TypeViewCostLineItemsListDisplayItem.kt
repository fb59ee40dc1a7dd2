/*
 * Converts an attribute's UI state into the cost line-items display item, and converts its child
 * rows back into savable field data. Each column's attribute definition is resolved through the
 * config cache, and JSON-typed columns are parsed recursively.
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

fun AttributeUiState.createCostLineItemsListDisplayItem(): TypeViewCostLineItemsListDisplayItem {
  // A value that is not a DynamicCommitmentValue becomes an empty one. The error flag is true
  // exactly when errorText is non-null, and blank text is used otherwise.
  return TypeViewCostLineItemsListDisplayItem(
    (value as? DynamicCommitmentValue) ?: DynamicCommitmentValue(null, JsonArray(emptyList())),
    mandatory, isReadOnly, aliasName,
    instructions, showFillButton,
    errorText != null, errorText ?: "", columnName
  )
}

fun AttributeUiState.parseCostChildrenSavableValues(configCache: ConfigCacheInterface): List<Map<String, CustomFieldData>> {
  // Returns an empty list when the value is not a commitment or its items are not a List.
  val items = (value as? DynamicCommitmentValue)?.items as? List<*> ?: return emptyList()

  // Each row must be a map from column name to AttributeUiState whose attributeDefinitionId is
  // non-null.
  return items.map { childMap ->
    (childMap as Map<String, AttributeUiState>).mapValues { (columnName, attributeUiState) ->
      configCache.attributeDefinitionDataByIdCache.get(attributeUiState.attributeDefinitionId!!)?.let { attributeDefinitionData ->
        CustomFieldData(
          attributeDefinition = attributeDefinitionData, value = when {
            // JSON-typed columns go through the multi-attribute child parser, and all other
            // columns keep their raw value.
            attributeDefinitionData.fieldType === FieldType.FieldTypeJson -> attributeUiState.parseChildrenSavableValues(
              configCache
            )

            else -> attributeUiState.value
          })
      } ?: run {
        warn("Unable to find AttributeDefinition from cache columnName - $columnName id - ${attributeUiState.attributeDefinitionId}")
        null
      }
      // Columns without a cached attribute definition are dropped
    }.filterValues { it != null } as Map<String, CustomFieldData>
  }
}
