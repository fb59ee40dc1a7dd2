package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.warn

// Used during save. A new entry (childItemIndex == -1) is either exploded into one entry per
// value of its exploding attributes and then adjusted for stock item lists, or added as it is.
// An existing entry is adjusted for stock item lists and replaces the entry at childItemIndex.
private fun processForSave(
    childItemIndex: Int,
    explodeOnCreate: Boolean,
    childAttributeList: MutableList<Map<String, AttributeUiState>>,
    newValue: Map<String, AttributeUiState>
) {
    if (childItemIndex == -1) {
        // New entry: split attributes holding several values into separate entries if requested.

        if (explodeOnCreate) {
            val newValues = explode(newValue)
            // Only the exploded entries are adjusted for stock item lists. A new entry added
            // without exploding is stored as given.
            val updatedValues = updateChildAttributesForStockItemList(newValues)
            childAttributeList.addAll(updatedValues)
        } else {
            childAttributeList.add(newValue)
        }
    } else {
        // Existing entry being edited.
        val updatedValue = updateChildAttributesForStockItemListEdit(newValue)
        // childItemIndex must be a valid index of childAttributeList, or set throws.
        childAttributeList.set(childItemIndex, updatedValue)
    }
}

/**
 * Returns a copy of the list where the "_status" attribute of the entry at [index] is set to
 * "DELETED". If the entry has no such attribute, the entry is removed from the returned list.
 */
private fun markItemAsDeleted(
    childAttributeList: List<Map<String, AttributeUiState>>,
    index: Int
): List<Map<String, AttributeUiState>> {
    val mutableList = childAttributeList.toMutableList()
    val cost = mutableList[index].toMutableMap()
    // The entry is removed and, when it has a non-null "_status", reinserted at the same index, so
    // the other entries keep their order.
    mutableList.removeAt(index)
    val s = cost.keys.find { it == "_status" }
    if (s != null) {
        val state = cost[s]
        if (state != null) {
            cost[s] = state.copy(value = "DELETED")
            mutableList.add(index, cost)
        }
    }

    return mutableList
}

/**
 * Splits an entry into one entry per value of each exploding attribute: multi-select coded
 * values not configured as a single child attribute value, and stock item lists.
 * For each exploding attribute, every entry produced so far is split again. Attributes configured
 * with splitChildAttributeValueByAttribute for the exploding attribute get an equal share of
 * their numeric value.
 */
fun explode(
    newValue: Map<String, AttributeUiState>,
): List<Map<String, AttributeUiState>> {
    var mutableList: MutableList<Map<String, AttributeUiState>> = mutableListOf()

    val fieldsToExplode = mutableSetOf<String>()

    // Collect the names of attributes that explode
    newValue
        .forEach { (key, attributeUiState) ->
        val singleChild = attributeUiState.config?.isSingleChildAttributeValue == true
        val addKey = (attributeUiState.fieldType == FieldType.CODED_VALUE && attributeUiState.multiSelect && !singleChild)
            || attributeUiState.fieldType == FieldType.FieldTypeStockItemList

        if (addKey) {
            fieldsToExplode.add(key)
        }

    }
    mutableList.add(newValue)

    // Repeat for each exploding attribute
    fieldsToExplode.forEach { currentColumnNameToExpand ->
        val tmpList: MutableList<Map<String, AttributeUiState>> = ArrayList()

        // Iterate over the previous sets of attributes
        mutableList.forEach { childValues ->
            val attributeToExpandUiState = childValues[currentColumnNameToExpand]
            // A value that is not a Collection becomes null and is treated as having no values.
            @Suppress("UNCHECKED_CAST")
            val fieldToExpandValues = attributeToExpandUiState?.value as? Collection<Any>
            // Without values, keep the entry with a null value for the exploding attribute.
            if (fieldToExpandValues.isNullOrEmpty()) {
                tmpList.add(childValues.mapValues {
                    if (it.key == currentColumnNameToExpand) {
                        it.value.copy(
                            value = null,
                        )
                    } else
                        it.value
                })
            } else
            fieldToExpandValues.forEach { fieldToExpandValue ->
                // Stock item values that are in error or have no value are skipped.
                val skipValue = attributeToExpandUiState?.fieldType == FieldType.FieldTypeStockItemList
                    && (fieldToExpandValue as? StoreroomMaterials).let { it?.isError == true || it?.value == null }
                // Stock values that are skipped still count in fieldToExpandValues.size, so split
                // shares below divide by the full count. If every value is skipped, the entry
                // produces nothing and drops out of the result.
                if (!skipValue) {
                    tmpList.add(
                        childValues.mapValues {
                            if (it.key == currentColumnNameToExpand) {
                                it.value.copy(
                                    value = fieldToExpandValue,
                                    isValueInEdit = false
                                )
                            } else if (it.value.config?.splitChildAttributeValueByAttribute == currentColumnNameToExpand) {
                                // Take splitChildAttributeValueByAttribute config into account
                                // and create an equal part of the same for each child
                                when (it.value.fieldType) {
                                    FieldType.FieldTypeDouble -> {
                                        // Explode the value into equal quantities
                                        it.value.copy(
                                            value = (it.value.value as? Double)?.div(fieldToExpandValues.size)
                                        )
                                    }

                                    // Long division truncates. For example, 10 split over 3 values
                                    // gives 3 each, so the shares sum to 9. The Double branch
                                    // gives 3.333… each.
                                    FieldType.FieldTypeInteger -> {
                                        // Explode the value into equal quantities
                                        it.value.copy(
                                            value = (it.value.value as? Number)?.toLong()
                                                ?.div(fieldToExpandValues.size)
                                        )
                                    }

                                    else -> {
                                        warn("Attribute ${it.value.columnName} type ${it.value.fieldType} not expected for config splitChildAttributeValueByAttribute (should be a numeric type)")
                                        it.value
                                    }
                                }
                            } else
                                it.value
                        })
                }
            }
        }
        // Each pass replaces the list, so the next attribute splits every entry produced so far.
        mutableList = tmpList
    }

    return mutableList
}

