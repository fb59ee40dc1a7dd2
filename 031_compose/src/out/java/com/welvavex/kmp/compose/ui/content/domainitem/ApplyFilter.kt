/*
 * Recomputes dependent form fields after attribute values change: which options coded or choice
 * fields offer, which fields are visible, and which derived values are written. Both entry points
 * turn AttributeUiState entries into CustomFieldData using the form's attribute definitions. They
 * then hand fields as parents to the recursive applyFilter, which resolves allowed child values
 * through getChildValues and cascades into every child whose state changed. The CustomFieldData
 * objects are mutated in place and shared by all recursive calls, so later children see earlier
 * updates, and a stack of column names stops cycles. Results are copied back into AttributeUiState
 * values.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.attributeType.ChoiceWithInput
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomStock
import com.welvavex.data.repository.attributedefinition.attributeType.TypeChoiceWithInput
import com.welvavex.data.repository.attributedefinition.attributeType.TypeCodedValue
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemUtil.Property
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.json.JsonPrimitive
import tables.domain.Relationship

/**
 * Re-evaluates every filter on the current attributes, writing filtered child values only when the
 * view model is in create mode; null or empty attributes give an empty map rather than a
 * pass-through.
 */
fun DomainItemViewModel.applyAllFilters(updatedDomainItemState: DomainItemUiState): Map<String, AttributeUiState> {
    updatedDomainItemState.attributes.domainItemAttributes.let {
        if (it.isNullOrEmpty()) {
            return emptyMap()
        }
    }
    return applyAllFilters(configCache, attributesMap = updatedDomainItemState.attributes.domainItemAttributes, isCreate = isCreate)
}

/**
 * Re-evaluates filters after a single column changes to value; that value drives its children even
 * if it is not yet stored in the state.
 */
fun DomainItemViewModel.applyFilter(
    domainItemUiState: DomainItemUiState,
    value: Any?,
    columnName: String,
): Map<String, AttributeUiState> {
    domainItemUiState.attributes.domainItemAttributes.let {
        if (it.isNullOrEmpty()) {
            return emptyMap()
        }
    }
    return applyFilter(
        configCache = configCache,
        attributesMap = domainItemUiState.attributes.domainItemAttributes,
        value = value,
        columnName = columnName,
    )
}

/**
 * Applies every field's filters once, using each field's current value as the parent value.
 * parentAttributesMap supplies extra parents whose values can drive children, but only keys of
 * attributesMap are returned.
 */
fun applyAllFilters(
    configCache: ConfigCacheInterface,
    parentAttributesMap: Map<String, AttributeUiState>? = null,
    attributesMap: Map<String, AttributeUiState>,
    isCreate: Boolean = false,
): Map<String, AttributeUiState> {
    info("ApplyFilter.applyFilter")
    if (attributesMap.isEmpty()) return attributesMap
    val attributeDefinitionDataById = configCache.attributeDefinitionDataByIdCache

    // first() cannot fail after the empty check above, but the !! throws if that first attribute
    // carries no definition id; all attributes are assumed to share its form definition.
    val attributeDefinitionId = attributesMap.values.first().attributeDefinitionId!!
    val attributeDefinitionData = attributeDefinitionDataById[attributeDefinitionId]
    // When the definition or its form is unknown, the lookup falls back to the key "-1".
    val attributeDefinitions = configCache.formDefinitionAttributeDefinitionsCache[attributeDefinitionData?.formdefinition ?: "-1"]

    // Map.plus lets attributesMap entries override parent entries with the same key; entries that
    // cannot be converted to CustomFieldData are dropped and so never act as parent or child.
    val customFieldDataMap =
        (parentAttributesMap?.plus(attributesMap) ?: attributesMap)
            .mapValues { it.value.toCustomFieldData(attributeDefinitions) }
            .filterValues { it != null }
            .mapValues { it.value!! }

    // Each field, parents included, is a root once with a fresh filter stack; children changed by
    // an earlier root already carry their new values when they are reached as roots themselves.
    customFieldDataMap.values.forEach { parentAttributeData ->
        val parentAttributeDefinitionData = parentAttributeData.attributeDefinition
        applyFilter(
            configCache = configCache,
            filterStack = hashSetOf(),
            attributesMap = attributesMap,
            customFieldDataMap = customFieldDataMap,
            filteredFieldValues = parentAttributeDefinitionData.filteredFieldValues,
            parentValue = parentAttributeData.value,
            isCustomForm = false,
            parentAttribute = parentAttributeData.columnName,
            aggressive = isCreate,
        )
    }

    // Entries without CustomFieldData are returned unchanged; drop-down items are replaced only
    // when the filter produced a filtered list, with a null display value shown as an empty
    // string.
    return attributesMap.mapValues { attributeUiState ->
        customFieldDataMap[attributeUiState.key]?.let { customFieldData ->
            var dropDownItems = attributeUiState.value.dropDownItems
            customFieldData.filteredDropDownItems?.let {
                dropDownItems =
                    it.map { option ->
                        AttributeUiStateDropDownOption(option.value, option.displayValue ?: "", option.values_json)
                    }.toImmutableList()
            }

            attributeUiState.value.copy(
                value = customFieldData.toAttributeUiState().value,
                visible = customFieldData.isVisible,
                dropDownItems = dropDownItems,
            )
        } ?: attributeUiState.value
    }
}

