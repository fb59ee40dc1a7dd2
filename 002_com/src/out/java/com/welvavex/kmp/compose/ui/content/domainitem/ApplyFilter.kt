/*
 * Recomputes dependent form fields. In each field's definition, the parent's value maps to allowed
 * child values, and those mappings set each child's options, value and visibility. UI attribute
 * states are turned into CustomFieldData objects. The recursive applyFilter walks the
 * parent-to-child mappings and changes those shared objects in place, then the results are copied
 * back into new AttributeUiState instances. applyAllFilters evaluates every field's mappings,
 * while the four-argument applyFilter evaluates only the dependents of the one field that just
 * changed.
 */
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
import tables.cityworks.Material
import tables.domain.Relationship

/**
 * Re-evaluates every filter on the given state; a null or empty attribute map yields an empty map,
 * and the view model's isCreate becomes the aggressive flag, which lets the walk overwrite child
 * values.
 */
fun DomainItemViewModel.applyAllFilters(updatedDomainItemState: DomainItemUiState): Map<String, AttributeUiState> {
    val attributesMap = updatedDomainItemState.attributes.domainItemAttributes
    if (attributesMap.isNullOrEmpty()) {
        return emptyMap()
    }

    return applyAllFilters(configCache, null, attributesMap, isCreate)
}

/**
 * Re-evaluates only the dependents of columnName using its new value; a null or empty attribute
 * map yields an empty map.
 */
fun DomainItemViewModel.applyFilter(
    domainItemUiState: DomainItemUiState,
    value: Any?,
    columnName: String
): Map<String, AttributeUiState> {
    val attributesMap = domainItemUiState.attributes.domainItemAttributes
    if (attributesMap.isNullOrEmpty()) {
        return emptyMap()
    }

    return applyFilter(configCache, attributesMap, value, columnName)
}

/**
 * Returns null when the definitions map is null or has no entry for this column; the field counts
 * as visible only when both the definition and the UI state say so.
 */
fun AttributeUiState.toCustomFieldData(attributeDefinitions: Map<String, AttributeDefinitionData>?): CustomFieldData? {
    return attributeDefinitions?.get(columnName)?.let { attributeDefinition ->
        CustomFieldData(
            attributeDefinition = attributeDefinition,
            value = value,
            isVisible = attributeDefinition.visibility && visible,
            multiSelect = multiSelect
        )
    }
}

/**
 * Builds one shared CustomFieldData per known field and runs the recursive filter from every field
 * in turn, so later passes see the changes earlier ones made. Parent attributes act as filter
 * sources, but only entries of attributesMap are returned; where both maps hold a key,
 * attributesMap's entry wins because it is added last. Throws if the first attribute has no
 * attributeDefinitionId.
 */
fun applyAllFilters(
    configCache: ConfigCacheInterface,
    parentAttributesMap: Map<String, AttributeUiState>? = null,
    attributesMap: Map<String, AttributeUiState>,
    isCreate: Boolean = false
): Map<String, AttributeUiState> {
    info("ApplyFilter.applyFilter")

    // Empty input is returned as is, which also keeps first() below from throwing.
    if (attributesMap.isEmpty()) return attributesMap

    // Retrieve attribute definitions for this form type
    val attributeDefinitions =
        configCache.attributeDefinitionDataByIdCache.get(attributesMap.values.first().attributeDefinitionId!!)
            .let { attributeDefinitionData ->
                configCache.formDefinitionAttributeDefinitionsCache.get(
                    attributeDefinitionData?.formdefinition ?: "-1"
                )
            }

    // Convert combined UI state to CustomFieldData for filter processing
    val combinedState = parentAttributesMap?.plus(attributesMap) ?: attributesMap
    // Fields whose column has no definition in this form are dropped here, so they neither filter
    // nor get filtered; those in attributesMap come back unchanged below.
    val customFieldDataMap = combinedState.mapValues {
        it.value.toCustomFieldData(attributeDefinitions)
    }.filterValues {
        it != null
    }.mapValues { it.value!! }

    // Apply filters
    (customFieldDataMap.values).forEach { parentAttributeData ->
        val parentAttributeDefinitionData = parentAttributeData.attributeDefinition
        // Each starting field gets a fresh, empty stack.
        applyFilter(
            configCache = configCache,
            filterStack = hashSetOf(),
            attributesMap = attributesMap,
            customFieldDataMap = customFieldDataMap,
            filteredFieldValues = parentAttributeDefinitionData.filteredFieldValues,
            parentValue = parentAttributeData.value,
            parentAttribute = parentAttributeData.columnName,
            aggressive = isCreate
        )
    }

    // Map back to UI States
    return attributesMap.mapValues {
        // A field keeps its old drop-down items when the filter left filteredDropDownItems null,
        // and a null display value becomes an empty string.
        it.value.let { attributeUiState ->
            customFieldDataMap[it.key]?.let { fieldData ->
                attributeUiState.copy(
                    value = fieldData.value,
                    visible = fieldData.isVisible,
                    dropDownItems = fieldData.filteredDropDownItems?.map { option ->
                        AttributeUiStateDropDownOption(
                            value = option.value,
                            displayValue = option.displayValue ?: ""
                        )
                    }?.toImmutableList() ?: attributeUiState.dropDownItems
                )
            } ?: attributeUiState
        }
    }
}