/**
 * For each entry holding a [StoreroomMaterials] value in "material_storeroom_stock", fills
 * "material_material", "material_storeroom", "material_storeroom_stock" and "material_units"
 * from it. Other entries are copied unchanged.
 */
fun updateChildAttributesForStockItemList(
    mutableList: List<Map<String, AttributeUiState>>
): List<Map<String, AttributeUiState>> {

    val newList: MutableList<Map<String, AttributeUiState>> = mutableListOf()
    mutableList.forEach { newValue ->

        val valuesMap = mutableMapOf<String, AttributeUiState>()
        val stockValue = newValue["material_storeroom_stock"]?.value as? StoreroomMaterials

        if (stockValue != null) {
            // When a stock value is present, all four material keys must exist in the entry, or
            // `!!` throws.
            valuesMap["material_material"] = newValue["material_material"]!!.copy(
                value = stockValue.materialSid,
                isValueInEdit = false
            )

            // Keeps the part before the first "-=-" and appends "-=--1". For example, "A-=-B"
            // becomes "A-=--1". A string without "-=-" is kept whole before the suffix.
            valuesMap["material_storeroom"] =
                newValue["material_storeroom"]!!.copy(
                    value = stockValue.storeRoom?.substringBefore("-=-") +
                            "-=--1"
                )
            // Stored back as a one-element ArrayList, the shape that
            // updateChildAttributesForStockItemListEdit reads.
            valuesMap["material_storeroom_stock"] =
                newValue["material_storeroom_stock"]!!.copy(value = arrayListOf(stockValue))
            valuesMap["material_units"] = newValue["material_units"]!!.copy(
                value = stockValue.value
            )
            // The four computed keys are filtered out here, so copying the remaining attributes
            // cannot overwrite them.
            valuesMap.putAll(
                newValue.filter { entry -> entry.key !in setOf(
                        "material_material",
                        "material_storeroom",
                        "material_storeroom_stock",
                        "material_units"
                    )
                }
            )
        } else {
            valuesMap.putAll(newValue)
        }

        newList.add(valuesMap)
    }
    return newList
}

/**
 * For an edited entry whose "material_storeroom_stock" value is a list, fills "material_material",
 * "material_storeroom" and "material_units" from the first [StoreroomMaterials] of that list.
 */
fun updateChildAttributesForStockItemListEdit(newValue: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
    val stockValueList = newValue["material_storeroom_stock"]?.value as? ArrayList<*>

    return if (stockValueList != null) {
        // Only the first element is used. An empty list throws IndexOutOfBoundsException, and a
        // non-StoreroomMaterials element throws ClassCastException.
        val stockValue: StoreroomMaterials = stockValueList[0] as StoreroomMaterials

        newValue.mapValues { entry ->
            when (entry.key) {
                "material_material" -> entry.value.copy(value = stockValue.materialSid)
                "material_storeroom" -> entry.value.copy(
                    value = stockValue.storeRoom?.substringBefore("-=-") +
                            "-=--1"
                )

                "material_units" -> entry.value.copy(value = stockValue.value)
                else -> entry.value
            }
        }
    } else newValue
}
