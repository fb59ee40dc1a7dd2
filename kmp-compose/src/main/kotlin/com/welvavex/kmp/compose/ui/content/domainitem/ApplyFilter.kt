package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomStock
import com.welvavex.data.repository.attributedefinition.attributeType.TypeCodedValue
import com.welvavex.data.repository.attributedefinition.attributeType.TypeStockItemsList
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemUtil
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import tables.domain.Relationship

/**
 * Returns an empty map when the state has no attributes. Otherwise filter values are applied to
 * children only when the view model is creating an item.
 */
fun DomainItemViewModel.applyAllFilters(updatedDomainItemState: DomainItemUiState): Map<String, AttributeUiState> {
    if (updatedDomainItemState.attributes.domainItemAttributes.isNullOrEmpty()) {
        return emptyMap()
    }
    return applyAllFilters(configCache, null, updatedDomainItemState.attributes.domainItemAttributes, isCreate)
}

/**
 * Returns an empty map when the state has no attributes. value is used in place of the column's
 * current value.
 */
fun DomainItemViewModel.applyFilter(domainItemUiState: DomainItemUiState, value: Any?, columnName: String): Map<String, AttributeUiState> {
    if (domainItemUiState.attributes.domainItemAttributes.isNullOrEmpty()) {
        return emptyMap()
    }
    return applyFilter(configCache, domainItemUiState.attributes.domainItemAttributes, value, columnName)
}

/**
 * Runs the relationship filters of every attribute on the form and returns the attributes with their values, visibilities and
 * drop down items updated by the filters.  Attributes without custom field data are returned unchanged.
 */
fun applyAllFilters(
    configCache: ConfigCacheInterface,
    parentAttributesMap: Map<String, AttributeUiState>? = null,
    attributesMap: Map<String, AttributeUiState>,
    isCreate: Boolean = false
): Map<String, AttributeUiState> {
    info("ApplyFilter.applyFilter")
    if (attributesMap.isEmpty()) {
        return attributesMap
    }

    // Get the form attribute definitions
    val firstAttribute = attributesMap.values.first()
    // The whole map is assumed to belong to one form, found through the first attribute. That
    // attribute's attributeDefinitionId must be non-null or this throws.
    val firstAttributeDefinition =
        configCache.attributeDefinitionDataByIdCache.get(firstAttribute.attributeDefinitionId!!)
    val formAttributeDefinitions = configCache.formDefinitionAttributeDefinitionsCache.get(firstAttributeDefinition?.formdefinition ?: "-1")

    // Combine the parent attributes map and the child attributes map; child attributes override parent attributes with the same key
    val combinedMap = if (parentAttributesMap != null) parentAttributesMap + attributesMap else attributesMap

    // This map contains the entire form with the child attributes (current attributes) overriding the parent attributes
    val customFieldDataMap = combinedMap
        .mapValues { it.value.toCustomFieldData(formAttributeDefinitions) }
        .filterValues { it != null }
        .mapValues { it.value!! }

    // Loop through all attributes
    customFieldDataMap.values.forEach { parentAttribute ->
        val attributeDefinition = parentAttribute.attributeDefinition
        // Each attribute runs with a fresh stack, and filtered values are applied to children only
        // when isCreate is true. Attributes from parentAttributesMap also trigger filters, but
        // only attributesMap entries are returned. Attributes later in map order can override
        // changes made by earlier ones.
        applyFilter(
            configCache,
            HashSet(),
            attributesMap,
            customFieldDataMap,
            attributeDefinition.filteredFieldValues,
            parentAttribute.value,
            false,
            parentAttribute.columnName,
            isCreate
        )
    }

    // Create and return a new map of attributes to display so that the values are preserved but the dropdown list and their visibilities are updated
    return attributesMap.mapValues { aui ->
        val customFieldData = customFieldDataMap[aui.key]
        // Attributes with no definition on the form are passed through untouched.
        if (customFieldData == null) {
            aui.value
        } else {
            // Change the dropdown values
            val newDropDown =
                customFieldData.filteredDropDownItems?.let { customFieldDropDownItems ->
                    customFieldDropDownItems.map {
                        // We need to match the dropdown item and display value generated by the model
                        AttributeUiStateDropDownOption(
                            value = it.value,
                            displayText = it.displayValue ?: "",
                            additionalDisplayText = it.additionalDisplayText
                        )
                    }.toImmutableList()
                } ?: aui.value.dropDownItems

            // Copy the filtered value, visibility and dropdown items into a new attributeUiState
            val updatedAui = customFieldData.toAttributeUiState()
            // Every other field of the existing state is kept. A null filteredDropDownItems keeps
            // the previous dropdown.
            aui.value.copy(
                value = updatedAui.value,            // Apply the value after running through the filter
                visible = customFieldData.isVisible, // Apply the visible after running through the filter
                dropDownItems = newDropDown          // Apply the new dropdown values after running through the filter
            )
        }
    }
}