/**
 * Builds CustomFieldData for every attribute straight from the definition cache, throwing if any
 * attribute lacks an id or its definition is not cached, where applyAllFilters would skip such
 * fields. Visibility here comes from the UI state alone. Only the changed column's mappings are
 * walked, always aggressively, with value as the parent value, while that column's own
 * CustomFieldData still holds its old value.
 */
fun applyFilter(
    configCache: ConfigCacheInterface,
    attributesMap: Map<String, AttributeUiState>,
    value: Any?,
    columnName: String
): Map<String, AttributeUiState> {
    val customFieldDataMap = attributesMap.mapValues {
        configCache.attributeDefinitionDataByIdCache.get(it.value.attributeDefinitionId!!)!!.let { attributeDefinitionData ->
            CustomFieldData(
                attributeDefinition = attributeDefinitionData,
                value = it.value.value,
                isVisible = it.value.visible,
                multiSelect = it.value.multiSelect
            )
        }
    }

    // Apply filters
    customFieldDataMap[columnName]?.attributeDefinition?.filteredFieldValues?.let { filteredFieldValues ->
        applyFilter(
            configCache = configCache,
            filterStack = mutableSetOf(),
            attributesMap = attributesMap,
            customFieldDataMap = customFieldDataMap,
            filteredFieldValues = filteredFieldValues,
            parentValue = value,
            parentAttribute = columnName,
            aggressive = true
        )
    }

    // Map back to UI States
    return customFieldDataMap.mapValues {
        // Each result is matched back to its UI state by column name rather than by map key, and
        // throws if no state has that column name.
        attributesMap.values.find { attribute ->
            attribute.columnName == it.key
        }.let {attributeUiState ->
            attributeUiState?.copy(
                value = it.value.value,
                visible = it.value.isVisible,
                dropDownItems = it.value.filteredDropDownItems?.map { option ->
                    AttributeUiStateDropDownOption(
                        value = option.value,
                        displayValue = option.displayValue ?: ""
                    )
                }?.toPersistentList() ?: attributeUiState.dropDownItems
            )
        }!!
    }
}

/**
 * Updates the CustomFieldData of every child column named in filteredFieldValues from the parent's
 * value, in place. filterStack holds the columns on the current recursion path. A parent already
 * on it is skipped, which stops cycles such as A filtering B filtering A. It is removed again
 * afterwards, so a column reached later by another path is still evaluated.
 */