/**
 * Returns null when the id is null, the definition is not cached or it has no form definition;
 * otherwise returns the cached column-to-definition map of that form, which may itself be absent.
 */
private fun getFormAttributeDefinitionsForAttribute(
    configCache: ConfigCacheInterface,
    attributeId: String?,
): Map<String, AttributeDefinitionData>? {
    if (attributeId == null) {
        return null
    }
    val attributeDefinitionDataById = configCache.attributeDefinitionDataByIdCache
    val attributeDefinitionData = attributeDefinitionDataById.get(attributeId) ?: return null
    if (attributeDefinitionData.formdefinition == null) {
        return null
    }
    return configCache.formDefinitionAttributeDefinitionsCache[attributeDefinitionData.formdefinition!!]
}

fun applyFilter(
    configCache: ConfigCacheInterface,
    attributesMap: Map<String, AttributeUiState>,
    value: Any?,
    columnName: String,
): Map<String, AttributeUiState> {
    // When attributes are updated, we want to:
    // 1) update the restricted dropdown values and triggered visibility
    // 2) if the default value for a restricted dropdown applies, we want to apply it to the form

    val attributeId = attributesMap.values.firstOrNull()?.attributeDefinitionId
    // The form is found through the first attribute's definition, so every attribute in the map is
    // assumed to belong to that form.
    val columnToAttributeDefinitions = getFormAttributeDefinitionsForAttribute(configCache, attributeId)
    if (columnToAttributeDefinitions == null) {
        errorLog("ApplyFilter.applyFilter: Unable to find attribute definitions for form. ColumnName: $columnName")
        return attributesMap
    }
    // Attributes without a matching definition are left out here and are therefore also missing
    // from the returned map.
    val customFieldDataMap =
        attributesMap
            .mapValues { it.value.toCustomFieldData(columnToAttributeDefinitions) }
            .filterValues { it != null } as Map<String, CustomFieldData>
    // If columnName has no CustomFieldData, filteredFieldValues is null and the recursive call
    // returns at once, leaving only a copy of the current state.
    val parentAttributeDefinitionData: AttributeDefinitionData? = customFieldDataMap[columnName]?.attributeDefinition
    // aggressive is always true here, so filtered values are written into children even in edit
    // mode.
    applyFilter(
        filterStack = mutableSetOf(),
        configCache = configCache,
        attributesMap = attributesMap,
        customFieldDataMap = customFieldDataMap,
        filteredFieldValues = parentAttributeDefinitionData?.filteredFieldValues,
        parentValue = value,
        isCustomForm = false,
        parentAttribute = columnName,
        aggressive = true,
    )

    // Map keys are expected to equal column names; the !! below throws if no AttributeUiState has
    // the key as its columnName.
    return customFieldDataMap.mapValues { customFieldData ->
        val attributeUiState = attributesMap.values.firstOrNull { it.columnName == customFieldData.key }

        // Set the new value, etc into a copy of the attributeUiState
        var dropDownItems = attributeUiState?.dropDownItems
        // Drop-down items keep their previous list unless filtering produced a new one.
        customFieldData.value.filteredDropDownItems?.let { dropDownItemsList ->
            dropDownItems =
                dropDownItemsList.map { option ->
                    AttributeUiStateDropDownOption(option.value, option.displayValue ?: "", option.values_json)
                }.toPersistentList()
        }

        customFieldData.value.toAttributeUiState().let { updatedAui ->
            attributeUiState!!.copy(
                value = updatedAui.value,
                visible = customFieldData.value.isVisible,
                dropDownItems = dropDownItems,
            )
        }
    }
}

