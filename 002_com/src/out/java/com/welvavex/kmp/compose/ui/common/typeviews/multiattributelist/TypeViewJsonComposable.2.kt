package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.warn

private fun processForSave(
    childAttributeIndex: Int,
    explodeNewValue: Boolean,
    childItemAttributeValuesList: MutableList<Map<String, AttributeUiState>>,
    newValue: Map<String, AttributeUiState>,
) {
    // An index of -1 marks a new item, which is appended, possibly as several exploded rows. Any
    // other index replaces that row as given, without exploding.
    if (childAttributeIndex == -1) {
        if (explodeNewValue) {
            val explodedAttributes =
                updateChildAttributesForStockItemList(explode(newValue))
            childItemAttributeValuesList.addAll(explodedAttributes)
        } else {
            childItemAttributeValuesList.add(newValue)
        }
    } else {
        childItemAttributeValuesList[childAttributeIndex] = newValue
    }
}

private fun markItemAsDeleted(
    localAttributeValuesList: List<Map<String, AttributeUiState>>,
    childAttributeIndex: Int,
): List<Map<String, AttributeUiState>> {
    val valuesList = localAttributeValuesList.toMutableList()
    val currentValue = valuesList[childAttributeIndex].toMutableMap()
    valuesList.removeAt(childAttributeIndex)
    // The item is put back, soft deleted, only when it has a status attribute
    currentValue.keys.find { it == "_status" }?.let { key ->
        currentValue[key]?.copy(
            value = "DELETED"
        )?.let {
            currentValue[key] = it
            // Reinserting at the same index keeps the list order for the soft-deleted item.
            // Without a status attribute the row stays removed.
            valuesList.add(childAttributeIndex, currentValue)
        }
    }
    return valuesList
}

