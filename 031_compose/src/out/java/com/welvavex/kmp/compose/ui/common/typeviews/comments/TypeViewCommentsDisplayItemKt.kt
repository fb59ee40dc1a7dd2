/*
 * Converts a comments-type AttributeUiState into its display model and into data that can be
 * saved. createCommentsDisplayItem copies the state's fields into a TypeViewCommentsDisplayItem.
 * parseCommentsChildrenSavableValues walks each row of child attributes, looks up each child's
 * definition in the config cache, and recurses into nested comments fields. Rows keep their order,
 * and children without a cached definition are dropped with a warning.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.StringUtils
import com.welvavex.kmp.util.warn

/**
 * showError is true whenever errorText is non-null, even when it is empty; a null config leaves
 * private comments disabled.
 */
internal fun AttributeUiState.createCommentsDisplayItem(): TypeViewCommentsDisplayItem {
    return TypeViewCommentsDisplayItem(
        attributeColumnName = columnName,
        canAddAttachments = canAddAttachments,
        commentPublicPrivateEnabled = config?.commentPublicPrivateEnabled ?: false,
        errorText = StringUtils.getStringOrDefault(errorText),
        isReadOnlyView = isReadOnly,
        instructions = instructions,
        label = aliasName,
        showFillButton = showFillButton,
        showError = errorText != null,
        mandatory = mandatory,
        value = valueAsListMap,
    )
}

@Suppress("UNCHECKED_CAST")
internal fun AttributeUiState.parseCommentsChildrenSavableValues(
    configCache: ConfigCacheInterface
): List<Map<String, CustomFieldData>> =
    valueAsListMap.map { children ->
        children.mapValues { (columnName, attributeUiState) ->
            val attributeId = attributeUiState.attributeDefinitionId!!
            // Every child must carry a definition id, because the null assertion above throws
            // before this lookup runs.
            val attributeDef: AttributeDefinitionData? = configCache.attributeDefinitionDataByIdCache.get(attributeId)
            if (attributeDef != null) {
                CustomFieldData(
                    attributeDefinition = attributeDef,
                    value = if (attributeDef.fieldType == FieldType.FieldTypeComments) {
                        // A nested comments field recurses, so its value becomes a list of row
                        // maps instead of a plain value.
                        attributeUiState.parseCommentsChildrenSavableValues(configCache)
                    } else {
                        attributeUiState.value
                    }
                )
            } else {
                warn(
                    "Unable to find AttributeDefinition from cache columnName - " +
                            "$columnName id - ${attributeUiState.attributeDefinitionId}"
                )
                // A null here marks the child for removal by filterValues, which is why the
                // unchecked cast to a non-null map follows the filter.
                null
            }
        }.filterValues { it != null } as Map<String, CustomFieldData>
    }
