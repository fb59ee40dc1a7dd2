/*
 * Turns domain item data into display state for a domain item screen: it gives associated-form
 * list entries numbered titles taken from cached form definitions, and fills coded-value dropdown
 * options from related domain items. Titles come from two lookups in the config cache: item type
 * to form definition id, then id to form definition. Dropdown options are built by substituting
 * "${property}" placeholders in an attribute's display and value templates. The values come either
 * from related domain item display items or from a sibling attribute's list-of-maps value. The
 * config cache is the only shared state and is only read here.
 */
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
import tables.forms.FormDefinition
import tables.workflow.DomainItemType

/**
 * configCache supplies the domain item type and form definition lookups that the title helper
 * needs.
 */
class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Returns the input list unchanged unless the attribute is ASSOCIATED_FORMS with at least one
     * item; otherwise the result can be shorter than the input, because items without a type id or
     * without a form definition id are dropped.
     */
    private fun updateTempTitleForFormDomainItems(
        domainItemAttributeType: DomainItemAttributeType,
        typeViewDomainItemDisplayItems: PersistentList<DomainItemListDisplayItem>
    ): PersistentList<DomainItemListDisplayItem> {
        if (domainItemAttributeType == DomainItemAttributeType.ASSOCIATED_FORMS && typeViewDomainItemDisplayItems.isNotEmpty()) {

            // Items without a domainItemTypeId are dropped here; groupBy keeps keys in first-seen
            // order and items in input order, so interleaved types A, B, A come out as A, A, B.
            val domainItemDisplayItemByDomainItemType = typeViewDomainItemDisplayItems
                .mapNotNull { domainItemDisplayItem ->
                    domainItemDisplayItem.domainItemTypeId?.let { domainItemTypeId ->
                        domainItemTypeId to domainItemDisplayItem
                    }
                }
                .groupBy({ it.first }, { it.second })

            // Numbering restarts at 1 for each type, e.g. two items of a type described "Visit"
            // and one described "Audit" become "Visit 1", "Visit 2", "Audit 1".
            return domainItemDisplayItemByDomainItemType.flatMap { (domainItemTypeId, domainItemDisplayItems) ->
                domainItemDisplayItems.mapIndexed { index, domainItemDisplayItem ->
                    val formDefinitionId = (configCache.domainItemTypeCache[domainItemTypeId] as DomainItemType?)
                        ?.formdefinition

                    // The form definition id is looked up again for every item in a group, so a
                    // type with no form definition logs one warning per item.
                    if (formDefinitionId != null) {
                        // A form definition missing from the cache is treated like an empty
                        // description, so the item keeps its own title rather than being dropped.
                        val formDefinition = configCache.formDefinitionsCache[formDefinitionId] as FormDefinition?

                        val tempTitle = if (formDefinition?.description.isNullOrEmpty()) {
                            domainItemDisplayItem.title
                        } else {
                            "${formDefinition?.description} ${index + 1}"
                        }

                        domainItemDisplayItem.copy(title = tempTitle)
                    } else {
                        warn("Form definition not found for domain item type id: $domainItemTypeId")
                        // Null marks the item for removal by filterNotNull below.
                        null
                    }
                }
            }.filterNotNull().toPersistentList()
        } else {
            return typeViewDomainItemDisplayItems
        }
    }

    /**
     * Function to map the related domain items to the drop down options, i.e. Used by the assoicated domainitems if the attribute config details are configured.
     */
    private fun updateDomainValuesFromRelatedDomainItems(
        domainItemAttributes: Map<String, AttributeUiState>,
        aui: AttributeUiState,
        relatedDomainItemsByAttributeId: Map<String, Collection<DomainItemDisplayItem>>
    ): AttributeUiState {

        // processedAui stays equal to aui until a dropdown list is built, so every early return
        // through warnAndReturn hands back the attribute unchanged.
        var processedAui = aui

        fun warnAndReturn(): AttributeUiState {
            warn(
                "Invalid configuration for attribute with label ${aui.title} and " +
                        "attributeDefinitionId ${aui.attributeDefinitionId} for " +
                        "related domain items. " +
                        "This attribute will not be displayed correctly as invalid CODED " +
                        "type dropdown items"
            )
            return processedAui
        }

        // Attributes that are not coded values, or that name no related column, pass through
        // untouched and without a warning.
        if (aui.fieldType == FieldType.CODED_VALUE && aui.config?.relatedDomainItemAttributeColumnName != null) {

            // The property list, display template and value template are all required; a missing
            // one logs a warning and stops processing.
            val relatedDomainItemProperties =
                aui.config!!.relatedDomainItemProperties ?: return warnAndReturn()

            val displayTextTemplate =
                aui.config!!.displayTextTemplate ?: return warnAndReturn()
            val valueTemplate = aui.config!!.valueTemplate ?: return warnAndReturn()

            // The related column name is the key of a sibling attribute; its field type decides
            // whether options come from related domain item display items or from the sibling's
            // own list-of-maps value.
            if (domainItemAttributes[aui.config!!.relatedDomainItemAttributeColumnName]?.fieldType == FieldType.FieldTypeDomainItems) {

               val relatedItemAttributeId = domainItemAttributes[aui.config!!.relatedDomainItemAttributeColumnName]?.attributeDefinitionId

               // Related items are keyed by the sibling's attributeDefinitionId; with no entry the
               // dropdown becomes an empty list, not null.
               val dropDownItems = (relatedDomainItemsByAttributeId[relatedItemAttributeId]?: emptyList()).map { domainItemDisplayItem ->
                   getDomainValuesForRelatedDomainItems(
                       relatedItemProperties = relatedDomainItemProperties,
                       displayTextTemplate = displayTextTemplate,
                       valueTemplate = valueTemplate,
                       domainItemDisplayItem = domainItemDisplayItem
                   )
               }.toPersistentList()

                processedAui = aui.copy(
                    attributeUiStateDropDownItems = dropDownItems
                )

            } else {

                // If the sibling attribute is missing or has no valueAsListMap, this is null and
                // the attribute's dropdown items are set to null.
                val dropDownItems = domainItemAttributes[aui.config!!.relatedDomainItemAttributeColumnName]
                    ?.valueAsListMap
                    ?.map { itemMap ->
                        var displayText: String? = aui.config!!.displayTextTemplate
                        var value: String? = aui.config!!.valueTemplate

                        aui.config!!.relatedDomainItemProperties?.forEach {
                            // A property absent from the row, or holding a null value, replaces
                            // its placeholder with an empty string.
                            val attributeTemplateValue = itemMap[it]?.value?.toString() ?: ""
                            displayText =
                                displayText?.replace(
                                    oldValue = "\${$it}",
                                    newValue = attributeTemplateValue,
                                )
                            value = value?.replace(
                                oldValue = "\${$it}",
                                newValue = attributeTemplateValue,
                            )
                        }

                        // For example, display template "${code} - ${label}" with properties
                        // [code, label] and the row {code: 7, label: Red} gives the display text
                        // "7 - Red".
                        AttributeUiStateDropDownOption(
                            value = value,
                            displayText = displayText ?: ""
                        )
                    }?.toPersistentList()

                processedAui = aui.copy(
                   attributeUiStateDropDownItems = dropDownItems
                )
            }

        }

        return processedAui
    }

    /**
     * Resolves the display text and value from the related assocaited domain item collection.
     *
     * The [domainItemDisplayItem] represents a single domain item value collected from the Associated Domain Items field.
     * Its `domainItem` map contains the property values returned for that selected item.
     *
     * The display text and value are derived by replacing placeholders in the template strings
     * with the corresponding values from the domain item map.
     *
     * Example:
     *
     * valueTemplate = "${name}-${value}"
     *
     * domainItem = {
     *      name: ABC,
     *      value: 123
     * }
     *
     * Resulting value = "ABC-123"
     */
    private fun getDomainValuesForRelatedDomainItems(
        relatedItemProperties: List<String>,
        displayTextTemplate: String,
        valueTemplate: String,
        domainItemDisplayItem: DomainItemDisplayItem
    ): AttributeUiStateDropDownOption {

        var displayText: String? = displayTextTemplate
        var value: String? = valueTemplate

        // Only placeholders for names in relatedItemProperties are replaced; any other "${...}"
        // text stays in the output as written.
        relatedItemProperties.forEach {
            // A property missing from domainItem turns its placeholder into an empty string, so
            // the documented template with no value entry yields "ABC-".
            displayText =
                displayText?.replace(
                    oldValue = "\${$it}",
                    newValue = domainItemDisplayItem.domainItem[it]?.toString() ?: ""
                )

            value = value?.replace(
                oldValue = "\${$it}",
                newValue = domainItemDisplayItem.domainItem[it]?.toString() ?: ""
            )
        }


        return AttributeUiStateDropDownOption(
            value = value,
            displayText = displayText ?: ""
        )
    }

}
