package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.warn

/**
 * Processes the newValue for saving, handling the explosion of values and updating attributes for stock item list.
 *
 * @param childItemIndex The index of the child item to be updated.
 * @param explodeOnCreate A flag indicating whether to explode the newValue into multiple entries.
 * @param childAttributeList The list of child attributes to be updated.
 * @param newValue The new value to be processed and saved.
 */
private fun processForSave(
    childItemIndex: Int,
    explodeOnCreate: Boolean,
    childAttributeList: MutableList<Map<String, AttributeUiState>>,
    newValue: Map<String, AttributeUiState>
) {
    // -1 means add; any other value must be a valid index into childAttributeList, or the
    // assignment below throws.
    if (childItemIndex == -1) {
        // add
        if (explodeOnCreate) {
            // Explode must run first so each row holds one StoreroomMaterials rather than a
            // collection; otherwise the cast in updateChildAttributesForStockItemList yields null
            // and the row passes through unchanged.
            val newValues = explode(newValue)
            val updatedValues = updateChildAttributesForStockItemList(newValues)
            childAttributeList.addAll(updatedValues)
        } else {
            childAttributeList.add(newValue)
        }
    } else { // edit
        // Edits are never exploded; the row stays a single entry at its index.
        val updatedValue = updateChildAttributesForStockItemListEdit(newValue)
        childAttributeList[childItemIndex] = updatedValue
    }
}

/**
 * Marks an item at the specified index as deleted by updating the "_status" key to "DELETED".
 *
 * @param childAttributeList The list of child attributes.
 * @param index The index of the item to be marked as deleted.
 * @return The updated list of child attributes.
 */
private fun markItemAsDeleted(
    childAttributeList: List<Map<String, AttributeUiState>>,
    index: Int
): List<Map<String, AttributeUiState>> {
    // Convert the list to a mutable list to allow modifications.
    val mutableList = childAttributeList.toMutableList()
    // Get a copy of the item at the specified index.
    val deletedItem = mutableList[index].toMutableMap()
    // Remove the item from the list.
    mutableList.removeAt(index)
    // Find the "_status" key in the item's attributes.
    val statusKey = deletedItem.keys.firstOrNull { it == "_status" }
    if (statusKey != null) {
        // If the "_status" key exists, update its value to "DELETED".
        val updatedStatusValue = deletedItem[statusKey]?.copy(value = "DELETED")
        if (updatedStatusValue != null) {
            deletedItem[statusKey] = updatedStatusValue
            // Add the updated item back to the list at the specified index.
            mutableList.add(index, deletedItem)
        }
    }
    return mutableList
}

/**
 * Explodes the newValue into multiple entries based on specific attributes.
 *
 * @param newValue The new value to be exploded.
 * @return A list of exploded values.
 */
