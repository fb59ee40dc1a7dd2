/*
 * Backs a commitment field whose value is a chosen commitment plus a list of cost line items. init
 * reads the field's value, loads the commitments from the config database, builds the display rows
 * and the total, and then loads the line items that can be created under the selected commitment.
 * The editor works on one line item at a time, as a map from column name to attribute state kept
 * in editorAttributes. updateField keeps derived fields such as the amount in step, and
 * loadAttributes fills the editor for a new or an existing item. saveLineItem validates the item
 * and builds the field's new value, which stays pending in savedValue until onValueChanged reports
 * it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.Sequence
import unnamed.toString
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.randomUUID
import com.welvavex.data.repository.CommitmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.setDefaultValue
import com.welvavex.data.repository.domainitem.toDomainValueData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiStateDropDownOption
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.applyAllFilters
import com.welvavex.kmp.compose.ui.content.domainitem.applyFilter
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.roundToDecimals
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.forms.DomainValue

class CommitmentViewModel(
    private val configCache: ConfigCacheInterface,
    private val commitmentRepository: CommitmentRepositoryInterface,
    private val analytics: AnalyticsInterface
) : ViewModel(), DbClient {
    /**
     * Stays null until an editor template or line item is loaded, so observers can tell "not
     * loaded" apart from an empty map.
     */
    private val _editorAttributes = MutableStateFlow<Map<String, AttributeUiState>?>(null)
    /**
     * Reads the current editor map and gives an empty map while nothing is loaded, so callers can
     * index it without null checks.
     */
    fun getEditorAttributesValue(): Map<String, AttributeUiState> = editorAttributes.value ?: emptyMap()

    // resolved from the session scope
    private val configDatabase: ConfigDatabase by Computed {
        getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>()
    }

    private val uiState = MutableStateFlow(CommitmentViewState())
    val state: StateFlow<CommitmentViewState> = uiState.asStateFlow()
    val editorAttributes: StateFlow<Map<String, AttributeUiState>?> = _editorAttributes.asStateFlow()

    /**
     * Order matters here. The selected commitment is stored before the display rows are built,
     * because createLineItemDisplayItems reads the commitment's unitCostOptions to decide whether
     * rows show a price breakdown. The rows exist before loadDomainItemsToCreate runs, so that
     * call can attach the dropdown options to them.
     */
    fun init(
        attributeDefinition: AttributeUiState
    ) {
        viewModelScope.launch {
            val commitments = loadCommitments(attributeDefinition.columnName)
            val commitmentFieldDynValue = attributeDefinition.value as? DynamicCommitmentValue
            uiState.update {
                it.copy(
                    attributeUiState = attributeDefinition,
                    commitments = commitments,
                    selectedCommitment = commitments.firstOrNull { commitment -> commitment.id == commitmentFieldDynValue?.selectedCommitment?.id }
                )
            }
            if (commitmentFieldDynValue != null) createLineItemDisplayItems(commitmentFieldDynValue)
            uiState.value.selectedCommitment?.id?.let { loadDomainItemsToCreate(it) }
        }
    }

    /**
     * The field's column name is used as the domain name, so the commitments are the domain values
     * listed under that name. The query runs on the IO dispatcher.
     */
    private suspend fun loadCommitments(commitmentFieldColumnName: String): List<DomainValue> {
        return withContext(Dispatchers.IO) {
            configDatabase.domainValueQueries.getDomainValuesByDomainName(commitmentFieldColumnName)
                .executeAsList()
        }
    }

    /**
     * Setting some fields also sets others through recursive calls, and those calls finish before
     * this field's own update is applied. For example, a quantity of "3" with a unit cost of 2.5
     * sets the amount to 7.5.
     */
    fun updateField(name: String, newValue: Any?) {
        if (name == "DynamicCommitmentQuantity") {
            // Quantity can arrive as text from input or as a Double from a stored value. Anything
            // that can't be read as a number counts as 0.0, which makes the amount 0.0.
            val newQty = ((newValue as? String)?.toDoubleOrNull() ?: (newValue as? Double) ?: 0.0)
            val unitPrice =
                getAttributeUiStateValue(getEditorAttributesValue()["DynamicCommitmentUnitCost"])?.toDoubleOrNull()
                    ?: 0.0
            val amt = newQty * unitPrice
            updateField("DynamicCommitmentAmount", amt)
        } else if (name == "DynamicCommitmentLineItem") {
            val domainValue = uiState.value.lineItemsToCreate?.firstOrNull { it.id == newValue }
            updateField(
                "DynamicCommitmentDescription",
                domainValue?.description
            )
            updateField(
                "DynamicCommitmentUnits",
                domainValue?.values_json?.let(ValuesJson::parse)?.valuesMap?.get("DynamicCommitmentUnits")?.jsonPrimitive?.contentOrNull
            )
            updateField(
                "DynamicCommitmentUnitCost",
                domainValue?.values_json?.let(ValuesJson::parse)?.valuesMap?.get("DynamicCommitmentUnitCost")?.jsonPrimitive?.doubleOrNull
            )
            // The quantity is re-applied with its current value so that the amount is recomputed
            // with the unit cost just copied in.
            getEditorAttributesValue()["DynamicCommitmentQuantity"]?.value?.let {
                updateField(
                    "DynamicCommitmentQuantity", it
                )
            }
        }
        // Filtering and validation run against the map as it stands after any recursive updates
        // above. The validation result becomes this field's error text, or null when the field is
        // valid.
        val updatedAttributesMap =
            applyFilter(configCache, getEditorAttributesValue(), newValue, name)
        val updatedAttribute = updatedAttributesMap[name]?.copy(value = newValue)
        val validationResult = isAttributeFieldValid(updatedAttributesMap, updatedAttribute)
        val errorString = (validationResult as? ValidationResult.Invalid)?.errorMessage

        _editorAttributes.update {
            buildMap {
                putAll(updatedAttributesMap)
                // The field is written back only if it is already in the map; an unknown name
                // leaves the map as filtered. The unit cost's config carries the current units
                // value, and a config is created if it has none.
                updatedAttributesMap[name]?.let { updatedAttribute ->
                    put(
                        name,
                        updatedAttribute.copy(
                            config = if (updatedAttribute.columnName == "DynamicCommitmentUnitCost") updatedAttribute.config?.copy(
                                units = updatedAttributesMap["DynamicCommitmentUnits"]?.value as? String
                            )
                                ?: AttributeDefinitionData.Config(units = updatedAttributesMap["DynamicCommitmentUnits"]?.value as? String)
                            else updatedAttribute.config,
                            errorText = errorString,
                            value = newValue
                        )
                    )
                }
                // Any change moves the status to EDITED unless the item is still ADDED. For
                // example, UNCHANGED becomes EDITED and ADDED stays ADDED.
                updatedAttributesMap["_status"]?.let { status ->
                    // an item that wasn't just added is marked as edited
                    put(
                        "_status",
                        if (status.value == "ADDED") status else status.copy(value = "EDITED")
                    )
                }
            }
        }
    }

    /**
     * The check applies only to fields configured as mustBeUnique, and it passes when there are no
     * display rows. A clash is another row with the same value in this column and a different
     * DynamicLineItemID from the one in the editor, so an item being edited never clashes with
     * itself.
     */
    fun validateUniquenessOfAttribute(attributeUiState: AttributeUiState): ValidationResult {
        val mustBeUnique = attributeUiState.config?.mustBeUnique
        val attributesMapList =
            uiState.value.currentLineItemsDisplayItems?.map { it.attributesMap }
                ?: return ValidationResult.Valid
        if (mustBeUnique == true) {
            val duplicates = attributesMapList.any { attributesMap ->
                attributesMap[attributeUiState.columnName]?.value == attributeUiState.value &&
                        attributesMap["DynamicLineItemID"]?.value != getEditorAttributesValue()["DynamicLineItemID"]?.value
            }
            if (duplicates) {
                return ValidationResult.Invalid(SharedRes.strings.commitment_field_must_be_unique.text())
            }
        }
        return ValidationResult.Valid
    }

    /**
     * Rounds the current editor attributes. Only Double fields whose config sets decimalsToDisplay
     * are rounded. In those fields a value that isn't a Double, including null, becomes 0.0 before
     * rounding.
     */
    fun roundDecimalFields(newValue: Map<String, AttributeUiState>): Map<String, AttributeUiState> =
        getEditorAttributesValue().mapValues { (_, value) ->
            val config = value.config
            if (value.fieldType == FieldType.FieldTypeDouble && config != null && config.decimalsToDisplay != null) {
                val roundedValue = (value.value as? Double ?: 0.0).roundToDecimals(
                    config.decimalsToDisplay!!
                )
                value.copy(value = roundedValue)
            } else {
                value
            }
        }

    /**
     * Defaults come from the sibling definitions under the parent of the first attribute's
     * definition, matched by column name. If no parent is found, each attribute gets a null
     * definition. The first attribute must carry a definition id, or the non-null assertion
     * throws. An empty map is returned unchanged.
     */
    private fun updateDefaultValues(attributesMap: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        info("Applying Default Values")
        if (attributesMap.isNotEmpty()) {
            val cache = configCache.getAttributeDefinitionDataByIdCache()
            val id = attributesMap.values.first().attributeDefinitionId!!
            val currentAttributeDef = cache.get(id)
            val parentAttributeDef =
                cache.get(currentAttributeDef?.parentId ?: "-1")
            val attributeDefAndChildren = parentAttributeDef?.children
            return attributesMap.mapValues { (_, value) ->
                val attributeDefinition =
                    attributeDefAndChildren?.associateBy { it.columnName }?.get(value.columnName)
                setDefaultValue(value, attributeDefinition)
            }
        }
        return attributesMap
    }

    /**
     * The commitment id is used as the domain name for the line items that can be created under
     * it. The field's newValueTemplate replaces the editor contents only when it is a map
     * containing the line item column. Otherwise the loaded list is kept, but the editor and the
     * dropdowns are left as they were.
     */
    private fun loadDomainItemsToCreate(commitmentId: String) {
        viewModelScope.launch {
            val lineItemsToCreate =
                configDatabase.domainValueQueries.getDomainValuesByDomainName(commitmentId)
                    .executeAsList()
            uiState.update { it.copy(lineItemsToCreate = lineItemsToCreate) }
            val attributesMapList =
                (uiState.value.attributeUiState?.newValueTemplate) as? Map<String, AttributeUiState>
                    ?: return@launch
            val attributeWithMapList =
                attributesMapList["DynamicCommitmentLineItem"] ?: return@launch
            val dropDownItems = mapDomainValuesToOptions(uiState.value.lineItemsToCreate)
                .toImmutableList()
            // The dropdown options are assigned on the attribute objects themselves. The template
            // and every existing display row are changed in place, with no new uiState emitted for
            // the rows.
            attributeWithMapList.dropDownItems =
                dropDownItems
            _editorAttributes.value = attributesMapList
            uiState.value.currentLineItemsDisplayItems?.forEach { lineItemDisplayItem ->
                lineItemDisplayItem.attributesMap["DynamicCommitmentLineItem"]?.dropDownItems =
                    dropDownItems
            }
        }
    }

    fun raiseEvent(event: CommitmentViewEvent) {
        when (event) {
            is CommitmentViewEvent.SelectCommitment -> {
                // An id that is not among the loaded commitments is ignored, which leaves the
                // selection and the line items to create as they were.
                val commitmentToSelect =
                    uiState.value.commitments?.firstOrNull { commitment -> commitment.id == event.commitmentId }
                        ?: return
                uiState.update {
                    it.copy(
                        selectedCommitment = commitmentToSelect
                    )
                }
                loadDomainItemsToCreate(commitmentToSelect.id)
            }

            is CommitmentViewEvent.SelectLineItemToCreate -> {
                // An unknown id clears the selection to null. loadAttributes then fills a new item
                // with null line item fields.
                val lineItemToCreate =
                    uiState.value.lineItemsToCreate?.firstOrNull { it.id == event.lineItemId }
                uiState.update { it.copy(selectedLineItemToCreate = lineItemToCreate) }
            }

            is CommitmentViewEvent.LoadCommitments -> {
                //no-op. Already Loading onInit.
            }

            is CommitmentViewEvent.LineItemMoreActionsClicked -> {
                // The row kept here is what saveLineItem looks up in the field's items to decide
                // which entry an edit replaces.
                uiState.update { it.copy(selectedLineItem = event.lineItemDisplayItem) }
            }
        }
    }

    /**
     * Builds the editor for one line item. A new record gets default values first, and the filters
     * are then applied against the parent attributes. Then the commitment's unitCostOptions decide
     * the layout. A lump sum hides quantity and unit cost. Any other option, including a missing
     * one, makes amount and unit cost optional and editable. Finally a new record is seeded with
     * an id, a line item and its costs.
     */
    fun loadAttributes(
        parentAttributes: Map<String, AttributeUiState>,
        initialState: Map<String, AttributeUiState>,
        isCreateNewRecord: Boolean,
        shouldIncreaseCount: Boolean = true,
    ) {
        val updatedAttributesMap = if (isCreateNewRecord) {
            updateDefaultValues(initialState)
        } else {
            initialState
        }.toMap()
        _editorAttributes.update {
            applyAllFilters(
                configCache,
                parentAttributes,
                updatedAttributesMap,
                isCreateNewRecord
            )
        }

        val unitCostOptionsString = uiState.value.selectedCommitment?.values_json
            ?.let(ValuesJson::parse)?.valuesMap?.get("unitCostOptions")?.jsonPrimitive?.contentOrNull ?: ""
        when (CommitmentUnitCostOption.fromString(unitCostOptionsString)) {
            CommitmentUnitCostOption.LUMP_SUM_AMOUNT -> {
                _editorAttributes.update {
                    it?.mapValues { (_, value) ->
                        when (value.columnName) {
                            "DynamicCommitmentQuantity",
                            "DynamicCommitmentUnitCost" -> value.copy(visible = false)

                            else -> value
                        }
                    }
                }
            }

            else -> {
                _editorAttributes.update {
                    it?.mapValues { (_, value) ->
                        when (value.columnName) {
                            "DynamicCommitmentAmount",
                            "DynamicCommitmentUnitCost" -> value.copy(
                                mandatory = false,
                                editable = true,
                                config = if (value.columnName == "DynamicCommitmentUnitCost")
                                    value.config?.copy(units = it["DynamicCommitmentUnits"]?.value as? String)
                                        ?: AttributeDefinitionData.Config(units = it["DynamicCommitmentUnits"]?.value as? String)
                                else
                                    value.config
                            )

                            else -> value
                        }
                    }
                }
            }
        }

        // Each new record gets a fresh DynamicLineItemID, and the line item fields are filled from
        // the selected line item to create. When saveLineItem reloads a new item with errors,
        // these fields are set again. Only the item number is kept, because shouldIncreaseCount is
        // false.
        if (isCreateNewRecord) {
            updateField("DynamicLineItemID", randomUUID())
            val lineItemToCreate = uiState.value.selectedLineItemToCreate
            updateField(
                "DynamicCommitmentUnits",
                lineItemToCreate?.values_json?.let(ValuesJson::parse)?.valuesMap?.get("DynamicCommitmentUnits")?.jsonPrimitive?.contentOrNull
            )
            updateField("DynamicCommitmentLineItem", lineItemToCreate?.id)
            if (shouldIncreaseCount) {
                updateField("DynamicCommitmentItemNumber", getNextItemNumber())
            }
            updateField("DynamicCommitmentDescription", lineItemToCreate?.description)
            updateField(
                "DynamicCommitmentUnitCost",
                lineItemToCreate?.values_json?.let(ValuesJson::parse)?.valuesMap?.get("DynamicCommitmentUnitCost")?.jsonPrimitive?.doubleOrNull
            )
        }
    }

    /**
     * Takes the highest numeric item number among the display rows and adds one, padded to three
     * digits. For example, "007" and "012" give "013", no rows gives "001", and 999 gives "1000",
     * since padStart never shortens. Numbers that aren't whole, such as a Double stored as "7.0",
     * are skipped.
     */
    private fun getNextItemNumber(): String {
        val attributesMapList =
            uiState.value.currentLineItemsDisplayItems?.map { it.attributesMap }
                ?: return "001"
        val highestNumber =
            attributesMapList.mapNotNull { attributesMap ->
                getAttributeUiStateValue(attributesMap["DynamicCommitmentItemNumber"])?.toIntOrNull()
            }.maxOrNull() ?: 0
        val nextNumber = (highestNumber + 1)
        return nextNumber.toString().padStart(3, '0')
    }

    /**
     * Each domain value becomes an option keyed by its id. A missing description shows as an empty
     * text, and a null list gives no options.
     */
    private fun mapDomainValuesToOptions(domainValues: List<DomainValue>?): List<AttributeUiStateDropDownOption> {
        return domainValues?.map { domainValue ->
            AttributeUiStateDropDownOption(
                value = domainValue.id,
                displayText = domainValue.description ?: "",
                additionalDisplayText = domainValue.values_json?.let(ValuesJson::parse)
            )
        } ?: listOf()
    }

    /**
     * Builds one display row per item and the total of all amounts. Both are left untouched when
     * the items aren't a list of attribute maps. A missing or unreadable amount counts as 0.0 in
     * the total and in the row.
     */
    fun createLineItemDisplayItems(value: DynamicCommitmentValue) {
        val items =
            value.items as? List<Map<String, AttributeUiState>> ?: return
        val unitCostOptionsString =
            uiState.value.selectedCommitment?.values_json?.let(ValuesJson::parse)?.valuesMap?.get("unitCostOptions")
                ?.jsonPrimitive?.contentOrNull ?: ""
        val unitCostOption = CommitmentUnitCostOption.fromString(unitCostOptionsString)

        var totalNum = 0.0
        items.forEach {
            val amount =
                (it["DynamicCommitmentAmount"]?.let { amount -> getAttributeUiStateValue(amount) })?.toDoubleOrNull()
                    ?: 0.0
            totalNum += amount
        }
        val filteredItems = items.map {
            val itemNumber =
                getAttributeUiStateValue(it["DynamicCommitmentItemNumber"]) ?: ""
            val description =
                getAttributeUiStateValue(it["DynamicCommitmentDescription"]) ?: ""
            val quantityNum =
                getAttributeUiStateValue(it["DynamicCommitmentQuantity"])?.toDoubleOrNull() ?: 0.0
            val unitPriceNum =
                getAttributeUiStateValue(it["DynamicCommitmentUnitCost"])?.toDoubleOrNull() ?: 0.0
            val unit = getAttributeUiStateValue(it["DynamicCommitmentUnits"]) ?: ""
            // For a unit price of 2.5 and units "m", the text ends in "@ 2.5 / m". With empty
            // units the " / " part is left out.
            val priceDescription = "${quantityNum.toString(4, 4)} @ $unitPriceNum${
                if (
                    unit.isEmpty()
                ) "" else " / $unit"
            }"
            val lineItem = getAttributeUiStateValue(it["DynamicCommitmentLineItem"]) ?: Sequence.nextValStr

            LineItemDisplayItem(
                id = lineItem,
                title = itemNumber + " - " + description,
                description = if (unitCostOption == CommitmentUnitCostOption.LUMP_SUM_AMOUNT) "" else priceDescription,
                totalPrice = (it["DynamicCommitmentAmount"]?.let { getAttributeUiStateValue(it) })?.toDoubleOrNull()
                    ?.roundToDecimals() ?: 0.0,
                attributesMap = it
            )
        }
        uiState.update {
            it.copy(
                currentLineItemsDisplayItems = filteredItems,
                totalPrice = totalNum.roundToDecimals()
            )
        }
    }

    /**
     * Gives a field's value as text only when its type and value agree. A Double 3.0 gives "3.0"
     * and a String is returned as is. Other field types, a mismatched value or a null state give
     * null.
     */
    private fun getAttributeUiStateValue(attributeUiState: AttributeUiState?): String? {
        return when (attributeUiState?.fieldType) {
            FieldType.FieldTypeDouble -> (attributeUiState.value as? Double)?.toString()
            FieldType.FieldTypeString -> attributeUiState.value as? String
            else -> null
        }
    }

    /**
     * Records whether a line item was created or an existing one was edited. This follows the
     * caller's flag even when saveLineItem falls back to adding the item.
     */
    fun trackAnalytics(isNewLineItem: Boolean) {
        if (isNewLineItem) {
            analytics.trackEvent(
                ProductArea.ActivityDetails,
                ProductFeature.CostLineItem,
                SubFeature.CreateNew,
                emptyMap()
            )
        } else {
            analytics.trackEvent(
                ProductArea.ActivityDetails,
                ProductFeature.CostLineItem,
                SubFeature.EditExisting,
                emptyMap()
            )
        }
    }

    /** The value the last successful [saveLineItem] built, until it is reported. */
    private var savedValue: DynamicCommitmentValue? = null

    /**
     * Selects the commitment picked in the commitment field and reports the field's new value: the
     * commitment with no line items yet.
     */
    fun onCommitmentSelected(
        selectedCommitmentId: Any?,
        displayItem: TypeViewCostLineItemsListDisplayItem,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
    ) {
        // If the id isn't among the loaded commitments, the selection stays as it was and the
        // reported value carries that earlier commitment. The line items are emptied either way.
        selectedCommitmentId ?: return
        raiseEvent(CommitmentViewEvent.SelectCommitment(selectedCommitmentId.toString()))
        onValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                displayItem.attributeColumnName,
                DynamicCommitmentValue(
                    items = emptyList(),
                    selectedCommitment = uiState.value.selectedCommitment?.toDomainValueData()
                )
            )
        )
    }

    /** Selects a line item and loads its attributes into the editor. */
    fun showLineItemEditor(lineItem: LineItemDisplayItem, parentAttributes: Map<String, AttributeUiState>) {
        // The row is selected first, so a later saveLineItem can find which entry to replace.
        raiseEvent(CommitmentViewEvent.LineItemMoreActionsClicked(lineItem))
        loadAttributes(parentAttributes, lineItem.attributesMap, isCreateNewRecord = false)
    }

    /**
     * Checks the edited line item (field rules, then uniqueness). With an invalid field the editor
     * is reloaded with the error texts and the result is a failure. Otherwise the item is added
     * (new) or replaces the selected one, with decimals rounded, and the field's new value is the
     * result, to be reported with [onValueChanged].
     */
    fun saveLineItem(
        values: Map<String, AttributeUiState>,
        parentAttributes: Map<String, AttributeUiState>,
        isCreatingNew: Boolean,
        attributeValue: DynamicCommitmentValue,
        selectedCommitment: DomainValue?,
        onUiEvent: (AttributeEditorUiEvent) -> Unit
    ): Result<DynamicCommitmentValue> {
        var invalidFieldExists = false
        // Each field is checked against its own rules first, and for uniqueness only when those
        // pass. Invalid fields get their message as error text, or an empty text when the message
        // is null. Valid fields have any earlier error cleared.
        val validatedValues = values.mapValues { (_, child) ->
            val result = isAttributeFieldValid(values, child).let {
                if (it == ValidationResult.Valid) validateUniquenessOfAttribute(child) else it
            }
            if (result is ValidationResult.Invalid) {
                invalidFieldExists = true
                child.copy(errorText = result.errorMessage ?: "")
            } else {
                child.copy(errorText = null)
            }
        }
        if (invalidFieldExists) {
            loadAttributes(parentAttributes, validatedValues, isCreatingNew, shouldIncreaseCount = false)
            return Result.failure(IllegalArgumentException("A line item field is not valid"))
        }
        // Reached only when every field is valid.
        onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        @Suppress("UNCHECKED_CAST")
        val items = (attributeValue.items as? List<Map<String, AttributeUiState>>).orEmpty().toMutableList()
        // The selected row is found by comparing attribute maps by value. If no row is selected,
        // or the field's items no longer contain it, the index is -1 and the item is saved as new.
        val indexOfSelectedItem = uiState.value.selectedLineItem?.let { items.indexOf(it.attributesMap) } ?: -1
        processForSave(
            isCreateNewItem = isCreatingNew || indexOfSelectedItem < 0,
            childAttributeList = items,
            newValue = roundDecimalFields(values),
            indexOfSelectedItem = indexOfSelectedItem
        )
        trackAnalytics(isCreatingNew)
        // A commitment passed in replaces the stored one; with null, the value keeps its current
        // commitment.
        val newValue = attributeValue.copy(
            items = items,
            selectedCommitment = selectedCommitment?.toDomainValueData() ?: attributeValue.selectedCommitment
        )
        // Kept until onValueChanged reports it, so getValuesModelFromAttributeUiState gives this
        // value rather than the one the field still shows.
        savedValue = newValue
        return Result.success(newValue)
    }

    /** The field's value to report: the one the last save built, or the value it shows. */
    fun getValuesModelFromAttributeUiState(
        displayItem: TypeViewCostLineItemsListDisplayItem
    ): AttributeEditorUiEvent.ValueChangedEvent =
        AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, savedValue ?: displayItem.value)

    /** Reports the field's new value; it is then no longer pending. */
    fun onValueChanged(
        updatedEditorModel: AttributeEditorUiEvent.ValueChangedEvent,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
    ) {
        // The pending value is cleared before reporting, so a later read falls back to the field's
        // own value.
        savedValue = null
        onValueChanged(updatedEditorModel)
    }
}