fun applyFilter(
    configCache: ConfigCacheInterface,
    filterStack: MutableSet<String>,
    attributesMap: Map<String, AttributeUiState>,
    customFieldDataMap: Map<String, CustomFieldData>,
    filteredFieldValues: Map<String, Map<Any, Set<Relationship>>>?,
    parentValue: Any?,
    isCustomForm: Boolean = false,
    parentAttribute: String,
    aggressive: Boolean = false
) {
    // With no mappings there are no dependent fields to update.
    if (filteredFieldValues.isNullOrEmpty()) {
        return
    }

    if (!filterStack.contains(parentAttribute)) {
        try {
            filterStack.add(parentAttribute)
            // A parent missing from the map counts as hidden, which selects the not-visible
            // fallback in getChildValues.
            val parentVisible = customFieldDataMap[parentAttribute]?.isVisible ?: false
            filteredFieldValues.forEach { childFieldRelationShip ->
                val childFieldName = childFieldRelationShip.key
                var childValues: Map<String, Set<Relationship>>?
                var showView = false
                var showAllWithDefaultValue: String? = null

                // Get the child field
                val childAttribute = customFieldDataMap[childFieldName] ?: return@forEach

                // Check for merge child values
                val config =
                    childAttribute.attributeDefinition.config
                // With mergeValues, a multi-valued parent unions its children's allowed values
                // instead of intersecting them, and a plain child joins all keys instead of taking
                // the first.
                val mergeChildValues = if (config != null) config.mergeValues else false

                // Handle the case when single or multiple values exist for the parent/child field mappings
                childValues = getChildValues(
                    parentValue = parentValue,
                    parentVisible = parentVisible,
                    parentValueChildValueMap = childFieldRelationShip.value,
                    mergeValues = mergeChildValues
                )

                // Figure out if show all is being indicated and the default value should be considered
                var showAll = false
                // A lone SHOW_ALL_RECORDS key means no filtering; its relationship's defaultvalue
                // is used only when that key holds exactly one relationship, otherwise there is no
                // default.
                if (childValues != null && childValues.keys.size == 1) {
                    val childValueSet = childValues.entries.first()
                    if (childValueSet.key == "SHOW_ALL_RECORDS") {
                        showAll = true
                        showAllWithDefaultValue = if (childValueSet.value.size == 1) {
                            childValueSet.value.firstOrNull()?.defaultvalue
                        } else {
                            null
                        }
                    }
                }

                // If no values were found, clear the list and make the item hidden
                if (showAll) {
                    // Show-all drops the filter and shows the field.
                    childValues = null
                    // Show the field in the UI since no filter is needed
                    showView = true
                } else if (childValues == null) {
                    // When no mapping applies the field is hidden; only an empty field gets an
                    // empty filter, while a field with a value gets null. An empty map from an
                    // emptied multi-value intersection skips all three branches and also leaves
                    // showView false.
                    childValues = if (childAttribute.value != null) {
                        //Keep current value
                        null
                    } else {
                        mapOf()
                    }
                    showView = false
                } else if (childValues.isNotEmpty()) {
                    // Show the field in the UI since valid children were found
                    showView = true
                }

                val childFieldType =
                    customFieldDataMap[childAttribute.columnName]!!.attributeDefinition.baseAbstractType

                // If we are set to a custom form, indent based on having a parent
                if (isCustomForm) {
                    childAttribute.indent = true
                }
                // dirtyField records a value or option change that should trigger recursion from
                // this child.
                var dirtyField = false
                if (childFieldType is TypeCodedValue) {
                    // Need to handle assigned_to field
                    if (childFieldName == DomainItemUtil.Property.assignedTo.toString()) {
                        // Get the work order type and organizational unit values
                        val domainItemTypeAttribute =
                            attributesMap[DomainItemUtil.Property.workOrderType.toString()]
                        // Both values come from the UI states in attributesMap, so they are the
                        // values from before this pass; if either is missing the assignee's
                        // options and dirty flag are left alone, though its visibility is still
                        // updated below.
                        val organizationalUnit =
                            attributesMap[DomainItemUtil.Property.organisationalUnit.toString()]

                        // Ensure both have values
                        if (domainItemTypeAttribute?.value != null && organizationalUnit?.value != null) {
                            // Create the container for the allowed values
                            val allowedChildValueDataSet =
                                mutableSetOf<Relationship>()

                            // Get the domain item type filtered values
                            val dita = customFieldDataMap[domainItemTypeAttribute.columnName]
                                ?.attributeDefinition
                            val returnableChildValues =
                                dita?.filteredFieldValues?.get(DomainItemUtil.Property.assignedTo.toString())
                            if (returnableChildValues != null) {
                                val domainItemTypeValueAllowedRelationships =
                                    dita?.filteredFieldValues?.get(
                                        DomainItemUtil.Property.assignedTo.toString()
                                    )?.get(domainItemTypeAttribute.value.toString())

                                // Get the organization unit filtered values
                                val orga = customFieldDataMap[organizationalUnit.columnName]
                                    ?.attributeDefinition
                                val orgValueAllowedRelationships =
                                    orga?.filteredFieldValues?.get(
                                        DomainItemUtil.Property.assignedTo.toString()
                                    )?.get(
                                        organizationalUnit.value.toString()
                                    )

                                // The allowed assignees are the work order type's relationships
                                // whose childvalue also appears among the organizational unit's;
                                // e.g. type gives A and B and unit gives B and C, so only the
                                // type's B relationship is kept. Without a work order type mapping
                                // the set stays empty.
                                domainItemTypeValueAllowedRelationships?.forEach { existRelationshipData ->
                                    orgValueAllowedRelationships?.forEach { relationshipData ->
                                        if (existRelationshipData.childvalue.equals(
                                                relationshipData.childvalue
                                            )
                                        ) {
                                            allowedChildValueDataSet.add(
                                                existRelationshipData
                                            )
                                        }
                                    }
                                }
                            }
                            // No show-all default value is passed for the assignee; the returned
                            // flag says whether the field changed and so drives recursion.
                            val filteredChanged = childAttribute.setFilteredValues(
                                allowedChildValueDataSet,
                                aggressive,
                                showView,
                                aggressive && showAllWithDefaultValue != null,
                            )

                            dirtyField = filteredChanged
                        }
                    } else {
                        // For other coded values, the relationship sets of all allowed keys are
                        // merged into one set; a null childValues, from show-all or a kept value,
                        // stays null.
                        val filteredValues = childValues?.values?.let {
                            val set = mutableSetOf<Relationship>()
                            it.forEach { values ->
                                set.addAll(values)
                            }
                            set
                        }

                        dirtyField = childAttribute.setFilteredValues(
                            filteredValues,
                            aggressive,
                            showView,
                            aggressive && showAllWithDefaultValue != null,
                            showAllWithDefaultValue
                        )
                    }
                } else if (childFieldType is TypeStockItemsList) {
                    // Stock lists build their own value and never set dirtyField, so only a
                    // visibility change recurses from them.
                    filterFieldTypeStockItems(childValues, attributesMap, childAttribute, configCache)
                } else {
                    // Plain fields take their value from the allowed keys instead of offering them
                    // as options.
                    if (childValues != null) {
                        val filteredValue = if (childValues.isEmpty()) {
                            showView = false
                            null
                        } else {
                            if (childValues.size > 1 && !mergeChildValues) {
                                errorLog("${childValues.size} values found for dependent field '$childFieldName', but only 1 can be applied to a non-spinner item")
                            }
                            showView = true
                            // e.g. merged keys "X" and "Y" become "X\nY"; without merging only the
                            // first key is used and any extra ones are logged as errors.
                            if (mergeChildValues){
                                childValues.keys.joinToString("\n")
                            } else {
                                childValues.keys.first()
                            }
                        }
                        // Only an aggressive pass writes the value; otherwise only visibility
                        // follows the filter.
                        if (aggressive) {
                            val valueChanged = filteredValue != childAttribute.value
                            childAttribute.value = filteredValue
                            dirtyField = valueChanged
                        }
                    } else if (showView && childAttribute.value == null) {
                        // Reached only on show-all, because every other null-filter path sets
                        // showView false; an empty field then gets its definition's filtered
                        // default, parsed by its type, even on a non-aggressive pass.
                        val fieldDefaultValue = childAttribute.attributeDefinition.baseAbstractType.fromStringJsonField(
                            childAttribute.attributeDefinition,
                            childAttribute.attributeDefinition.defaultValueFiltered
                        )
                        val valueChanged = fieldDefaultValue != childAttribute.value
                        childAttribute.value = fieldDefaultValue

                        dirtyField = valueChanged
                    }
                }

                // An override visibility wins over the filter's decision; setVisible's result
                // marks whether visibility changed.
                val visibleResult = childAttribute.isVisibleOverride?.let {
                    childAttribute.setVisible(it)
                } ?: childAttribute.setVisible(showView)

                // Recursion uses the child's own mappings and its new value with the same stack,
                // so changes ripple down chains such as A to B to C.
                if (dirtyField || visibleResult) {
                    // We have changed our current value or changed our visibility we need to re-evaluate the new state
                    applyFilter(
                        configCache = configCache,
                        filterStack = filterStack,
                        attributesMap = attributesMap,
                        customFieldDataMap = customFieldDataMap,
                        filteredFieldValues = childAttribute.attributeDefinition.filteredFieldValues,
                        parentValue = childAttribute.value,
                        isCustomForm = isCustomForm,
                        parentAttribute = childAttribute.attributeDefinition.columnName,
                        aggressive = aggressive
                    )
                }
            }
        } finally {
            // Removal in finally keeps the shared stack correct even if a nested call throws.
            filterStack.remove(parentAttribute)
        }
    }
}