/**
 * filteredFieldValues maps each child column name to a map from parent value to the relationships
 * allowed for it. Each child's allowed values and visibility are updated in place, and every child
 * that changed is recursed into as a new parent with its own value. aggressive decides whether
 * filtered values are forced into children.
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
    aggressive: Boolean = false,
) {
    // A field without filter rules has no children to update.
    if (filteredFieldValues.isNullOrEmpty()) {
        // nothing to filter on...
        return
    }

    // NB: it is okay to re-visit the same parentAttribute if we have already set a new value on the one-by-one that we are operating on
    if (filterStack.contains(parentAttribute)) {
        // stop processing to prevent potential infinite recursion
        return
    }

    // The parent stays on the stack only while its children, and their descendants, are processed.
    try {
        filterStack.add(parentAttribute)

        // A parent missing from the map counts as hidden, which selects the
        // PARENT_VALUE_NOT_VISIBLE rule inside getChildValues.
        val parentVisible = customFieldDataMap[parentAttribute]?.isVisible ?: false

        filteredFieldValues.forEach childField@{ childFieldRelationShip ->
            val childFieldName = childFieldRelationShip.key
            // Rules that name a column not on this form are skipped, and the loop moves on to the
            // next child.
            val childAttribute = customFieldDataMap[childFieldName] ?: return@childField

            var childFieldChanged = false

            // With mergeValues, all parent values of a multi-value parent contribute child values
            // instead of only the values they share.
            val mergeChildValues = childAttribute.attributeDefinition.config?.mergeValues ?: false
            var childValues: MutableMap<String, MutableSet<Relationship>>? =
                getChildValues(
                    parentValue,
                    parentVisible,
                    childFieldRelationShip.value,
                    mergeChildValues,
                )

            var showAll = false
            var showAllWithDefaultValue: String? = null
            // SHOW_ALL_RECORDS counts only when it is the sole key; mixed with other keys it is
            // handled like any ordinary child value.
            if (childValues?.keys?.size == 1) {
                val firstEntry = childValues.entries.first()
                val firstKey = firstEntry.key
                if ("SHOW_ALL_RECORDS" == firstKey) {
                    showAll = true
                    if (firstEntry.value.size == 1) {
                        // A default is taken only when exactly one relationship carries the
                        // SHOW_ALL_RECORDS rule, so two such rules yield no default.
                        showAllWithDefaultValue = firstEntry.value.firstOrNull()?.defaultvalue
                    }
                }
            }

            // showView is true for show-all or a non-empty match, false otherwise. When nothing
            // matched and the child is still empty, an empty map replaces null, so the branches
            // below treat it as no allowed values rather than no filtering.
            var showView = false
            if (showAll) {
                childValues = null
                showView = true
            } else if (childValues == null) {
                showView = false
                if (childAttribute.value == null) {
                    childValues = mutableMapOf()
                }
            } else if (childValues.isNotEmpty()) {
                showView = true
            }

            // The type is read again through the child's own columnName, which must also be a key
            // of the map, or the !! throws.
            val childFieldType = customFieldDataMap[childAttribute.columnName]!!.attributeDefinition.baseAbstractType
            if (isCustomForm) {
                childAttribute.indent = true
            }

            // Coded and choice fields get a filtered option set; other types get a value written
            // into them directly.
            if (childFieldType is TypeCodedValue || childFieldType is TypeChoiceWithInput) {
                // assignedTo ignores the computed child values and is allowed only the options
                // that both the work-order type and the organisational unit permit. Example: the
                // type allows users u1 and u2 and the unit allows u2 and u3, so only u2 stays.
                // Nothing is set unless both fields have values.
                if (childFieldName == Property.assignedTo.toString()) {
                    val domainItemTypeAttributeUiState = attributesMap[Property.workOrderType.toString()]
                    val orgUnitAttributeUiState = attributesMap[Property.organisationalUnit.toString()]
                    if (domainItemTypeAttributeUiState?.value != null && orgUnitAttributeUiState?.value != null) {
                        val commonFilteredValues = linkedSetOf<Relationship>()
                        val dita = customFieldDataMap[domainItemTypeAttributeUiState.columnName]?.attributeDefinition
                        if (dita?.filteredFieldValues?.get(Property.assignedTo.toString()) != null) {
                            val selectedDomainItemTypeFilteredValues =
                                dita.filteredFieldValues?.get(Property.assignedTo.toString())?.get(domainItemTypeAttributeUiState.value.toString())
                            val orga = customFieldDataMap[orgUnitAttributeUiState.columnName]?.attributeDefinition
                            val selectedOrgFilteredValues =
                                orga?.filteredFieldValues?.get(Property.assignedTo.toString())?.get(orgUnitAttributeUiState.value.toString())
                            selectedDomainItemTypeFilteredValues?.forEach { existRelationshipData ->
                                if (selectedOrgFilteredValues != null) {
                                    for (relationshipData in selectedOrgFilteredValues) {
                                        if (existRelationshipData.childvalue.equals(relationshipData.childvalue)) {
                                            // The relationship kept is the one from the work-order
                                            // type, and each is added at most once because of the
                                            // break.
                                            commonFilteredValues.add(existRelationshipData)
                                            break
                                        }
                                    }
                                }
                            }
                        }

                        // An empty set is passed when the work-order type has no assignedTo rule
                        // at all.
                        childFieldChanged =
                            childFieldChanged or childAttribute.setFilteredValues(
                                filteredValues = commonFilteredValues,
                                forceUpdate = aggressive,
                                showView = showView,
                                showAllWithoutDefaultValue = aggressive && showAllWithDefaultValue != null,
                            )
                    }
                } else {
                    // Flattens the relationship sets of every allowed child value into one set;
                    // stays null on show-all, or when nothing matched while the child already had
                    // a value.
                    val childValue = childValues?.values?.let { childValueCollection ->
                        mutableSetOf<Relationship>().apply {
                            childValueCollection.forEach { addAll(it) }
                        }
                    }
                    childFieldChanged =
                        childFieldChanged or
                        // showAllWithoutDefaultValue is true only when aggressive and a
                        // SHOW_ALL_RECORDS default was found, and that default is passed alongside
                        // it.
                        childAttribute.setFilteredValues(
                            filteredValues = childValue,
                            forceUpdate = aggressive,
                            showView = showView,
                            showAllWithoutDefaultValue = aggressive && showAllWithDefaultValue != null,
                            defaultValue = showAllWithDefaultValue,
                        )
                    // The stock field also has its selected materials rebuilt with stock figures
                    // for the allowed storerooms.
                    if (childFieldName == "material_storeroom_stock") {
                        filterFieldTypeStockItems(childValue, attributesMap, childAttribute, configCache)
                    }
                }
            } else if (childValues != null) {
                // Non-coded children take the child value keys themselves as their value.
                var value: Any? = null
                if (childValues.isEmpty()) {
                    value = null
                    showView = false
                } else {
                    // Without merging only the first key is used; maps built by getChildValues
                    // keep insertion order, so this is the first match found.
                    if (childValues.size > 1 && !mergeChildValues) {
                        errorLog("${childValues.size} values found for dependent field '${childFieldName}', but only 1 can be applied to a non-spinner item")
                    }
                    // when merging, stitch the keys together by newline
                    value =
                        if (mergeChildValues) {
                            // Example: allowed keys "A" and "B" with merging give the value
                            // "A\nB".
                            childValues.keys.joinToString("\n")
                        } else {
                            childValues.keys.first()
                        }
                    showView = true
                }
                // Only aggressive runs write the value; otherwise just the visibility decided
                // above is applied.
                if (aggressive) {
                    childFieldChanged = childFieldChanged or (value != childAttribute.value)
                    childAttribute.value = value
                }
            } else if (showView && childAttribute.value == null) {
                // Reached only on show-all for a non-coded child with no value; the field's
                // filtered default string is parsed by its type.
                val value = childAttribute.attributeDefinition.baseAbstractType.fromStringJsonField(
                    childAttribute.attributeDefinition,
                    childAttribute.attributeDefinition.defaultValueFiltered,
                )
                childFieldChanged = childFieldChanged or (value != childAttribute.value)
                childAttribute.value = value
            }

            // A fixed visibility override beats the computed showView; either way a change in
            // visibility counts as a change.
            childAttribute.isVisibleOverride?.let {
                childFieldChanged = childFieldChanged or childAttribute.setVisible(it)
            } ?: run {
                childFieldChanged = childFieldChanged or childAttribute.setVisible(showView)
            }

            // Recursion sees the current parent still on the stack, so a rule leading back to any
            // ancestor stops there, while siblings can still visit the same columns.
            if (childFieldChanged) {
                applyFilter(
                    filterStack = filterStack,
                    configCache = configCache,
                    attributesMap = attributesMap,
                    customFieldDataMap = customFieldDataMap,
                    filteredFieldValues = childAttribute.attributeDefinition.filteredFieldValues,
                    parentValue = childAttribute.value,
                    isCustomForm = isCustomForm,
                    parentAttribute = childAttribute.attributeDefinition.columnName,
                    aggressive = aggressive,
                )
            }
        }
    } finally {
        // Runs even when an exception propagates, so the shared stack never keeps this column and
        // later branches may process it again.
        filterStack.remove(parentAttribute)
    }
}

/**
 * Rebuilds the stock field's value from the allowed material-storeroom relationships, keeping only
 * materials already selected in it, with their input and fresh STOCK and SPLITTABLE values.
 * Selected materials with no matching stock record or cached material are dropped.
 */