/**
 * Returns null when the id is null, its definition is not cached, or the definition has no form
 * definition.
 */
private fun getFormAttributeDefinitionsForAttribute(configCache: ConfigCacheInterface, attributeId: String?): Map<String, AttributeDefinitionData>? {
    attributeId?.let {
        val attributeDefinitionData =
            configCache.attributeDefinitionDataByIdCache.get(it)
        attributeDefinitionData?.formdefinition?.let { formDefinitionId ->
            return configCache.formDefinitionAttributeDefinitionsCache.get(formDefinitionId)
        }
    }
    return null
}

/**
 * Runs the relationships of one column as if it held value, always in aggressive mode, so filtered
 * values are written into its children. Unlike applyAllFilters, the result holds only attributes
 * with custom field data, and the rest are dropped.
 */
fun applyFilter(configCache: ConfigCacheInterface, attributesMap: Map<String, AttributeUiState>, value: Any?, columnName: String): Map<String, AttributeUiState> {
    // Get the form attribute definitions
    val firstAttribute = attributesMap.values.firstOrNull()

    // With an empty map, a missing definition id, or a definition without a form, this is null and
    // the map is returned unfiltered.
    val formAttributeDefinitions = getFormAttributeDefinitionsForAttribute(configCache, firstAttribute?.attributeDefinitionId)

    if (formAttributeDefinitions == null) {
        errorLog("ApplyFilter.applyFilter: Unable to find attribute definitions for form. ColumnName: $columnName")
        return attributesMap
    }

    // Custom field data for every attribute on the form
    val customFieldDataMap = attributesMap
        .mapValues { it.value.toCustomFieldData(formAttributeDefinitions) }
        .filterValues { it != null } as Map<String, CustomFieldData>
    // Run the filter against this field
    val parentAattributeDefinitionData = customFieldDataMap[columnName]?.attributeDefinition
    // If columnName has no custom field data, its relationships are null and this call does
    // nothing.
    applyFilter(
        configCache,
        mutableSetOf(),
        attributesMap,
        customFieldDataMap,
        parentAattributeDefinitionData?.filteredFieldValues,
        value,
        false,
        columnName,
        true
    )

    // Create and return a new map of attributes to display so that the values are preserved but the dropdown list and their visibilities are updated
    return customFieldDataMap.mapValues { customFieldEntry ->
        val currentAttributeUiState = attributesMap.values.firstOrNull { it.columnName == customFieldEntry.key }

        // Change the dropdown values
        val newDropDown =
            customFieldEntry.value.filteredDropDownItems?.map {
                // We need to match the dropdown item and display value generated by the model
                AttributeUiStateDropDownOption(
                    value = it.value,
                    displayText = it.displayValue ?: "",
                    additionalDisplayText = it.additionalDisplayText
                )
            }?.toPersistentList() ?: currentAttributeUiState?.dropDownItems

        // Copy the filtered value, visibility and dropdown items into a new attributeUiState
        val updatedAui = customFieldEntry.value.toAttributeUiState()
        // Every custom field key must match some attribute's columnName, otherwise this throws.
        currentAttributeUiState!!.copy(
            value = updatedAui.value,            // Apply the value after running through the filter
            visible = customFieldEntry.value.isVisible, // Apply the visible after running through the filter
            dropDownItems = newDropDown          // Apply the new dropdown values after running through the filter
        )
    }
}