/**
 * Rebuilds a stock-items child's value as a list of StoreroomMaterials, one per allowed
 * relationship whose material is cached and has a matching stock row in
 * material_storeroom_invisible. An empty field gets fresh entries; a filled field keeps each
 * matching entry's other fields, refreshes its stock and enabled flag, and drops entries no longer
 * allowed. Material ids are parsed with toLong, which throws on non-numeric text.
 */
private fun filterFieldTypeStockItems(
    childValues: Map<String, Set<Relationship>>?,
    attributesMap: Map<String, AttributeUiState>,
    childAttribute: CustomFieldData, configCache: ConfigCacheInterface
) {
    // A null childValues gives null here: a field that already has a value keeps it, otherwise no
    // materials are listed.
    val filteredValues = childValues?.values?.let {
        val set = mutableSetOf<Relationship>()
        it.forEach { values ->
            set.addAll(values)
        }
        set
    }
    if (filteredValues == null && childAttribute.value != null) {
        return
    }
    if (childAttribute.value == null) {
        val storeroomMaterialsList = mutableListOf<StoreroomMaterials>()

        val assets = attributesMap["material_cost_asset"]?.value as? List<*>?
        filteredValues?.forEach {
            val materialSid = it.childvalue
            // The storeroom is the part of parentvalue before "-=-", or the whole string when that
            // separator is absent; e.g. "MAIN-=-5" gives "MAIN".
            val storeroom = it.parentvalue.substringBefore("-=-")
            materialSid?.let {
                val stockOnHand =
                    (attributesMap["material_storeroom_invisible"]?.value as? List<StoreroomStock>?)
                        ?.firstOrNull { it.materialSid == materialSid.toLong() && it.storeRoom == storeroom }
                (configCache.materialsByMaterialSidCache.get(materialSid) as Material?)?.let {
                    // With more than one asset a material is enabled only when splittable, a
                    // missing flag counting as true; with one asset or none it is always enabled.
                    val isEnabled = if (assets != null && assets.size > 1) (it.splittable ?: true) else true
                    // Allowed materials without a stock row are left out.
                    if (stockOnHand != null) {
                        storeroomMaterialsList += StoreroomMaterials(
                            materialDescription = it.description,
                            materialSid = it.materialSid,
                            stockOnHand = stockOnHand.stockOnHand,
                            storeRoomSid = stockOnHand.storeRoom,
                            isEnabled = isEnabled,
                            null
                        )
                    }
                }
            }
        }

        // An empty or null filter yields an empty list, not null.
        childAttribute.value = storeroomMaterialsList
    } else {
        // Reached only with a non-null filter, since a null filter with an existing value returned
        // early.
        val storeroomMaterialsList = mutableListOf<StoreroomMaterials>()
        // A value that is not an ArrayList is treated as having no existing entries.
        val existingStoreroomMaterialsList =
            childAttribute.value as? ArrayList<StoreroomMaterials>

        val assets =
            attributesMap["material_cost_asset"]?.value as? List<*>?
        filteredValues?.forEach {
            val materialSid = it.childvalue
            val storeroom = it.parentvalue.substringBefore("-=-")
            materialSid?.let {
                val stockOnHand =
                    (attributesMap["material_storeroom_invisible"]?.value as? List<StoreroomStock>?)
                        ?.firstOrNull { it.materialSid == materialSid.toLong() && it.storeRoom == storeroom }
                (configCache.materialsByMaterialSidCache.get(materialSid) as Material?)?.let { material ->
                    if (stockOnHand != null) {
                        // Existing entries are matched on material id and storeroom.
                        existingStoreroomMaterialsList?.firstOrNull { it.materialSid == materialSid.toLong() && it.storeRoomSid == stockOnHand.storeRoom }
                            .let {
                                val isEnabled = if (assets != null && assets.size > 1) (material.splittable ?: true) else true
                                if (it != null) {
                                    storeroomMaterialsList += it.copy(
                                        stockOnHand = stockOnHand.stockOnHand,
                                        isEnabled = isEnabled
                                    )
                                } else {
                                    storeroomMaterialsList += StoreroomMaterials(
                                        materialDescription = material.description,
                                        materialSid = stockOnHand.materialSid,
                                        stockOnHand = stockOnHand.stockOnHand,
                                        storeRoomSid = stockOnHand.storeRoom,
                                        isEnabled = isEnabled,
                                        null
                                    )
                                }
                            }
                    }
                }
            }
        }

        childAttribute.value = storeroomMaterialsList
    }
}