private fun filterFieldTypeStockItems(
    filteredValues: Set<Relationship>?,
    attributesMap: Map<String, AttributeUiState>,
    childAttribute: CustomFieldData,
    configCache: ConfigCacheInterface,
) {
    // In effect this returns only when the child has no value; a non-null value always passes.
    if (childAttribute.value == null && (childAttribute.value as? ArrayList<*>)?.isNotEmpty() != true) {
        return
    }
    val storeroomMaterialsList = mutableListOf<ChoiceWithInput>()
    val newStorerooms = filteredValues ?: emptySet()
    val existingStoreroomMaterialsList =
        when (val value = childAttribute.value) {
            is ChoiceWithInput -> listOf(value)
            is List<*> -> value.filterIsInstance<ChoiceWithInput>()
            else -> null
        }
    // The selected storeroom string holds parts joined by "-=-"; a second part of "-1" marks a
    // basic material.
    val selectedStorerooms = attributesMap["material_storeroom"]?.value as? String
    newStorerooms.forEach { materialStoreroomRelationship ->
        if (selectedStorerooms != null) {
            val selectedStoreroomArray = selectedStorerooms.split("-=-")
            val isBasicMaterial = selectedStoreroomArray.getOrNull(1) == "-1"
            // For a basic material, only relationships whose child value is the currently selected
            // material are used.
            if (isBasicMaterial && attributesMap["material_material"]?.value.toString() != materialStoreroomRelationship.childvalue) {
                // only add the material's stock for material sid and storeroom selected
                return@forEach
            }
        }
        val materialSid = materialStoreroomRelationship.childvalue
        // Relationship parent values carry the storeroom id before the first "-=-"; child values
        // carry the material sid.
        val storeroomId = materialStoreroomRelationship.parentvalue.substringBefore("-=-")
        if (materialSid != null) {
            val stockData =
                attributesMap["material_storeroom_invisible"]?.value as? List<StoreroomStock>
            val storeroomStock = stockData?.firstOrNull {
                // toLong throws NumberFormatException if a material sid is not numeric.
                it.materialSid == materialSid.toLong() && it.storeRoom == storeroomId
            }
            val material = configCache.materialsByMaterialSidCache[materialSid]
            if (storeroomStock != null && material != null) {
                val storeroomMaterial =
                    existingStoreroomMaterialsList?.firstOrNull { storeroomMaterial ->
                        storeroomMaterial.id?.toString() == materialSid
                    }
                val valuesMap = mutableMapOf<String, Any?>()
                valuesMap["STOCK"] = JsonPrimitive(storeroomStock.stockOnHand)
                valuesMap["SPLITTABLE"] = JsonPrimitive(material.splittable)

                // A new option is built only when the material was already selected, so unselected
                // materials never enter the value.
                val choiceWithInputTypeOption =
                    storeroomMaterial?.run {
                        ChoiceWithInput(
                            id = material.materialSid,
                            input = input,
                            values_json = valuesMap,
                        )
                    }
                choiceWithInputTypeOption?.let {
                    storeroomMaterialsList.add(it)
                }
            }
        }
    }
    // The value is replaced even when no option matched, leaving an empty list.
    childAttribute.value = storeroomMaterialsList
}