/**
 * Takes the current attribute's relationship filter and applies it to all child attribute recursively.  This can cause both a change in value and a change
 * in the drop down values and visibility of the child attributes.
 *
 * @param configCache The config cache being used
 * @param filterStack The attributes currently being filtered, used to stop cyclic relationships
 * @param attributesMap The UI states of the attributes on the form
 * @param customFieldDataMap The custom field data of the attributes on the form, updated in place
 * @param filteredFieldValues The map of field relationship filters for which to apply to all child fields.  Cascade across new child fields recursively.
 * @param parentValue The value of the field or multi-value field that would determine the new filtered value of any child attribute based on its relationships.
 */
fun applyFilter(
    configCache: ConfigCacheInterface,
    filterStack: MutableSet<String>,
    attributesMap: Map<String, AttributeUiState>,
    customFieldDataMap: Map<String, CustomFieldData>,
    filteredFieldValues: Map<String, Map<Any, MutableSet<Relationship>>?>?,
    parentValue: Any?,
    isCustomForm: Boolean = false,
    parentAttribute: String,
    aggressive: Boolean = false
) {
    // This returns before touching filterStack, so an attribute without relationships never enters
    // it.
    if (filteredFieldValues.isNullOrEmpty()) {
        return
    }

    // filterStack holds only the attributes on the current recursion path. A cycle of
    // relationships stops here, but the same attribute can still be filtered again through another
    // branch once finally has removed it.
    if (filterStack.contains(parentAttribute)) {
        return
    }

    try {
        // Add the parent attribute to the list of attributes in which we are filtering
        filterStack.add(parentAttribute)

        // The parent's visibility selects the PARENT_VALUE_VISIBLE / PARENT_VALUE_NOT_VISIBLE relationships
        val parentVisible = customFieldDataMap[parentAttribute]?.isVisible ?: false

        // Loop through each child field that has a relationship to the current field
        filteredFieldValues.entries.forEach { childFieldRelationShip ->
            // Skip child fields that are not on the form
            val childFieldName = childFieldRelationShip.key
            val childAtrribute = customFieldDataMap[childFieldName] ?: return@forEach
            // Get the child values for the parent value
            val mergeValues = childAtrribute.attributeDefinition.config?.mergeValues ?: false
            var childValues = getChildValues(parentValue, parentVisible, childFieldRelationShip.value, mergeValues)

            var showAllRecords = false
            var showAllWithDefaultValue: String? = null
            // SHOW_ALL_RECORDS applies only when it is the sole child value; mixed with others it
            // is treated as an ordinary value. Its default value is used only when exactly one
            // relationship carries it.
            if (!(childValues.isNullOrEmpty()) && childValues.size == 1) {
                val entry = childValues.entries.first()
                if (entry.key == "SHOW_ALL_RECORDS") {
                    showAllRecords = true

                    val allRecordsRelationShipData = entry.value
                    if (allRecordsRelationShipData != null && allRecordsRelationShipData.size == 1) {
                        val relationship = allRecordsRelationShipData.firstOrNull()
                        showAllWithDefaultValue = relationship?.takeIf { it.defaultvalue }?.childvalue   // Default value to apply when showing all records
                    }
                }
            }

            // SHOW_ALL_RECORDS removes the filter and shows the child field
            var visible: Boolean
            if (showAllRecords) {
                visible = true
                childValues = null
            } else if (childValues == null) {
                visible = false
                if (childAtrribute.value == null) {
                    childValues = mutableMapOf()
                }
            } else {
                // A multi-value parent whose values share no child value yields an empty map here,
                // which hides the child.
                visible = childValues.isNotEmpty()
            }
            var valueChanged = false

            // customFieldDataMap must be keyed by column name. This lookup uses the child's
            // columnName rather than the relationship key and throws if no entry has that key.
            val childData = customFieldDataMap[childAtrribute.columnName]!!
            val fieldDefinition = childData.attributeDefinition
            val fieldType = fieldDefinition.baseAbstractType
            if (isCustomForm) {
                childAtrribute.indent = true
            }

            // Filter the dropdown items based on the values of the relationship filter.  If the child field is a single select drop down then the value can be set as well.
            if (fieldType is TypeCodedValue) {
                // assignedTo ignores childValues. It is filtered by the relationships of both the
                // selected work order type and the selected organisational unit, keeping only
                // child values both allow. If either has no value, nothing is filtered here and
                // only visibility is updated below.
                if (childFieldName == DomainItemUtil.Property.assignedTo.toString()) {
                    val domainItemTypeAttributeUiData =
                        attributesMap[DomainItemUtil.Property.workOrderType.toString()]
                    val organisationalUnitAttributeUiData =
                        attributesMap[DomainItemUtil.Property.organisationalUnit.toString()]

                    if (domainItemTypeAttributeUiData != null && domainItemTypeAttributeUiData.value != null && organisationalUnitAttributeUiData != null && organisationalUnitAttributeUiData.value != null) {
                        // Find values that is common between domainItemTypeFilteredValues and ouFilteredValues
                        val commonFilteredValues = mutableSetOf<Relationship>()
                        val domainItemTypeAttributeData =
                            customFieldDataMap[domainItemTypeAttributeUiData.columnName]
                        val domainItemTypeAttributeDefinition = domainItemTypeAttributeData?.attributeDefinition

                        if (domainItemTypeAttributeDefinition?.filteredFieldValues?.get(
                                DomainItemUtil.Property.assignedTo.toString()
                            ) != null
                        ) {
                            val selectedDomainItemTypeFilteredValues =
                                domainItemTypeAttributeDefinition.filteredFieldValues?.get(
                                    DomainItemUtil.Property.assignedTo.toString()
                                )?.get(domainItemTypeAttributeUiData.value.toString())
                            val organisationalUnitAttributeData =
                                customFieldDataMap[organisationalUnitAttributeUiData.columnName]
                            val organisationalUnitAttributeDefinition =
                                organisationalUnitAttributeData?.attributeDefinition
                            val selectedOrgFilteredValues =
                                organisationalUnitAttributeDefinition?.filteredFieldValues?.get(
                                    DomainItemUtil.Property.assignedTo.toString()
                                )?.get(organisationalUnitAttributeUiData.value.toString())

                            // Child values are compared case-sensitively. The work order type's
                            // relationship is kept, and the inner loop stops at its first match.
                            selectedDomainItemTypeFilteredValues?.forEach eachValue@{ existRelationshipData ->
                                selectedOrgFilteredValues?.forEach { relationshipData ->
                                    if (existRelationshipData.childvalue.equals(
                                            relationshipData.childvalue,
                                            false
                                        )
                                    ) {
                                        commonFilteredValues.add(existRelationshipData)
                                        return@eachValue
                                    }
                                }
                            }
                        }

                        // In aggressive mode the filtered value, if available, is applied as the child's new value
                        valueChanged = childAtrribute.setFilteredValues(
                            filteredValues = commonFilteredValues,
                            applyValue = aggressive,
                            visible,
                            applyDefaultValue = aggressive && (showAllWithDefaultValue != null)
                        )
                    }
                } else {
                    // All relationships of all matched child values are flattened into one set. A
                    // null childValues, meaning no filter or SHOW_ALL_RECORDS, passes null.
                    val filteredValues = childValues?.values?.flatMap { it -> it }?.toSet()

                    // In aggressive mode the filtered value, if available, is applied as the child's new value
                    valueChanged = childAtrribute.setFilteredValues(
                        filteredValues = filteredValues,
                        applyValue = aggressive,
                        visible = visible,
                        applyDefaultValue = aggressive && (showAllWithDefaultValue != null),
                        defaultValueFiltered = showAllWithDefaultValue
                    )
                }
            } else {
                if (fieldType is TypeStockItemsList) {
                    // Stock item lists are rebuilt in every mode and never set valueChanged, so
                    // only a visibility change cascades from them.
                    filterFieldTypeStockItems(
                        childValues,
                        attributesMap,
                        childAtrribute,
                        configCache
                    )
                } else {
                    // Only aggressive mode writes the filtered value into the child attribute
                    if (childValues != null) {
                        // Computing filterValue also overrides visible: an empty map hides the
                        // child, and any child value shows it. This happens in every mode, even
                        // though only aggressive mode writes the value.
                        val filterValue =
                            if (childValues.isEmpty()) {
                                visible = false
                                null
                            } else {
                                // With several child values and no merging, the first key in
                                // insertion order is used, which is the first relationship's child
                                // value. With merging the keys are joined by newlines, so "A" and
                                // "B" give "A\nB".
                                if (childValues.size > 1 && !mergeValues) {
                                    errorLog("${childValues.size} values found for dependent field '$childFieldName', but only 1 can be applied to a non-spinner item")
                                }
                                visible = true
                                if (mergeValues) {
                                    childValues.keys.joinToString("\n")
                                } else {
                                    childValues.keys.first()
                                }
                            }

                        if (aggressive) {
                            // Comparing before the write means setting null over null counts as
                            // unchanged and does not cascade.
                            valueChanged = filterValue != childAtrribute.value
                            childAtrribute.value = filterValue
                        }
                    } else if (visible) {
                        // We only care to set a default value if the field is visible and doesn't have a value already.
                        if (childAtrribute.value == null) {
                            // This is reached only when no filter applies and the child is
                            // visible, which means only in the SHOW_ALL_RECORDS case. It uses the
                            // definition's defaultValueFiltered, not the relationship's default,
                            // and runs in every mode, not just aggressive.
                            val newValue = childAtrribute.attributeDefinition.baseAbstractType.fromStringJsonField(
                                childAtrribute.attributeDefinition,
                                childAtrribute.attributeDefinition.defaultValueFiltered
                            )
                            valueChanged = newValue != childAtrribute.value
                            childAtrribute.value = newValue
                        }
                    }
                }
            }

            // or does not short-circuit, so setVisible always runs even when the value already
            // changed. When isVisibleOverride is set, it wins over the visibility computed from
            // the relationships.
            valueChanged = valueChanged or (childAtrribute.isVisibleOverride?.let {
                childAtrribute.setVisible(it)
            } ?: childAtrribute.setVisible(visible))

            // If the child's value or visibility changed then cascade the filter to its own children
            if (valueChanged) {
                // The cascade uses the child's new value, and the child's stack entry is its
                // definition's columnName.
                applyFilter(
                    configCache,
                    filterStack,
                    attributesMap,
                    customFieldDataMap,
                    childAtrribute.attributeDefinition.filteredFieldValues,
                    childAtrribute.value,
                    isCustomForm,
                    childAtrribute.attributeDefinition.columnName,
                    aggressive
                )
            }
        }
    } finally {
        // Remove the parent attribute from the list of attributes in which we are filtering
        filterStack.remove(parentAttribute)
    }
}