fun explode(newValue: Map<String, AttributeUiState>): List<Map<String, AttributeUiState>> =
    mutableListOf<Map<String, AttributeUiState>>().apply {

        // Sequential approach to expanding attributes horizontally
        // Normally if the fields from the domain model were input by the user in the form it would look like this:
        // Coded Value (COCARC) [Coded Value (ROW)] [Amount ($)] [Quantity (Coded List)]
        // We replace additional attributes and key values in each dimension. You must replicate all other attributes in cross products.
        // The attribute may have no values, so keep the attribute but make it blank in the cross product.
        // If the attribute is not multi and not coded value, cross every dimension with same value.
        // For example a dataset of 2 vertical and 3 horizontal could looks as follows:
        // VRow1, HRow1, AAA, EMC
        // VRow1, HRow2, BBB, EMC
        // VRow1, HRow3, CCC, EMC
        // VRow2, HRow1, AAA, EMC
        // VRow2, HRow2, BBB, EMC
        // VRow2, HRow3, CCC, EMC

        // Generates cross product of two or more multi-value expandable attributes with various configurations.
        // Suppose user filled following and choose STOCK ITEM A for "Stock Item:"      :           Materials (Coded Value Multi):
        // *Materials (Coded Value Multi):                                      - Material (Coded Value)
        // Material (Coded Value)                                               - Quantity
        // Quantity                                                             - Install/Used
        // *Install/Used                                                        - Amount ($)
        // Amount ($)                                                           - Complete
        // User input of data will look like this:
        // 1. Stock Item=STOCK ITEM A, Materials={Materials=Mat1, Quantity=10, Install/Used=I, Amount=1200, Cost=2300}, Materials={Materials=Mat1, Quantity=10, Install/Used=I, Amount=1200, Cost=2300}
       // Change 2
		// Materials={Materials=Mat1, Quantity=11, Install/Used=I, Amount=3200, Cost=4300}
       // 2. {Stock Item=STOCK ITEM A, Materials={Materials=Mat1, Quantity=10, Install/Used=I, Amount=1200, Cost=2300},
		//	      Materials={Materials=Mat1, Quantity=10, Install/Used=I, Amount=1200, Cost=2300}
		//	      Materials={Materials=Mat1, Quantity=11, Install/Used=I, Amount=3200, Cost=4300}
		// }
        // Whereas the user-defined field expects something like this:
        // Amount is saved as 1 item with the amount listed.
        // 1. {Stock Item=STOCK ITEM A, Materials=Mat1, Quantity=10, Install/Used=I, Amount=1200, Cost=2300}
	   // Change 2
		// {Stock Item=STOCK ITEM A, Materials=Mat1, Quantity=11, Install/Used=I, Amount=3200, Cost=4300}
        // 2. {Stock Item=STOCK ITEM A, Materials=Mat1, Quantity=10, Install/Used=I, Amount=1200, Cost=2300}
        val fieldsToExplode = mutableSetOf<String>()

       val filteredNewValue = newValue

        // Fields expand in map iteration order, which decides the row order of the result.
        filteredNewValue.forEach { (key, attributeUiState) ->
            if (attributeUiState.fieldType == FieldType.CODED_VALUE &&
                attributeUiState.multiSelect == true &&
                attributeUiState.config?.isSingleChildAttributeValue != true
            ) {
                fieldsToExplode.add(key)
            }

            // Always explode stock item lists
            else if (attributeUiState.fieldType == FieldType.FieldTypeStockItemList) {
                fieldsToExplode.add(key)
            }
        }
        // Starts with one row; each pass multiplies the row count by the number of values in that
        // field, so 2 values and then 3 values give 6 rows, with the first field outermost.
        add(filteredNewValue)
        // iterate through all values of the fields stored in fieldsToExpand
        fieldsToExplode.forEach { currentColumnNameToExpand ->
            // A temporary list is required to hold all values as we iterate.
            val explodedEntries = mutableListOf<Map<String, AttributeUiState>>()

            // Iterate through all values in the input list
            this.forEach { childValues ->

                // Get the fields of the current multi-value field
                val attributeToExpandUiState = childValues[currentColumnNameToExpand]
                // A value that is not a Collection counts as nothing to expand, so that field is
                // blanked on the row below.
                val fieldToExpandValues = attributeToExpandUiState?.value as? Collection<*>

                // If there are no values to expand, add the current childValues to explodedEntries
                if (fieldToExpandValues == null || fieldToExpandValues.isEmpty()) {
                    // The row is kept with this field set to null so a field with no values does
                    // not drop the whole row from the cross product.
                    explodedEntries.add(childValues.mapValues {
                        if (it.key == currentColumnNameToExpand) {
                            it.value.copy(value = null)
                        } else {
                            it.value
                        }
                    })
                } else {

                    // Iterate through each value in fieldToExpandValues
                    fieldToExpandValues.forEach { fieldToExpandValue ->

                        if (attributeToExpandUiState?.fieldType == FieldType.FieldTypeStockItemList) {
                            val storeroomMaterials =
                                (fieldToExpandValue as? StoreroomMaterials)

                            if (storeroomMaterials?.isError == true || storeroomMaterials?.value == null) {
                                // A stock item entry in error or without a value produces no row;
                                // if every entry is skipped, the row disappears from the result.
                                return@forEach
                            }
                        }

                        // takes copy of the current list, then we update the current field to have a single value (not a collection)
                        val newAttrsMap = childValues.mapValues { attributesEntry ->

                            // Store reference to field being expanded
                            if (attributesEntry.key == currentColumnNameToExpand) {
                                // The exploded value is marked unsaved.
                                attributesEntry.value.copy(value = fieldToExpandValue, isSavedValue = false)
                            } else {

                                // Loop through all type view fields for spliting of the fieldToExpandValues amongst its siblings
                                // If a field has been configured as a child but is being used as a split configuration...
                                if (attributesEntry.value.config?.splitChildAttributeValueByAttribute == currentColumnNameToExpand) {
                                    // e.g. with scale, the splitChildAttributeValueByAttribute will be the label.
                                    // this will split the total number of asset actuals along the number of distinct values identified by the label.
                                    when (attributesEntry.value.fieldType) {
                                        // Only a stored Double is split, e.g. 90.0 over 3 values
                                        // gives 30.0 per row; any other stored type becomes null.
                                        FieldType.FieldTypeDouble -> {

                                            // For this particular field to expand, there is a sibling/other field that is configured to be split by this field
                                            // e.g. Labels > Scales, Asset Actuals > Scales > Scales.
                                            // The number of items in the selected Labels provides the denominator for every instance of Asset Actuals.
                                            val value =
                                                (attributesEntry.value.value as? Double)?.div(
                                                    fieldToExpandValues.size
                                                )
                                            attributesEntry.value.copy(value = value)
                                        }

                                        // Integer division truncates and yields a Long: 10 split
                                        // over 3 values gives 3 on each row.
                                        FieldType.FieldTypeInteger -> {
                                            val value = (attributesEntry.value.value as? Number)
                                                ?.let { it.toLong() / fieldToExpandValues.size }
                                            attributesEntry.value.copy(value = value)
                                        }

                                        else -> {
                                            // Non-numeric split targets keep their full value on
                                            // every row.
                                            warn(
                                                "Attribute ${attributesEntry.value.columnName} " +
                                                    "type ${attributesEntry.value.fieldType} " +
                                                    "not expected for config " +
                                                    "splitChildAttributeValueByAttribute " +
                                                    "(should be a numeric type)"
                                            )
                                            attributesEntry.value
                                        }
                                    }
                                } else {
                                    attributesEntry.value
                                }
                            }
                        }
                        explodedEntries.add(newAttrsMap)
                    }
                }
            }

            // Update the input list with the elements from explodedEntries
            clear()
            // Replacing the working list lets the next field expand every row produced so far.
            addAll(explodedEntries)
        }
    }