/**
 * Resolves which child values a parent value allows, grouped by child value. Returns null when no
 * rule applies, and may return an empty map when several parent values share nothing.
 */
private fun getChildValues(
    parentValue: Any?,
    parentVisible: Boolean,
    parentValueChildValueMap: Map<Any, Set<Relationship>>?,
    mergeValues: Boolean,
): MutableMap<String, MutableSet<Relationship>>? {
    var childValues: MutableMap<String, MutableSet<Relationship>>?
    if (parentValue is Collection<*> || parentValue is Array<*>) {
        val c =
            if (parentValue is Array<*>) {
                parentValue.toList()
            } else {
                parentValue as Collection<Any>
            }
        childValues = null
        for (pValue in c) {
            val tmpChildValues = parentValueChildValueMap?.get(pValue.toString())
            if (tmpChildValues == null) {
                // Without merging, one parent value lacking rules removes every allowed value;
                // with merging it is just skipped.
                if (!mergeValues) {
                    childValues = null
                    break
                }
            } else if (childValues == null || mergeValues) {
                if (childValues == null) {
                    childValues = mutableMapOf()
                }
                for (rd in tmpChildValues) {
                    val existing = childValues[rd.childvalue]
                    if (existing != null) {
                        existing.add(rd)
                    } else {
                        childValues[rd.childvalue] = mutableSetOf(rd)
                    }
                }
            } else {
                // verify that the parent values currently in childValues exist in tmpChildValues and remove the ones that are not matching
                val tmp = tmpChildValues.map { it.childvalue }.toSet().toMutableSet()
                // The key set is a live view, so retainAll removes map entries directly. Example
                // without merging: A allows x,y and B allows y,z, leaving only y with A's
                // relationship.
                val intersection = childValues.keys
                intersection.retainAll(tmp)
                for (key in childValues.keys) {
                    if (!intersection.contains(key)) {
                        childValues.remove(key)
                    }
                }
            }

            if (!mergeValues && childValues?.isEmpty() == true) {
                // early out optimization, but don't for mergeValues as we need all values
                break
            }
        }
    } else {
        // A single value is looked up by its string form; a null parent becomes "null". The
        // special keys below are tried in order only while nothing has matched.
        var tmpChildValues = parentValueChildValueMap?.get(parentValue.toString())
        if (tmpChildValues == null && parentVisible) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_VISIBLE")
        }
        if (tmpChildValues == null && parentVisible.not()) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_NOT_VISIBLE")
        }
        if (tmpChildValues == null && parentValue != null && parentValue.toString().isNotEmpty()) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_NOT_EMPTY")
        }
        if (tmpChildValues == null && (parentValue == null || parentValue.toString().isEmpty())) {
            tmpChildValues = parentValueChildValueMap?.get("PARENT_VALUE_EMPTY")
        }
        // An empty match is reported as null, the same as no rule at all.
        if (tmpChildValues.isNullOrEmpty()) {
            childValues = null
        } else {
            childValues = mutableMapOf()
            for (rd in tmpChildValues) {
                val existing = childValues[rd.childvalue]
                if (existing != null) {
                    existing.add(rd)
                } else {
                    childValues[rd.childvalue] = mutableSetOf(rd)
                }
            }
        }
    }
    return childValues
}