/**
 * Rebuilds the stock item list from the relationships: childvalue is the material sid, and the
 * part of parentvalue before "-=-" is the storeroom. An item is listed only when both a matching
 * row in material_storeroom_invisible and a cached material exist. The previous list is replaced,
 * so items no longer allowed are dropped.
 */
private fun filterFieldTypeStockItems(childValues: Map<String, MutableSet<Relationship>>?, attributesMap: Map<String, AttributeUiState>, childAtrributes: CustomFieldData, configCache: ConfigCacheInterface) {
    val filteredValues = childValues?.values?.flatMap { it -> it }?.toSet()
    // Null child values (no filter, or no match) keep the materials already chosen.
    if (filteredValues == null && childAtrributes.value != null) return
    if (childAtrributes.value == null) {
        val itemsList = mutableListOf<StoreroomMaterials>()
        val assets = attributesMap["material_cost_asset"]?.value as? List<*>
        filteredValues?.forEach { relationshipData ->
            val materialSid = relationshipData.childvalue
            // substringBefore returns the whole string when "-=-" is absent.
            val store = relationshipData.parentvalue.substringBefore("-=-")
            materialSid?.let {
                val data = (attributesMap["material_storeroom_invisible"]?.value as? List<StoreroomStock>)?.find {
                    it.materialSid == materialSid && it.storeRoom == store
                }
                val materialsData = configCache.materialsByMaterialSidCache.get(materialSid)
                // With more than one cost asset, only splittable materials are enabled, and an
                // unknown splittable flag counts as enabled.
                val isEnabled = if (assets != null && assets.size > 1) {
                    // when multi cost, enable only splittable material
                    materialsData?.splittable ?: true
                } else {
                    true
                }
                data?.let { storeroomStock ->
                    materialsData?.let { materials ->
                        itemsList.add(
                            StoreroomMaterials(
                                description = materials.description,
                                materialSid = materials.materialSid,
                                stockOnHand = storeroomStock.stockOnHand,
                                storeRoom = storeroomStock.storeRoom,
                                isEnabled = isEnabled,
                                value = null
                            )
                        )
                    }
                }
            }
        }
        // With no relationships the child gets an empty list.
        childAtrributes.value = itemsList
    } else {
        val oldList = mutableListOf<StoreroomMaterials>()
        val value = childAtrributes.value
        // check if old value is a list or a single StoreroomMaterials item
        val oldStoreroomMaterialsList: MutableList<StoreroomMaterials>? = when (value) {
            is StoreroomMaterials -> arrayListOf(value)
            is List<*> -> value.filterIsInstance<StoreroomMaterials>().toMutableList()
            else -> null
        }
        val assets = attributesMap["material_cost_asset"]?.value as? List<*>
        val storeRoomValue = attributesMap["material_storeroom"]?.value as? String
        filteredValues?.forEach { relationshipData ->
            // If the Item field is selected(-1) then the item selected should have same value as child value in relationship
            // else the item selected to add in the UI list should be any item from filteredValue relationship
            storeRoomValue?.let {
                val item = it.split("-=-")
                // When the second "-=-" segment of material_storeroom is "-1", only the
                // relationship whose childvalue equals material_material's value is listed.
                if (item.getOrNull(1) == "-1") {
                    val materialsValue = attributesMap["material_material"]?.value
                    // if child value and item value is not same, don't add into the UI list
                    if (materialsValue.toString() != relationshipData.childvalue) return@forEach
                }
            }
            val materialSid = relationshipData.childvalue
            val store = relationshipData.parentvalue.substringBefore("-=-")
            materialSid?.let {
                val data = (attributesMap["material_storeroom_invisible"]?.value as? List<StoreroomStock>)?.find {
                    it.materialSid == materialSid && it.storeRoom == store
                }
                val materialsData = configCache.materialsByMaterialSidCache.get(materialSid)
                data?.let { storeroomStock ->
                    materialsData?.let { materials ->
                        val oldItem = oldStoreroomMaterialsList?.find { it.materialSid == materialSid && it.storeRoom == storeroomStock.storeRoom }
                        val isEnabled = if (assets != null && assets.size > 1) {
                            // when multi cost, enable only splittable material
                            materials.splittable ?: true
                        } else {
                            true
                        }
                        if (oldItem != null) {
                            oldList.add(
                                oldItem.copy(
                                    stockOnHand = storeroomStock.stockOnHand,
                                    isEnabled = isEnabled,
                                    value = oldItem.value
                                )
                            )
                        } else {
                            oldList.add(
                                StoreroomMaterials(
                                    description = materials.description,
                                    materialSid = storeroomStock.materialSid,
                                    stockOnHand = storeroomStock.stockOnHand,
                                    storeRoom = storeroomStock.storeRoom,
                                    isEnabled = isEnabled,
                                    value = null
                                )
                            )
                        }
                    }
                }
            }
        }
        childAtrributes.value = oldList
    }
}

