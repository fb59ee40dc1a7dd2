/*
 * Defines the display model for a list attribute whose rows map column names to AttributeUiState
 * cells. It also adds two AttributeUiState extensions: one builds that display item from the UI
 * state, and the other turns the rows into CustomFieldData maps for saving. For saving, each
 * cell's attribute definition is looked up in the config cache.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.runtime.Immutable
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.kmp.util.warn

/**
 * The default value is one empty row rather than an empty list, so a new item starts with a single
 * blank row.
 */
@Immutable
data class TypeViewJsonDisplayItem (
    val value: List<Map<String, AttributeUiState>> = listOf(emptyMap()),
    val mandatory: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attributeColumnName: String = ""
) : BaseTypeDisplayItem()

/**
 * Create the display item representation for the AttributeUiState.
 * @return the created TypeViewJsonDisplayItem.
 */
fun AttributeUiState.createJsonDisplayItem(): TypeViewJsonDisplayItem {
    /**
     * isReadOnlyView is the inverse of editable, and showError is true exactly when errorText is
     * non-null. mandatory is never set here, so it stays false.
     */
    return TypeViewJsonDisplayItem(
        value = value as List<Map<String, AttributeUiState>>? ?: listOf(mapOf()),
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
    // A null or non-list value yields an empty list, not the single empty row used for display.
    return (value as? List<*> ?: emptyList<Map<String, Any?>>()).map {
        (it as Map<String, AttributeUiState>).mapValues { (key, value) ->
            val attributeDefinition = configCache.getAttributeDefinitionDataByIdCache()[value.attributeDefinitionId!!]
            when (attributeDefinition) {
                null ->{
                    warn("Unable to find AttributeDefinition from cache columnName - $key id - ${value.attributeDefinitionId}")
                    // Unresolved cells become null and are then removed by filterValues. For
                    // example, a row with one known and one unknown column keeps only the known
                    // column's CustomFieldData.
                    return@mapValues null
                }
                else -> CustomFieldData(attributeDefinition, value.value)
            }
        }.filterValues { it != null } as Map<String, CustomFieldData>
    }
}
