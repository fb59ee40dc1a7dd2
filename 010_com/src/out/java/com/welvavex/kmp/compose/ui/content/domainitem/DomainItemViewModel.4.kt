package com.welvavex.kmp.compose.ui.content.domainitem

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

class DomainItemViewModel(
    private val configCache: ConfigCacheInterface
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * For ASSOCIATED_FORMS, titles become the form description plus a 1-based position counted
     * separately within each domain item type. FORMS and DOMAIN_ITEM lists come back unchanged.
     */
    private fun updateTempTitleForFormDomainItems(
        domainItemAttributeType: DomainItemAttributeType,
        typeViewDomainItemDisplayItems: PersistentList<DomainItemListDisplayItem>
    ): PersistentList<DomainItemListDisplayItem> {
        when (domainItemAttributeType) {
            DomainItemAttributeType.FORMS -> {
            }

            DomainItemAttributeType.ASSOCIATED_FORMS -> {
                if (typeViewDomainItemDisplayItems.isNotEmpty()) {
                    // Items with a null domainItemTypeId are left out of the returned list. The
                    // result is ordered by type, in the order each type first appears.
                    val domainItemDisplayItemByDomainItemType =
                        typeViewDomainItemDisplayItems.filter { domainItemListDisplayItem ->
                            domainItemListDisplayItem.domainItemTypeId != null
                        }
                            .groupBy { domainItemListDisplayItem -> domainItemListDisplayItem.domainItemTypeId!! }
                    val updatedDisplayItems = mutableListOf<DomainItemListDisplayItem>()
                    domainItemDisplayItemByDomainItemType.forEach { (domainItemTypeId, domainItemListDisplayItems) ->
                        domainItemListDisplayItems.forEachIndexed { index, domainItemListDisplayItem ->
                            val domainItemType = configCache.domainItemTypeCache[domainItemTypeId]
                            val formDefinitionId = domainItemType?.formdefinition
                            if (formDefinitionId == null) {
                                warn("Form definition not found for domain item type id: $domainItemTypeId")
                                // All items of a type with no form definition are left out of the
                                // result, not passed through with their old title.
                                return@forEachIndexed
                            }
                            val formDefinition =
                                configCache.formDefinitionsCache[formDefinitionId]

                            // Update the title to use form description
                            val formTitle = if (formDefinition?.description.isNullOrEmpty()) {
                                // A missing or empty description keeps the item's own title.
                                domainItemListDisplayItem.title
                            } else {
                                "${formDefinition?.description} ${index + 1}"
                            }
                            var updatedDomainItemListDisplayItem: DomainItemListDisplayItem = domainItemListDisplayItem.copy(title = formTitle)
                            updatedDisplayItems.add(updatedDomainItemListDisplayItem)
                        }
                    }
                    return updatedDisplayItems.toPersistentList()
                }
                return typeViewDomainItemDisplayItems
            }

            DomainItemAttributeType.DOMAIN_ITEM -> {
            }
        }
        return typeViewDomainItemDisplayItems
    }

    private fun updateDomainValuesFromRelatedDomainItems(
        domainItemAttributes: Map<String, AttributeUiState>,
        aui: AttributeUiState,
        relatedDomainItemsByAttributeId: Map<String, Collection<DomainItemDisplayItem>>
    ): AttributeUiState {
        var processedUi = aui

        if (aui.fieldType == FieldType.CODED_VALUE) {
            // Build the drop-down options from the domain items related through relatedDomainItemAttributeColumnName
            if (aui.config?.relatedDomainItemAttributeColumnName != null) {
                // If any of the three settings is missing, the attribute is returned unchanged
                // apart from the warning.
                if (aui.config.relatedDomainItemProperties == null || aui.config.displayTextTemplate == null || aui.config.valueTemplate == null) {
                    warn("Attribute ${aui.columnName} is missing relatedDomainItemProperties, displayTextTemplate or valueTemplate")
                } else {
                    val relatedDomainItemAttributeValue =
                        domainItemAttributes[aui.config.relatedDomainItemAttributeColumnName]
                    val relatedItemAttributeId =
                        relatedDomainItemAttributeValue?.attributeDefinitionId
                    // Collection of DomainItemDisplayItem
                    val relatedDomainItems =
                        relatedDomainItemsByAttributeId[relatedItemAttributeId] ?: emptyList()

                    val domainValues = relatedDomainItems.map { relatedDomainItem ->
                        getDomainValuesForRelatedDomainItems(
                            relatedItemProperties = aui.config.relatedDomainItemProperties!!,
                            displayTextTemplate = aui.config.displayTextTemplate!!,
                            valueTemplate = aui.config.valueTemplate!!,
                            domainItemDisplayItem = relatedDomainItem
                        )
                    }
                    processedUi = aui.copy(
                        dropDownItems = domainValues.toPersistentList()
                    )
                }
            }
        }
        return processedUi
    }

    /**
     * Each "${property}" placeholder in both templates is replaced by that property's value, and a
     * null value becomes an empty string. With code="P1" and name="Pump", "${code} - ${name}"
     * gives "P1 - Pump". Placeholders for properties not in the list stay as literal text.
     */
    private fun getDomainValuesForRelatedDomainItems(
        relatedItemProperties: List<String>,
        displayTextTemplate: String,
        valueTemplate: String,
        domainItemDisplayItem: DomainItemDisplayItem,
    ): AttributeUiStateDropDownOption {
        var displayText = displayTextTemplate
        var value = valueTemplate
        relatedItemProperties.forEach { property ->
            val placeholder = "\${$property}"
            val propertyValue: Any? = domainItemDisplayItem.domainItem[property]
            displayText = displayText.replace(placeholder, propertyValue?.toString() ?: "")
            value = value.replace(placeholder, propertyValue?.toString() ?: "")
        }
        return AttributeUiStateDropDownOption(value = value, text = displayText)
    }
}