/**
 * Returns the child values for the parent value, keyed by child value, with their respective relationships.
 *
 * @param parentValue The value of the parent attribute
 * @param parentVisible `True` if the parent attribute is visible otherwise `False`
 * @param parentValueChildValueMap The map of relationships that have been defined for this parent attribute
 * @param mergeValues For a multi-value parent, merge the relationships of all values (true) or keep only the child values common to every value (false).
 * @return The filtered relationships or null if no filter should be applied
 */
private fun getChildValues(
    parentValue: Any?,
    parentVisible: Boolean,
    parentValueChildValueMap: Map<Any, MutableSet<Relationship>>?,
    mergeValues: Boolean
): MutableMap<String, MutableSet<Relationship>>? {
    var childValues: MutableMap<String, MutableSet<Relationship>>? = null
    // Arrays are handled as lists. An empty collection leaves the result null, so no filter is
    // applied.
    if (parentValue is Collection<*> || parentValue is Array<*>) {
        val parentValueCollection = if (parentValue is Array<*>) parentValue.toList() else parentValue as Collection<*>
        for (pValue in parentValueCollection) {
            val tmpChildValues = parentValueChildValueMap?.get(pValue.toString())
            if (tmpChildValues != null) {
                // When we are merging drop down values then we must preserve a list of all child attributes
                if (childValues == null || mergeValues) {
                    val tmpMap = childValues ?: mutableMapOf<String, MutableSet<Relationship>>()
                    childValues = tmpMap

                    tmpChildValues.forEach { rd ->
                        if (tmpMap.containsKey(rd.childvalue)) {
                            // Merge relationship attributes
                            tmpMap[rd.childvalue]?.add(rd)
                        } else {
                            tmpMap[rd.childvalue] = mutableSetOf(rd)
                        }
                    }
                } else {
                    // When we are not merging drop down values then we most preserve values held in common between each parent value (multi-select)
                    val childValueKeys = mutableSetOf<String>()
                    tmpChildValues.forEach { childValueKeys.add(it.childvalue) }
                    // keys is a live view of the map, so retainAll removes the child values not
                    // shared with this parent value directly from childValues. Retained keys keep
                    // only the relationships gathered from the first matching parent value.
                    val intersection = childValues.keys
                    intersection.retainAll(childValueKeys)
                    childValues.keys.forEach { key ->
                        if (!intersection.contains(key)) {
                            childValues.remove(key)
                        }
                    }
                }

                // Without merging, once no child value is common to all parent values seen so far,
                // no later value can add one back. The loop stops with an empty map, which hides
                // the child.
                if (!mergeValues && childValues != null && childValues.isEmpty()) {
                    break
                }
            } else if (!mergeValues) {
                // Without merging, one parent value with no relationships makes the whole result
                // null, meaning no filter, even if other values matched.
                childValues = null
                break
            }
        }
    } else {
        // Lookups use toString, so a null parent first looks up the key "null" before the fallback
        // keys.
        var tmpChildValues = parentValueChildValueMap?.get(parentValue.toString())
        // If no filtered values are found and the parent is visible then we will use PARENT_VALUE_VISIBLE and if its not visible then
        // we will use PARENT_VALUE_NOT_VISIBLE
        if (tmpChildValues == null && parentVisible == true) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_VISIBLE")
        }
        if (tmpChildValues == null && parentVisible == false) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_NOT_VISIBLE")
        }
        if (tmpChildValues == null && parentValue != null && parentValue.toString().isNotEmpty()) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_NOT_EMPTY")
        }
        if (tmpChildValues == null && (parentValue == null || parentValue.toString().isEmpty())) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_EMPTY")
        }

        // An empty relationship set is treated like a missing one and returns null, so no filter
        // is applied.
        if (tmpChildValues != null && tmpChildValues.isNotEmpty()) {
            childValues = mutableMapOf<String, MutableSet<Relationship>>()
            tmpChildValues.forEach { rd ->
                if (childValues.containsKey(rd.childvalue)) {
                    // Merge relationship attributes
                    childValues[rd.childvalue]?.add(rd)
                } else {
                    childValues[rd.childvalue] = mutableSetOf(rd)
                }
            }
        }
    }

    return childValues
}