/**
 * Turns the parent's value into a map from allowed child value to the relationships that allow it,
 * or null when no mapping applies. For a collection or array, each element is looked up by its
 * string form. Without mergeValues the keys are intersected, and any unmapped element makes the
 * result null. With mergeValues the sets are unioned and unmapped elements are skipped. E.g. A
 * maps to x and y, B to y and z: ["A","B"] gives only y, or x, y and z when merging.
 */
private fun getChildValues(
    parentValue: Any?,
    parentVisible: Boolean,
    parentValueChildValueMap: Map<Any, Set<Relationship>>?,
    mergeValues: Boolean
): Map<String, Set<Relationship>>? {
    var childValues: MutableMap<String, MutableSet<Relationship>>? = null
    if (parentValue is Collection<*> || parentValue is Array<*>) {
        val c = if (parentValue is Array<*>) {
            parentValue.toList()
        } else {
            parentValue as Collection<*>
        }
        // An empty collection leaves the result null.
        for (pValue in c) {
            val tmpChildValues = parentValueChildValueMap?.get(pValue.toString())
            if (tmpChildValues != null) { // Compare values
                if (childValues != null && !mergeValues) {
                    val childValueKeys = mutableSetOf<String>()
                    tmpChildValues.forEach { rd ->
                        childValueKeys.add(rd.childvalue)
                    }
                    // keys is a live view, so retainAll drops map entries directly; surviving keys
                    // keep the relationships gathered from earlier elements.
                    val mutSet = childValues.keys
                    mutSet.retainAll(childValueKeys)
                    for (i in childValues.keys) {
                        if (!mutSet.contains(i)) {
                            childValues.remove(i)
                        }
                    }
                } else {
                    // The first mapped element, or every element when merging, adds its
                    // relationships grouped by childvalue.
                    val map = childValues ?: mutableMapOf()
                    childValues = map
                    tmpChildValues.forEach { rd ->
                        var rdSet = map[rd.childvalue]
                        if (rdSet != null) {
                            rdSet.add(rd)
                        } else {
                            rdSet = mutableSetOf(rd)
                            map[rd.childvalue] = rdSet
                        }
                    }
                }
            } else if (!mergeValues) {
                childValues = null
                break
            }
            // Once the intersection is empty no later element can refill it, so the loop stops
            // early.
            if (!mergeValues && childValues != null && childValues.isEmpty()) {
                break
            }
        }
    } else {
        // A scalar is looked up by toString, so null is looked up as "null". Special keys are then
        // tried in order, visible or not-visible parent before not-empty or empty value, and the
        // first hit wins; e.g. a visible parent "7" with no "7" entry uses PARENT_VALUE_VISIBLE
        // before PARENT_VALUE_NOT_EMPTY.
        var tmpChildValues = parentValueChildValueMap?.get(parentValue.toString())
        if (tmpChildValues == null && parentVisible) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_VISIBLE")
        }
        if (tmpChildValues == null && !parentVisible) {
            tmpChildValues =
                parentValueChildValueMap?.get("PARENT_VALUE_NOT_VISIBLE")
        }
        if (tmpChildValues == null && parentValue != null && parentValue.toString().isNotEmpty()) {
            tmpChildValues =
                parentValueChildValueMap?.get("PARENT_VALUE_NOT_EMPTY")
        }
        if (tmpChildValues == null && (parentValue == null || parentValue.toString().isEmpty())) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_EMPTY")
        }
        // A missing or empty set returns null, so the scalar path never returns an empty map.
        if (!tmpChildValues.isNullOrEmpty()) {
            childValues = mutableMapOf()
            tmpChildValues.forEach { rd ->
                var rdSet = childValues[rd.childvalue]
                if (rdSet != null) {
                    rdSet.add(rd)
                } else {
                    rdSet = mutableSetOf(rd)
                    childValues[rd.childvalue] = rdSet
                }
            }
        }
    }
    return childValues
}
