/*
 * Edits one storeroom-material child record and prepares it for saving. init fills stock-item
 * fields from the session's config database for the chosen storeroom and tags each material option
 * and selected choice with its stock on hand and splittability. It then sorts the fields and hands
 * them to the shared filters. updateField applies each edit, revalidates it, and for the stock,
 * task-cost and asset-cost fields recomputes whether several costs are allowed and the per-cost
 * quantity messages. processForSave either expands a new record into several rows and normalizes
 * each one, or normalizes an edited row in place. The editor map (_editorAttributes) and the top
 * warning flow are the shared state: init clears the warning and the info-message pass sets it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.attributeType.ChoiceWithInput
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomStock as StoreroomStockAttributeType
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.di.Computed
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelperInterface
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.applyAllFilters
import com.welvavex.kmp.compose.ui.content.domainitem.applyFilter
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import tables.cityworks.Material

class StoreroomAttributesViewModel(
    configCache: ConfigCacheInterface,
    scriptHelper: ScriptHelperInterface
) : ChildAttributesViewModel(configCache, scriptHelper) {

    // Resolved lazily from the session scope
    private val configDatabase: ConfigDatabase by Computed {
        getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>()
    }
    /**
     * Warning shown above the material list. Null means no warning.
     * updateInfoMessageForStoreroomStockList sets or clears it, and init clears it.
     */
    private val _materialInfoMessageOnTop = MutableStateFlow<String?>(null)
    val materialInfoMessageOnTopState: StateFlow<String?> = _materialInfoMessageOnTop.asStateFlow()

    /**
     * The order of steps matters. Defaults are applied only to new records. Stock-item fields are
     * filled before the domain-value pass, which reads its stock rows from the
     * material_storeroom_invisible entry. The result is sorted before the filters run.
     */
    override fun init(
        isCreateNewRecord: Boolean,
        parentDomainItemTypeId: String?,
        parentAttributeId: String?,
        parentAttributes: Map<String, AttributeUiState>,
        initialState: Map<String, AttributeUiState>
    ) {
        setParentDomainItemTypeId(parentDomainItemTypeId)
        setParentAttributeId(parentAttributeId)
        setParentAttributes(parentAttributes)
        setCreate(isCreateNewRecord)
        var updated: Map<String, AttributeUiState> = if (isCreateNewRecord) {
            initialState.updateDefaultValues()
        } else {
            initialState
        }
        updated = updated.filterFieldTypeStockItems()
        updated = updated.hideFieldsIfRelatedFieldIsNull(parentAttributes)
        // Only a null entry is dropped, which happens when material_storeroom_stock cannot be
        // copied. The pairs are sorted by sortOrder, and toMap keeps that insertion order, so the
        // editor sees the fields in sortOrder.
        updated = (loadUpdatedDomainValuesForStoreroomMaterialsField(updated)
            .filterValues { it != null } as Map<String, AttributeUiState>)
            .let { it.toList().sortedBy { (_, value) -> value.sortOrder }.toMap() }

        _editorAttributes.update {
            if (!isCreateNewRecord) {
                // When editing an existing record, the parent's default_crew attribute is left out
                // of the filters. New records see every parent attribute.
                val parentAttrWithOutDefaultCrew = parentAttributes.filter { it.key != "default_crew" }
                applyAllFilters(configCache, parentAttrWithOutDefaultCrew, updated, isCreateNewRecord)
            } else {
                applyAllFilters(configCache, parentAttributes, updated, isCreateNewRecord)
            }
        }
        clearMaterialInfoMessageOnTop()
    }

    /**
     * Replaces the value of every FieldTypeStockItems attribute with the stock rows of the
     * selected storeroom, and leaves other attributes unchanged. Example: material_storeroom
     * "A12-=-7" gives the storeroom "A12", and the rows come from findByStoreroom("A12"). The
     * query runs once for each stock-items attribute in the map.
     */
    private fun Map<String, AttributeUiState>.filterFieldTypeStockItems(): Map<String, AttributeUiState> {

        return this.mapValues { (_, attribute) ->
            if (attribute.fieldType == FieldType.FieldTypeStockItems) {
                // Storeroom values are stored as "<storeroom>-=-<suffix>"
                val storeroom = (this["material_storeroom"]?.value as? String)?.substringBefore("-=-")
                val storeroomStock = configDatabase.storeroomStockQueries
                    .findByStoreroom(storeroom)
                    .executeAsList()
                    .map {
                        StoreroomStockAttributeType(
                            materialSid = it.materialSid,
                            stockOnHand = it.stockOnHand,
                            storeRoom = it.storeroom
                        )
                    }

                attribute.copy(value = storeroomStock)
            } else {
                attribute
            }
        }
    }


    /**
     * Quantities may arrive as numbers, strings or null. Examples: 3 becomes 3.0, "2.5" becomes
     * 2.5, and both "abc" and null become 0.0.
     */
    private fun Any?.quantityAsDouble(): Double = when (this) {
        is Number -> this.toDouble()
        null -> 0.0
        else -> this.toString().toDoubleOrNull() ?: 0.0
    }

    /**
     * Returns true only when the stock field holds a non-empty list in which every input quantity
     * is above zero. A missing field, a non-list value or an empty list gives false. Example:
     * inputs [2, "0"] give false because "0" converts to 0.0.
     */
    fun shouldEnableReviewButtonForMaterialCost(): Boolean {
        val materialsCostAttribute = editorAttributes.value?.get("material_storeroom_stock") ?: return false

        val selectedMaterials = materialsCostAttribute.value as? List<ChoiceWithInput> ?: return false
        return selectedMaterials.isNotEmpty() && selectedMaterials.all { choiceWithInput ->
            val qtyValue = choiceWithInput.input.quantityAsDouble()
            qtyValue > 0.0
        }
    }

    protected fun setMaterialInfoMessageOnTop(message: String?) {
        _materialInfoMessageOnTop.value = message
    }

    fun clearMaterialInfoMessageOnTop() {
        _materialInfoMessageOnTop.value = null
    }

    /**
     * Normalizes exploded rows. A row whose stock value is a single ChoiceWithInput has its
     * material, storeroom, stock, units and cost fields rebuilt from that choice, and every other
     * key is copied unchanged. A row without a single choice is copied as it is. Each row assumes
     * all six material keys are present.
     */
    fun updateChildAttributesForStockItemList(mutableList: List<Map<String, AttributeUiState>>): List<Map<String, AttributeUiState>> {
        val newList: ArrayList<Map<String, AttributeUiState>> = ArrayList()
        mutableList.forEach { entry ->
            val valuesMap = mutableMapOf<String, AttributeUiState>()
            val storeroomMaterials = entry["material_storeroom_stock"]?.value as? ChoiceWithInput
            val materialCostAssetField = entry["material_cost_asset"]?.value as? String
            val materialCostTaskField = entry["material_cost_task"]?.value as? Collection<*>
            if (storeroomMaterials != null) {
                valuesMap["material_material"] = entry["material_material"]!!.copy(
                    value = storeroomMaterials.id,
                    allowMultipleCosts = false
                )
                // The storeroom suffix is replaced with "-1". Example: "A12-=-7" becomes
                // "A12-=--1".
                valuesMap["material_storeroom"] = entry["material_storeroom"]!!.copy(
                    value = (entry["material_storeroom"]?.value as? String)?.substringBefore("-=-") + "-=--1",
                )
                valuesMap["material_storeroom_stock"] = entry["material_storeroom_stock"]!!.copy(
                    value = arrayListOf(storeroomMaterials),
                )
                // A single asset string is wrapped back into a one-element list. Otherwise the
                // asset field is kept unchanged.
                valuesMap["material_cost_asset"] = if (materialCostAssetField != null) {
                    entry["material_cost_asset"]!!.copy(
                        value = arrayListOf(materialCostAssetField),
                    )
                } else {
                    entry["material_cost_asset"]!!
                }
                // isSplittable is null when SPLITTABLE is missing or is not a boolean. Only an
                // explicit false trims the task costs, so [t1, t2] becomes [t1], while a missing
                // flag keeps every cost.
                val isSplittable = (storeroomMaterials.valuesMap?.get("SPLITTABLE") as? JsonPrimitive)?.booleanOrNull
                // Non-splittable materials keep only the first task cost
                valuesMap["material_cost_task"] = if (isSplittable == false) {
                    if (materialCostTaskField.isNullOrEmpty()) {
                        entry["material_cost_task"]!!
                    } else {
                        entry["material_cost_task"]!!.copy(
                            value = arrayListOf(materialCostTaskField.first()),
                        )
                    }
                } else {
                    entry["material_cost_task"]!!
                }
                // Units come from the quantity the user typed on the chosen material.
                valuesMap["material_units"] = entry["material_units"]!!.copy(
                    value = storeroomMaterials.input
                )
                entry.filter { (key, _) -> key !in setOf("material_material", "material_storeroom", "material_storeroom_stock", "material_units", "material_cost_asset", "material_cost_task") }
                    .forEach { (key, value) ->
                        valuesMap[key] = value
                    }
            } else {
                valuesMap.putAll(entry)
            }
            newList.add(valuesMap)
        }
        return newList
    }

    /**
     * Edit path for a single existing row. Only the first element of the stock list is used, and
     * units, material id and storeroom suffix are derived from it just as in
     * updateChildAttributesForStockItemList. The cost fields are not touched. A map without a
     * stock list is returned unchanged.
     */
    fun updateChildAttributesForStockItemListEdit(
        newValue: Map<String, AttributeUiState>
    ): Map<String, AttributeUiState> {
        val storeroomMaterialsValue = newValue["material_storeroom_stock"]?.value as? List<*>
        val storeroomValue = newValue["material_storeroom"]?.value as? String

        if (storeroomMaterialsValue != null) {
            val storeroomMaterials = storeroomMaterialsValue[0] as ChoiceWithInput

            val refreshedMap = newValue.mapValues { (key, value) ->
                when (key) {
                    "material_units" -> value.copy(
                        value = storeroomMaterials.input
                    )

                    "material_material" -> value.copy(
                        value = storeroomMaterials.id,
                    )

                    "material_storeroom" -> value.copy(
                        value = storeroomValue?.substringBefore("-=-") + "-=--1",
                    )

                    else -> value
                }
            }
            return refreshedMap
        }
        return newValue
    }

    /**
     * Changes only the material_storeroom_stock entry. Each dropdown option gets a valuesJson with
     * STOCK and SPLITTABLE, and any selected choice with the same id gets the same map. Other
     * entries are returned as they are.
     */
    fun loadUpdatedDomainValuesForStoreroomMaterialsField(attributes: Map<String, AttributeUiState>): Map<String, AttributeUiState?> {
        return attributes.mapValues { (key, mapEntry) ->
            if (key == "material_storeroom_stock") {
                val parent = attributes["material_storeroom"]?.value?.toString()
                val materialDropDownOptions = attributes["material_storeroom_stock"]?.dropDownItems
                val choiceList = attributes["material_storeroom_stock"]?.value as? List<ChoiceWithInput>
                var updatedChoiceList = choiceList

                val updatedDropDownOptions = materialDropDownOptions?.map { dropDownOption ->
                    val materialSid = dropDownOption.value?.toString()
                    val storeRoom = parent?.substringBefore("-=-")

                    if (materialSid != null) {
                        // Stock is matched on both material sid and storeroom. Example: sid "42"
                        // in storeroom "A12" takes stockOnHand from the row with materialSid 42
                        // and storeRoom "A12". With no matching row, STOCK is 0.0.
                        val stockData = attributes["material_storeroom_invisible"]?.value as? List<StoreroomStockAttributeType>
                        val materialStock = stockData?.firstOrNull { stockDataItem ->
                            stockDataItem.materialSid == materialSid.toLong() && stockDataItem.storeRoom == storeRoom
                        }

                        val material: Material? = configCache.materialsByMaterialSidCache.get(materialSid)
                        val originalStockOnHand = materialStock?.stockOnHand ?: 0.0
                        val valuesMap = mutableMapOf<String, JsonElement>().apply {
                            put("STOCK", JsonPrimitive(originalStockOnHand))
                            // SPLITTABLE comes from the material cache. When the material is not
                            // cached it holds a JSON null.
                            put("SPLITTABLE", JsonPrimitive(material?.splittable))
                        }

                        val choiceWithInput = choiceList?.firstOrNull { it.id?.toString() == materialSid }
                        if (choiceWithInput != null) {
                            // Every selected choice whose id matches this option receives the same
                            // STOCK and SPLITTABLE values as the option itself.
                            updatedChoiceList = updatedChoiceList?.map {
                                if (it.id?.toString() == materialSid) {
                                    it.copy(valuesMap = valuesMap.toMap())
                                } else {
                                    it
                                }
                            }
                        }

                        dropDownOption.copy(valuesJson = ValuesJson(valuesMap = valuesMap))
                    } else {
                        dropDownOption
                    }
                }

                // The value is replaced only when some selected choice was annotated. Otherwise
                // only the dropdown items are refreshed and the stored value is kept.
                if (updatedChoiceList != choiceList) {
                    attributes["material_storeroom_stock"]?.copy(
                        value = updatedChoiceList,
                        dropDownItems = updatedDropDownOptions?.toPersistentList()
                    )
                } else {
                    attributes["material_storeroom_stock"]?.copy(
                        dropDownItems = updatedDropDownOptions?.toPersistentList()
                    )
                }
            } else {
                mapEntry
            }
        }
    }

    /**
     * Called after the stock field changes. A new value that is neither a list nor a
     * ChoiceWithInput returns before anything changes. Otherwise the stock entry is refreshed and
     * the multiple-cost flag is recomputed on the task and asset cost fields.
     */
    fun updateStoreroomStockInvisibleFromMaterialsList(updatedMap: MutableMap<String, AttributeUiState>, newValue: Any?) {

        val materialsList: List<ChoiceWithInput> = when (newValue) {
            is List<*> -> {
                newValue.filterIsInstance<ChoiceWithInput>()
            }
            is ChoiceWithInput -> listOf(newValue)
            else -> return
        }

        val updatedAttributes = loadUpdatedDomainValuesForStoreroomMaterialsField(updatedMap)

        updatedMap["material_storeroom_stock"] = updatedAttributes["material_storeroom_stock"]!!
        // A material counts as non-splittable when its SPLITTABLE entry reads "false" or, failing
        // that, when the cached material has splittable false. Multiple costs are disallowed only
        // when all selected materials are non-splittable. An empty list also disallows them,
        // because all() is true on an empty list.
        val hasAllNonSplittableMaterials = materialsList.all { choiceWithInput ->

            val isSplittableFromValuesMap = choiceWithInput.valuesMap?.get("SPLITTABLE")?.jsonPrimitive?.contentOrNull?.let {
                it == "false"
            } ?: false

            if (isSplittableFromValuesMap) {
                true
            } else {
                val material = configCache.materialsByMaterialSidCache.get(choiceWithInput.id?.toString() ?: "")
                material?.splittable == false
            }
        }

        val allowMultipleCosts = !hasAllNonSplittableMaterials
        updatedMap["material_cost_task"]?.let { taskAttr ->
            updatedMap["material_cost_task"] = taskAttr.copy(allowMultipleCosts = allowMultipleCosts)
        }
        updatedMap["material_cost_asset"]?.let { assetAttr ->
            updatedMap["material_cost_asset"] = assetAttr.copy(allowMultipleCosts = allowMultipleCosts)
        }
    }

    /**
     * Sets per-material info and header messages from the task cost count, then sets or clears the
     * top warning. It returns early when no material is selected, which leaves the top warning as
     * it was.
     */
    fun updateInfoMessageForStoreroomStockList(updatedMap: MutableMap<String, AttributeUiState>) {
        val stockValue = updatedMap["material_storeroom_stock"]?.value
        val taskValue = updatedMap["material_cost_task"]?.value
        val assetValue = updatedMap["material_cost_asset"]?.value as? List<*>

        val materialsList: List<ChoiceWithInput> = when (stockValue) {
            is ChoiceWithInput -> listOf(stockValue)
            is List<*> -> stockValue.filterIsInstance<ChoiceWithInput>()
            else -> emptyList()
        }
        // Counts task costs: a collection counts its size, null counts 0, and any other single
        // value counts 1.
        val taskCostsList = when (taskValue) {
            is Collection<*> -> taskValue.size
            null -> 0
            else -> 1
        }
        if (materialsList.isEmpty()) return
        var cntSplittable = 0
        val updatedStockList = materialsList.map {
            val totalUnits = (it.input as? Number)?.toDouble() ?: 0.0
            // Here a material is splittable unless SPLITTABLE reads "false" or the cached material
            // says false. A missing flag with no cached material counts as splittable.
            val isSplittable = if (it.valuesMap?.get("SPLITTABLE")?.jsonPrimitive?.contentOrNull != "false") {
                val material = configCache.materialsByMaterialSidCache.get(it.id?.toString() ?: "")
                material?.splittable != false
            } else {
                false
            }


            var infoMessage = if (!isSplittable) {
                text(SharedRes.strings.only_supports_single_cost_assignment)
            } else {
                null
            }
            if (isSplittable) cntSplittable++
            var headerMessage : String? = null
            // Example: 10 units over 2 task costs gives "QTY per assigned cost : 5.0" with a
            // header count of 2. A non-splittable material shows 10.0 with a header count of 1.
            // With no task costs, only the single-cost notice for non-splittable materials
            // remains.
            if (taskCostsList > 0) {
                // Splittable quantities are divided across the assigned task costs
                val assignedQty = if (isSplittable) totalUnits / taskCostsList else totalUnits
                infoMessage = "QTY per assigned cost : $assignedQty"
                val taskMessageCount = if (taskValue is Collection<*> && isSplittable) {
                    taskValue.size
                } else {
                    1
                }
                headerMessage = text(SharedRes.strings.assigned_cost_count, taskMessageCount)
            }

            it.copy(infoMessage = infoMessage, optionalHeaderMessage = headerMessage)
        }

        updatedMap["material_storeroom_stock"] = updatedMap["material_storeroom_stock"]!!.copy(value = updatedStockList)
        val isMultipleTaskCostSelected = taskCostsList > 1
        val isMultipleAssetSelected = assetValue != null && assetValue.size > 1
        val isMultipleCostSelected = isMultipleTaskCostSelected || isMultipleAssetSelected
        val isNonSplittableMaterialSelected = cntSplittable < materialsList.size
        // The warning appears when at least one selected material is non-splittable and either
        // more than one task cost or more than one asset is chosen. Otherwise it is cleared.
        if(isNonSplittableMaterialSelected && isMultipleCostSelected) {

            setMaterialInfoMessageOnTop(text(SharedRes.strings.material_warning))
        }else{
            setMaterialInfoMessageOnTop(null)
        }
    }

    /**
     * Order: the filter runs first, then constraints, then validation on the new value. The stock
     * field gets its cost-flag refresh before the messages are rebuilt, while task and asset
     * changes rebuild only the messages. Finally the status is marked, the state is published, and
     * the attribute-changed scripts run last.
     */
    override fun updateField(name: String, newValue: Any?) {
        val effectiveValue = newValue

        val updated = applyFilter(configCache, editorAttributesValue, effectiveValue, name)
        val currentAttribute = updated[name] ?: return

        val updatedMap = updated.toMutableMap()

        updatedMap.updateConstraints(currentAttribute.copy(value = effectiveValue))
        var updatedAttribute = updatedMap[name]?.copy(value = effectiveValue) ?: return
        val validationResult = updatedMap.isAttributeFieldValid(updatedAttribute)
        val errorMessage = if (validationResult is ValidationResult.Invalid) {
            validationResult.errorMessage
        } else {
            null
        }

        // The map entry is re-read because updateConstraints may have replaced it. The new value
        // and any validation error are put on that latest copy.
        updatedAttribute = (updatedMap[name] ?: currentAttribute).copy(value = effectiveValue, message = errorMessage)
        updatedMap[name] = updatedAttribute

        if (name == "material_storeroom_stock") {
            updateStoreroomStockInvisibleFromMaterialsList(updatedMap, effectiveValue)
            updateInfoMessageForStoreroomStockList(updatedMap)
        }

        if (name == "material_cost_task" || name == "material_cost_asset") {
            updateInfoMessageForStoreroomStockList(updatedMap)
        }

        _editorAttributes.update {

            updatedMap.apply {
                // A row whose status is ADDED keeps it, so a new row stays new. Any other existing
                // status becomes EDITED.
                this["_status"]?.let { status ->
                    this["_status"] = if (status.value == "ADDED") status else status.copy(value = "EDITED")
                }
            }.toMap()
        }
        runOnAttributeChangedScripts(name)
    }

    /**
     * Rebuilds from editorAttributesValue rather than from the lambda's argument. It refills stock
     * rows and re-annotates the material choices before the filters run against the given parent
     * attributes.
     */
    override fun applyFilterBeforePageTransistion(
        parentAttributes: Map<String, AttributeUiState>,
        isCreateNewRecord: Boolean
    ) {
        _editorAttributes.update { _currentState ->
            val updatedAttributes = loadUpdatedDomainValuesForStoreroomMaterialsField(editorAttributesValue.filterFieldTypeStockItems())
                .filterValues { it != null } as Map<String, AttributeUiState>
            val filteredAttributes = applyAllFilters(
                configCache,
                parentAttributes,
                updatedAttributes,
                isCreateNewRecord
            )
            filteredAttributes
        }
    }

    /**
     * An index of -1 means a new record. It is either expanded into several normalized rows or
     * appended as one map. Any other index replaces that row with its normalized edit.
     */
    override fun processForSave(
        childItemIndex: Int,
        explodeOnCreate: Boolean,
        childAttributeList: MutableList<Map<String, AttributeUiState>>,
        newValue: Map<String, AttributeUiState>
    ) {
        if (childItemIndex == -1) {
            if (explodeOnCreate) {
                val _newList = explode(newValue)
                val updatedList = updateChildAttributesForStockItemList(_newList)
                childAttributeList.addAll(updatedList)
            } else {
                childAttributeList.add(newValue)
            }
        } else {
            val updatedValue = updateChildAttributesForStockItemListEdit(newValue)
            childAttributeList[childItemIndex] = updatedValue
        }
    }

    /**
     * Picks the fields to expand, orders them, and expands one field at a time. In each pass every
     * map so far is handed with that field's values to expandFieldsForMultiAttributeList, which
     * collects into tmpList. tmpList then becomes the input to the next pass.
     */
    fun explode(newValue: Map<String, AttributeUiState>): MutableList<Map<String, AttributeUiState>> {
        var mutableList: MutableList<Map<String, AttributeUiState>> = mutableListOf()

        val fieldsToExplodeSet = mutableSetOf<String>()

        newValue.forEach { (key, attributeUiState) ->
            when {
                // A coded value is expanded when it is multi-select or is the asset column, unless
                // its config marks it isSingleChildAttributeValue. Every choice-with-input field
                // is expanded.
                attributeUiState.fieldType == FieldType.CODED_VALUE && (attributeUiState.multiSelect || attributeUiState.columnName == "material_cost_asset") -> {
                    if (attributeUiState.config?.isSingleChildAttributeValue != true)
                        fieldsToExplodeSet.add(key)
                }

                attributeUiState.fieldType == FieldType.FieldTypeChoiceWithInput -> fieldsToExplodeSet.add(key)
                else -> {}
            }
        }
        // Stock is expanded first, then asset, then the remaining fields by name
        val comparator: Comparator<String> = compareBy {
            when (it) {
                "material_storeroom_stock" -> 0
                "material_cost_asset" -> 1
                else -> 2
            }
        }

        // Ties in rank are broken by name. Example: {material_cost_task, material_cost_asset,
        // material_storeroom_stock} becomes stock, asset, task.
        val fieldsToExplode = fieldsToExplodeSet.toList().sortedWith(comparator.thenBy { it })

        mutableList.add(newValue)

        for (currentColumnNameToExpand in fieldsToExplode) {
            val tmpList = mutableListOf<Map<String, AttributeUiState>>()
            for (childValues in mutableList) {
                val attributeToExpandUiState = childValues[currentColumnNameToExpand]

                var fieldToExpandValues: Collection<*>? = attributeToExpandUiState?.value as? Collection<*>
                // For the asset field, the first stock choice decides how many assets are kept.
                // Unless SPLITTABLE is literally true, only the first asset is kept. Example: [a1,
                // a2] becomes [a1]. A null asset value becomes a list holding one null.
                if (currentColumnNameToExpand == "material_cost_asset") {
                    val materialsCostAttribute =  childValues["material_storeroom_stock"]?.value
                    val selectedMaterial: ChoiceWithInput? = when (materialsCostAttribute) {
                        is ChoiceWithInput -> materialsCostAttribute
                        is List<*> -> materialsCostAttribute.filterIsInstance<ChoiceWithInput>().firstOrNull()
                        else -> null
                    }
                    val isSplittable = (selectedMaterial?.valuesMap?.get("SPLITTABLE") as? JsonPrimitive)?.booleanOrNull ?: false
                    if(!isSplittable){
                        fieldToExpandValues = listOf(fieldToExpandValues?.firstOrNull())
                    }
                }
                expandFieldsForMultiAttributeList(tmpList, fieldToExpandValues, childValues, currentColumnNameToExpand)
            }
            mutableList = tmpList
        }
        return mutableList
    }
}
