/*
 * Prepares domain item data for display. One path applies only to associated-form lists: it groups
 * items by domain item type and retitles each one with its type's form description plus a running
 * number taken from the config cache. The other path applies to coded-value attributes: it builds
 * drop-down options by filling text templates with properties of related domain items. Both paths
 * only read from configCache and return new or unchanged values, so they do not depend on any call
 * order.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.internal.StabilityInferred
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.util.warn
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.forms.FormDefinition
import tables.workflow.DomainItemType

/**
 * The methods below read the type and form-definition caches through configCache, and they change
 * no state of the view model.
 */
class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private fun updateTempTitleForFormDomainItems(
        domainItemAttributeType: DomainItemAttributeType,
        typeViewDomainItemDisplayItems: PersistentList<DomainItemListDisplayItem>,
    ): PersistentList<DomainItemListDisplayItem> {
        // Only a non-empty ASSOCIATED_FORMS list is rebuilt. Every other case returns the same
        // list instance unchanged.
        return if (domainItemAttributeType == DomainItemAttributeType.ASSOCIATED_FORMS &&
            typeViewDomainItemDisplayItems.isNotEmpty()
        ) {
            // groupBy keeps the order in which each type id first appears, and it keeps the item
            // order within each group. As a result, the output lists items type by type rather
            // than in their original order.
            val domainItemDisplayItemByDomainItemType =
                typeViewDomainItemDisplayItems
                    .filter { it.domainItemTypeId != null }
                    .groupBy { it.domainItemTypeId!! }
            val updatedDisplayItems = mutableListOf<DomainItemListDisplayItem>()
            domainItemDisplayItemByDomainItemType.forEach { (domainItemTypeId, items) ->
                items.forEachIndexed { index, item ->
                    val type = configCache.domainItemTypeCache[domainItemTypeId]
                    val formDefinitionId = type?.formdefinition

                    // The form definition id depends only on the type id, so either every item in
                    // a group skips this step or none does.
                    if (formDefinitionId == null) {
                        warn("Form definition not found for domain item type id: $domainItemTypeId")
                        // An item of a type with no form definition keeps its original title.
                        updatedDisplayItems.add(item)
                        return@forEachIndexed
                    }

                    val formDefinition =
                        configCache.formDefinitionsCache[formDefinitionId]
                    // The index counts within one type's group. For example, with the description
                    // "Inspection", three items of the same type become "Inspection 1",
                    // "Inspection 2" and "Inspection 3". A missing or empty description keeps the
                    // item's title.
                    val updatedDisplayName = if (formDefinition?.description.isNullOrEmpty()) {
                        item.title
                    } else {
                        "${formDefinition?.description} ${index + 1}"
                    }
                    val updatedItem = item.copy(title = updatedDisplayName)
                    updatedDisplayItems.add(updatedItem)
                }
            }
            // Items with a null type id follow, keeping their original titles.
            updatedDisplayItems.addAll(typeViewDomainItemDisplayItems.filter { it.domainItemTypeId == null })
            updatedDisplayItems.toPersistentList()
        } else {
            typeViewDomainItemDisplayItems
        }
    }

    private fun updateDomainValuesFromRelatedDomainItems(
        domainItemAttributes: Map<String, AttributeUiState>,
        aui: AttributeUiState,
        relatedDomainItemsByAttributeId: Map<String, Collection<DomainItemDisplayItem>>,
    ): AttributeUiState {
        var processedAui = aui
        // Any attribute that is not a coded value with a related column name is returned
        // unchanged.
        if (aui.fieldType == FieldType.CODED_VALUE &&
            aui.config?.relatedDomainItemAttributeColumnName != null
        ) {
            if (aui.config.relatedDomainItemProperties != null &&
                aui.config.displayTextTemplate != null &&
                aui.config.valueTemplate != null
            ) {
                // The related column name is resolved to an attribute definition id, and that id
                // keys the related-items map. If either lookup misses, the drop-down list becomes
                // empty and replaces any existing options.
                val relatedItemAttributeId =
                    domainItemAttributes[aui.config.relatedDomainItemAttributeColumnName]?.attributeDefinitionId

                val relatedDomainItems = relatedItemAttributeId?.let { relatedDomainItemsByAttributeId[it] } ?: emptyList()

                val relatedDomainItemProperties = aui.config.relatedDomainItemProperties!!
                val displayTextTemplate = aui.config.displayTextTemplate!!
                val valueTemplate = aui.config.valueTemplate!!
                val dropDownItems: PersistentList<AttributeUiStateDropDownOption> =
                    relatedDomainItems.map {
                        getDomainValuesForRelatedDomainItems(
                            relatedDomainItemProperties,
                            displayTextTemplate,
                            valueTemplate,
                            it,
                        )
                    }.toPersistentList()
                processedAui =
                    aui.copy(dropDownItems = dropDownItems)
            } else {
                // In this case aui is returned without its options being rebuilt.
                warn("Attribute ${aui.columnName} is missing relatedDomainItemProperties, displayTextTemplate or valueTemplate")
            }
        }
        return processedAui
    }

    private fun getDomainValuesForRelatedDomainItems(
        relatedItemProperties: List<String>,
        displayTextTemplate: String,
        valueTemplate: String,
        domainItemDisplayItem: DomainItemDisplayItem,
    ): AttributeUiStateDropDownOption {
        var displayText = displayTextTemplate
        var value = valueTemplate
        relatedItemProperties.forEach {
            // Each property p matches the literal text ${p}. For example, the template "${code} -
            // ${label}" with code=A1 and label=Pump gives "A1 - Pump". A null property value
            // becomes an empty string. Placeholders whose names are not in the property list
            // remain in the text.
            val placeholder = "\${$it}"
            displayText =
                displayText.replace(
                    placeholder,
                    "${domainItemDisplayItem.domainItem[it] ?: ""}",
                )
            value = value.replace(placeholder, "${domainItemDisplayItem.domainItem[it] ?: ""}")
        }
        return AttributeUiStateDropDownOption(
            value = value,
            description = displayText,
        )
    }

}