/**
 * Updates child attributes for a stock item list.
 *
 * This function iterates over the provided list of attribute states. For each map in the list,
 * it checks if it contains a "material_storeroom_stock" key. If found, it creates a new map of
 * attribute states with updated values based on the stock item list. If not found, it copies
 * the existing map as-is. The resulting maps are collected into a new list.
 *
 * @param mutableList The list of attribute states to be updated.
 * @return An updated list of attribute states.
 */
fun updateChildAttributesForStockItemList(
    mutableList: List<Map<String, AttributeUiState>>
): List<Map<String, AttributeUiState>> {
    return mutableList.fold(mutableListOf()) { acc, entry ->
        val valuesMap = mutableMapOf<String, AttributeUiState>()
        val stockItemList =
            entry["material_storeroom_stock"]?.value as? StoreroomMaterials

        // Only matches when the value is one StoreroomMaterials, which holds after explode but not
        // for an unexploded list.
        if (stockItemList != null) {
            // These !! calls need material_material, material_storeroom, material_storeroom_stock
            // and material_units all present in the row, or a NullPointerException is thrown.
            valuesMap["material_material"] =
                entry["material_material"]!!.copy(value = stockItemList.materialSid, isSavedValue = false)
            // Keeps the text before "-=-" and appends "-=--1", so "S1-=-5" becomes "S1-=--1"; a
            // null storeRoom gives "null-=--1".
            valuesMap["material_storeroom"] = entry["material_storeroom"]!!.copy(
                value = "${
                    stockItemList.storeRoom?.substringBefore("-=-")
                }-=--1"
            )
            // Wrapping the single item back into an ArrayList gives the edit path the shape it
            // reads, so a row created here can later go through
            // updateChildAttributesForStockItemListEdit.
            valuesMap["material_storeroom_stock"] =
                entry["material_storeroom_stock"]!!.copy(value = arrayListOf(stockItemList))
            valuesMap["material_units"] =
                entry["material_units"]!!.copy(value = stockItemList.value)

            // Every other attribute is copied unchanged into the new map.
            entry.filterKeys { it !in listOf("material_material", "material_storeroom", "material_storeroom_stock", "material_units") }
                .forEach { (key, value) ->
                    valuesMap[key] = value
                }
        } else {
            // Rows without a single StoreroomMaterials are copied as they are.
            valuesMap.putAll(entry)
        }

        acc.apply { add(valuesMap) }
    }
}

/**
 * Updates the child attributes for a stock item list during an edit operation.
 *
 * This function takes a map of attribute states, specifically looking for a key called
 * "material_storeroom_stock". If this key is present and the list associated with it
 * contains a `StoreroomMaterials` object, the function updates the values of several
 * attribute states based on the `StoreroomMaterials` object. If `StoreroomMaterials` is not found,
 * it returns the original map unchanged.
 *
 * @param newValue A map where the keys are strings representing attribute labels and
 * the values are `AttributeUiState` objects.
 * @return A new map with updated `AttributeUiState` values if `material_storeroom_stock`
 * contains a`StoreroomMaterials` object; otherwise, it returns the original map.
 */
fun updateChildAttributesForStockItemListEdit(
    newValue: Map<String, AttributeUiState>
): Map<String, AttributeUiState> {
    val stockItemList =
        newValue["material_storeroom_stock"]?.value as? ArrayList<*>
    return if (stockItemList != null) {
        // Only the first element is used; an empty list throws IndexOutOfBoundsException and a
        // first element that is not StoreroomMaterials throws ClassCastException.
        val storeroomMaterials = stockItemList[0] as StoreroomMaterials
        // mapValues only rewrites keys already present, so missing material keys stay missing
        // instead of being added.
        newValue.mapValues {
            when (it.key) {
                "material_units" -> it.value.copy(value = storeroomMaterials.value)
                "material_material" -> it.value.copy(value = storeroomMaterials.materialSid)
                "material_storeroom" -> it.value.copy(
                    value = "${
                        storeroomMaterials.storeRoom?.substringBefore("-=-")
                    }-=--1"
                )

                else -> it.value
            }
        }
    } else {
        newValue
    }
}