fun explode(newValue: Map<String, AttributeUiState>): List<Map<String, AttributeUiState>> {
    var tmpAttributeValuesListOfMap: MutableList<Map<String, AttributeUiState>> =
        mutableListOf()
    val attributesToExpand = mutableSetOf<String>()

    // Values exempted from persisting are dropped before expanding, so they never reach the saved
    // rows.
    val listWithoutCalculatedValues = newValue.filter { it.value.config?.isValueExemptedFromPersisting != true}
    listWithoutCalculatedValues.map {
        with(it.value) {
            // Multi-select coded values expand unless configured as a single child value. Stock
            // item lists always expand.
            if ((fieldType == FieldType.CODED_VALUE && multiSelect && !(config?.isSingleChildAttributeValue
                    ?: false)) || fieldType == FieldType.FieldTypeStockItemList){
                it.key
            }
            else null

        }?.let {
            attributesToExpand.add(it)
        }
    }
    // Expansion starts from this one row and multiplies it per expanded attribute, so multi-select
    // attributes holding 2 and 3 values produce 6 rows.
    tmpAttributeValuesListOfMap.add(listWithoutCalculatedValues)
    attributesToExpand.forEach { currentColumnNameToExpand ->
        val currentColumnNameToExpandTempList: MutableList<Map<String, AttributeUiState>> =
            mutableListOf()

        tmpAttributeValuesListOfMap.forEach { currentAttributeValuesListOfMapMember ->
            currentColumnNameToExpandTempList.addAll(
                // if there are no values to expand the entry is kept once, with its value set to null;
                // otherwise it is replaced with one entry per value to expand
                currentAttributeValuesListOfMapMember[currentColumnNameToExpand]?.value.let { valuesToExpand ->
                    val currentAttributeToExpandList = mutableListOf<Map<String, AttributeUiState>>()


                    // if the values to expand are not a collection or are an empty one, force the value to null
                    if (((valuesToExpand as? Collection<*>)?.isEmpty() != false)) {
                        val updated = currentAttributeValuesListOfMapMember.map {
                            it.key to if (it.key == currentColumnNameToExpand) it.value.copy(value = null) else it.value
                        }
                            .toMap()

                        currentAttributeToExpandList.add(updated)

                    } else {
                        (valuesToExpand as? Collection<*>)?.forEach { currentAttributeValue ->
                            /** stock items may have null value on material not selected */
                            if ((currentAttributeValuesListOfMapMember[currentColumnNameToExpand]?.fieldType == FieldType.FieldTypeStockItemList && ((currentAttributeValue as? StoreroomMaterials)?.let { it.isError || it.value == null } != false))) return@forEach

                            // attributes split by the expanded attribute get an even share of their value
                            val updated = currentAttributeValuesListOfMapMember.entries.map {
                                val value = if (it.key == currentColumnNameToExpand)
                                    it.value.copy(
                                        value = currentAttributeValue,
                                        isError = false,
                                    )
                                else if (it.value.config?.splitChildAttributeValueByAttribute == currentColumnNameToExpand)
                                    when (it.value.fieldType) {
                                        // Integer division truncates: 10 split across 3 values
                                        // gives 3 per row, and the remaining 1 is lost.
                                        FieldType.FieldTypeInteger -> it.value.copy(
                                            value = (it.value.value as? Number)?.let { number -> number.toLong() / (valuesToExpand as Collection<*>).size }
                                        )
                                        // 10.0 split across 4 values gives 2.5 per row.
                                        FieldType.FieldTypeDouble -> it.value.copy(
                                            value = (it.value.value as? Double)?.let { number -> number / (valuesToExpand as Collection<*>).size }
                                        )
                                        else -> it.value.also { state -> warn("Attribute ${state.columnName} type ${state.fieldType} not expected for config splitChildAttributeValueByAttribute (should be a numeric type)") }
                                    }
                                else it.value
                                it.key to value
                            }.toMap()

                            currentAttributeToExpandList.add(updated)
                        }
                    }
                    currentAttributeToExpandList
                }
            )
        }

        // Each pass feeds its rows into the next attribute's expansion.
        tmpAttributeValuesListOfMap =
            currentColumnNameToExpandTempList
    }

    return tmpAttributeValuesListOfMap
}

/**
 * Copies the selected storeroom material of each entry into its material, storeroom and units attributes
 */
fun updateChildAttributesForStockItemList(mutableList: List<Map<String, AttributeUiState>>): List<Map<String, AttributeUiState>> =
    mutableListOf<Map<String, AttributeUiState>>().apply {
        mutableList.forEach { mapOfAttributesModel ->
            mutableMapOf<String, AttributeUiState>().apply {
                /** some stock values may not get any material selected since it can be null value*/
                when (val item =
                    (mapOfAttributesModel["material_storeroom_stock"]?.value as? StoreroomMaterials)) {
                    // Rows without a selected material are copied unchanged.
                    null -> putAll(mapOfAttributesModel)
                    else -> {
                        // When a material is selected, the material, storeroom and units
                        // attributes must all be present, or the !! throws.
                        mapOfAttributesModel["material_material"]!!.copy(
                            value = item.materialSid,
                            isError = false,
                        ).let {
                            put("material_material", it)
                        }
                        // substringBefore keeps the whole string when "-=-" is absent.
                        mapOfAttributesModel["material_storeroom"]!!.copy(
                            value = item.storeRoom?.substringBefore(
                                "-=-"
                            )
                        ).let {
                            put("material_storeroom", it)
                        }
                        mapOfAttributesModel["material_units"]!!.copy(
                            value = item.value
                        ).let {
                            put("material_units", it)
                        }

                        mapOfAttributesModel.forEach {
                            // The three attributes set above are skipped so their original values
                            // do not overwrite the updated ones.
                            if (it.key in arrayOf("material_material", "material_storeroom", "material_units")) return@forEach
                            put(it.key, it.value)
                        }
                    }
                }
            }.also(::add)
        }
    }
