package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.PreferenceType
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.sync.cityworkssync.costs.script.DynamicLaborJobCodesScript
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptHelperInterface
import com.welvavex.kmp.compose.ui.content.domainitem.ScriptProviderInterface
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.applyAllFilters
import com.welvavex.kmp.compose.ui.content.domainitem.applyFilter
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import com.welvavex.kmp.util.info
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.content.domainitem.DateConstraintType
import com.welvavex.kmp.compose.ui.content.domainitem.DateRangeValidationHelper
import com.welvavex.kmp.util.warn
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

/**
 * View model for the fields of one child record under a parent attribute. It holds the editable
 * field map and runs attribute-changed scripts against it.
 */
open class ChildAttributesViewModel(
    protected val configCache: ConfigCacheInterface,
    private val scriptHelper: ScriptHelperInterface,
) : ViewModel(), DbClient {
    /**
     * Resolved lazily through Koin, so the first read happens in the allowNegativeStock
     * initializer below, during construction.
     */
    private val userPreferences: PrefUtilsInterface by inject(named(PreferenceType.USER))
    protected val _editorAttributes =
        MutableStateFlow<Map<String, AttributeUiState>?>(
            null,
        )
    val editorAttributes: StateFlow<Map<String, AttributeUiState>?> = _editorAttributes.asStateFlow()

    /**
     * These stay null until init runs. Before that, the script provider reports null type and
     * attribute ids.
     */
    protected var isCreate: Boolean? = null
    protected var parentDomainItemTypeId: String? = null
    protected var parentAttributeId: String? = null
    protected var parentAttributes: Map<String, AttributeUiState>? = null
    /**
     * Stays false until init reads the preference, so scripts run before init never get the
     * dynamic labor script.
     */
    private var isDynamicCostEnabled: Boolean = false

    // Script event handler instance
    private val scriptProvider =
        object : ScriptProviderInterface {
            override fun getDomainItemTypeId(): String? = parentDomainItemTypeId

            override fun getAttributeDefinitionId(): String? = parentAttributeId

            override fun getDomainItemData(): DomainItemData? = null // This view model doesn't have access to the parent's domainItemData

            override fun getDomainItemAttributes(): Map<String, AttributeUiState> = editorAttributesValue

            override fun getCustomFieldPages(): List<CustomFieldPage>? = null // This view model doesn't have access to custom pages

            override fun isCreate(): Boolean? = this@ChildAttributesViewModel.isCreate

            override fun getParentDomainItemId(): Long? = null // This view model doesn't have access to the parent's domainItemId
        }

    open fun init(
        isCreateNewRecord: Boolean,
        parentDomainItemTypeId: String?,
        parentAttributeId: String?,
        parentAttributes: Map<String, AttributeUiState>,
        initialState: Map<String, AttributeUiState>,
    ) {
        // Fetch user preference
        isDynamicCostEnabled =
            userPreferences.getBooleanPref(
                "pk_dynamic_cost_code_enabled",
                false,
            )

        this.parentDomainItemTypeId = parentDomainItemTypeId
        this.parentAttributeId = parentAttributeId
        this.parentAttributes = parentAttributes
        isCreate = isCreateNewRecord
        // Defaults are applied only when a new record is created, so existing values are never
        // overwritten on edit.
        val updatedInitialState =
            if (isCreateNewRecord) {
                updateDefaultValues(initialState)
            } else {
                initialState
            }

        _editorAttributes.update {
            // When editing, the parent's default_crew is left out of filtering so it can't push a
            // crew onto an existing child.
            if (!isCreateNewRecord) {
                // Setting default crew is only at the parent tab level
                applyAllFilters(
                    configCache,
                    parentAttributes.filterKeys { it != "default_crew" },
                    updatedInitialState,
                    isCreate = isCreateNewRecord,
                )
            } else {
                applyAllFilters(
                    configCache,
                    parentAttributes,
                    updatedInitialState,
                    isCreate = isCreateNewRecord,
                )
            }
        }
    }

    // Refreshing the current tab on changing fields on the parent tab ui
    fun hideFieldsIfRelatedFieldIsNull(
        attributes: Map<String, AttributeUiState>,
        parentAttributes: Map<String, AttributeUiState>,
    ): Map<String, AttributeUiState> =
        attributes.mapValues { entry ->
            val childAttributeUiState = entry.value
            // Only coded-value fields tied to a parent column can be hidden. This only sets
            // isVisible to false and never sets it back to true.
            if (childAttributeUiState.fieldType == FieldType.CODED_VALUE) {
                val config = childAttributeUiState.config
                if (config?.relatedDomainItemAttributeColumnName != null) {
                    val relatedField =
                        parentAttributes[
                            childAttributeUiState.config!!.relatedDomainItemAttributeColumnName,
                        ]
                    // A domain-items field counts as filled when it has at least one related item.
                    // A collection counts as filled when it is non-empty. Any other non-null value
                    // counts, including an empty string.
                    val relatedFieldHasValue: Boolean =
                        if (relatedField?.fieldType == FieldType.FieldTypeDomainItems) {
                            (relatedField.relatedDomainItems?.size ?: 0) > 0
                        } else {
                            when (val v = relatedField?.value) {
                                is Collection<*> -> v.isNotEmpty()
                                else -> v != null
                            }
                        }

                    if (!relatedFieldHasValue) childAttributeUiState.copy(isVisible = false) else childAttributeUiState
                } else {
                    childAttributeUiState
                }
            } else {
                childAttributeUiState
            }
        }

    protected fun updateDefaultValues(attributesMap: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        info("Applying Default Values")
        // Returning early keeps first() below from throwing on an empty map.
        if (attributesMap.isEmpty()) return attributesMap

        val attributeDefinitionDataByIdCache = configCache.getAttributeDefinitionDataByIdCache()
        val attributeDefinitionData =
            attributeDefinitionDataByIdCache.get(attributesMap.values.first().attributeDefinitionId!!)
        val parentAttributeDefinition = attributeDefinitionDataByIdCache.get(attributeDefinitionData?.parentId ?: "-1")

        // Build lookup map only if children exist
        val children = parentAttributeDefinition?.children?.associateBy { it.columnName }

        return attributesMap.mapValues { entry ->
            val attribute = children?.get(entry.value.columnName)
            // The definition passed in is null when there is no parent or no child with that
            // column name.
            setDefaultValue(entry.value, attribute)
        }
    }

    open fun processForSave(
        childItemIndex: Int,
        explodeOnCreate: Boolean,
        childAttributeList: MutableList<Map<String, AttributeUiState>>,
        newValue: Map<String, AttributeUiState>,
    ) {
        // An index of -1 means a new child. With explodeOnCreate it may append several records,
        // otherwise one. Any other index replaces that entry and must be within bounds.
        if (childItemIndex == -1) {
            if (explodeOnCreate) {
                val newValues = explode(newValue)
                childAttributeList.addAll(newValues)
            } else {
                childAttributeList.add(newValue)
            }
        } else {
            childAttributeList[childItemIndex] = newValue
        }
    }

    /**
     * Returns true when at least one field is invalid, which is the reverse of what the name
     * suggests. Each field is checked against the incoming map, so cross-field rules see the new
     * values. The editor state is replaced with the result.
     */
    fun validateAndUpdateAttributes(newValue: Map<String, AttributeUiState>): Boolean {
        var invalidFieldExists = false
        val updatedAttributes =
            newValue.mapValues { entry ->
                val newChildAttributeUiState = entry.value
                val validationResult = isAttributeFieldValid(newValue, newChildAttributeUiState)
                val isFieldNotValid = validationResult is ValidationResult.Invalid
                if (isFieldNotValid) {
                    invalidFieldExists = true
                }
                newChildAttributeUiState.copy(
                    errorMessage = if (validationResult is ValidationResult.Invalid) validationResult.errorMessage else null,
                )
            }
        _editorAttributes.value = updatedAttributes
        return invalidFieldExists
    }

    open fun applyFilterBeforePageTransistion(
        parentAttributes: Map<String, AttributeUiState>,
        isCreateNewRecord: Boolean,
    ) {
        _editorAttributes.update {
            applyAllFilters(
                configCache,
                parentAttributes,
                editorAttributesValue,
                isCreate = isCreateNewRecord,
            )
        }
    }

    open fun updateField(
        name: String,
        newValue: Any?,
    ) {
        // Filtering runs first. If the field is not in the filtered map, nothing is updated and no
        // script runs.
        val updatedFields = applyFilter(configCache, editorAttributesValue, newValue, name)
        val attributeToUpdate = updatedFields[name] ?: return
        val updatedMap = updatedFields.toMutableMap()
        // Constraints use the new value and may rewrite entries in updatedMap, so the field is
        // read again below.
        updateConstraints(updatedMap, attributeToUpdate.copy(value = newValue))

        updatedMap[name]?.let { attr ->
            val valueUpdatedAttributeUiState = attr.copy(value = newValue)
            val validationResult = isAttributeFieldValid(updatedMap, valueUpdatedAttributeUiState)
            val updatedAttribute =
                (updatedMap[name] ?: attributeToUpdate)
                    .copy(
                        value = newValue,
                        errorMessage = (validationResult as? ValidationResult.Invalid)?.errorMessage,
                    )
            updatedMap[name] = updatedAttribute

            _editorAttributes.update {
                // Mark the record as edited unless it was newly added
                updatedMap["_status"]?.let { status ->
                    updatedMap["_status"] =
                        if (status.value == "ADDED") {
                            status
                        } else {
                            status.copy(value = "EDITED")
                        }
                }
                updatedMap.toMap()
            }

            // Run script OnAttributeChanged event if available
            runOnAttributeChangedScripts(name)
        }
    }

    fun onSave() {
    }

    fun runOnAttributeChangedScripts(columnName: String) {
        // Runs on the IO dispatcher. The callback writes through update, which applies each change
        // atomically to the current state.
        viewModelScope.launch(Dispatchers.IO) {
            // Check if Dynamic Costs feature is enabled
            val customScript =
                if (isDynamicCostEnabled &&
                    columnName == "labor_job_codes"
                ) {
                    // The dynamic labor script replaces the default only when the preference is on
                    // and the column is labor_job_codes.
                    DynamicLaborJobCodesScript.getScript()
                } else {
                    // Use the default script
                    null
                }

            scriptHelper.runOnAttributeChangedScript(
                columnName = columnName,
                customScript = customScript,
                scriptProvider = scriptProvider,
                coroutineScope = viewModelScope,
            ) { result ->
                // Callback with the script result
                result?.let { scriptResult ->
                    info("ChildAttributesViewModel: Script onChange result: $scriptResult")
                    // Update field mandatory state based on the script result.
                    val scriptAttributes = scriptResult.attributes
                    // Only the mandatory flag is taken from script results. Unknown field names
                    // and values that aren't JSON objects with a boolean mandatory are ignored.
                    if (!scriptAttributes.isNullOrEmpty()) {
                        _editorAttributes.update { currentAttributes ->
                            val updatedAttributes = currentAttributes?.toMutableMap() ?: LinkedHashMap()

                            scriptAttributes.forEach { (fieldName, attributeValidation) ->
                                val existingAttribute = updatedAttributes[fieldName]
                                if (existingAttribute != null) {
                                    val mandatoryValue =
                                        (attributeValidation.value as? JsonObject)
                                            ?.get("mandatory")
                                            ?.jsonPrimitive
                                            ?.booleanOrNull

                                    if (mandatoryValue != null) {
                                        updatedAttributes[fieldName] =
                                            existingAttribute.copy(
                                                mandatory = mandatoryValue,
                                            )
                                        info("Updated $fieldName mandatory to: $mandatoryValue")
                                    }
                                }
                            }

                            updatedAttributes
                        }
                    }
                }
            }
        }
    }

    fun initializeConstraints(attributes: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        val updatedMap = attributes.toMutableMap()
        // Constraints are applied one attribute at a time against the same map, so later
        // attributes see changes made by earlier ones.
        attributes.values.forEach { attr -> updateConstraints(updatedMap, attr) }

        return updatedMap.toMap()
    }

    /**
     * A null state reads as an empty map.
     */
    val editorAttributesValue: Map<String, AttributeUiState>
        get() = editorAttributes.value ?: emptyMap()

    /**
     * Read once at construction. Calling init again does not refresh it.
     */
    val allowNegativeStock =
        userPreferences
            .getBooleanPref(
                "pk_negative_stock_storeroom_enabled",
                false,
            )
}

/**
 * For a coded-value change, applies each of its date-range constraints to the named date column in
 * the map. Columns missing from the map are skipped.
 */
internal fun updateConstraints(
    attributes: MutableMap<String, AttributeUiState>,
    updatedAttribute: AttributeUiState
) {
    if (updatedAttribute.fieldType == FieldType.CODED_VALUE) {
        val dateConstraints = DateRangeValidationHelper.extractDateRangeConstraints(updatedAttribute)
        dateConstraints?.forEach { (_, constraintInfo) ->
            val targetDateColumnName = constraintInfo.columnName
            if (targetDateColumnName in attributes) {
                val targetDateField = attributes[targetDateColumnName]!!
                // Remember the untouched config so that constraints can be reverted later
                val targetConfig = (targetDateField.config ?: AttributeDefinitionData.Config())
                    .let { if (it.originalConfig == null) it.copy(originalConfig = it) else it }

                // Update the target date field's constraints based on constraint type
                val updatedConfig = when (constraintInfo.dateConstraintType) {
                    DateConstraintType.START_DATE -> {
                        targetConfig.copy(
                            minDate = if (constraintInfo.applyConstraint) {
                                constraintInfo.constraintValue
                            } else {
                                // Clearing a constraint restores the first-seen minDate.
                                // originalConfig is set only once and is never overwritten by
                                // later copies, so a second constraint cannot become the value
                                // that is reverted to.
                                targetConfig.originalConfig?.minDate
                            }
                        )
                    }

                    DateConstraintType.END_DATE -> {
                        targetConfig.copy(
                            maxDate = if (constraintInfo.applyConstraint) {
                                constraintInfo.constraintValue
                            } else {
                                // Same revert rule as minDate: the first-seen maxDate is restored.
                                targetConfig.originalConfig?.maxDate
                            }
                        )
                    }
                }

                // The caller sees the new config only through this mutated map entry.
                attributes[targetDateColumnName] = targetDateField.copy(config = updatedConfig)
            }
        }
    }
}

/**
 * Extract the values from fieldsToExplode and copy them into new maps
 * that will be returned (as a List) to get the full 'add' of the attributes (including explosion).
 *
 * The list that is returned by this method always has at least one element.
 *
 * When a multiselect occurs multiple 'add' will be saved in the storage (one add per new Map
 * which have an exploded attribute instead of a list of values).
 *
 * Preserves the order in which the attributes and the multiselect values are given.
 *
 * @param newValue the current attribute values
 * to explode if needed or to store in db according to the new list
 * @return the list of maps (each map can be saved in the db as a separate add)
 */

@Suppress("NestedBlockDepth")
internal fun explode(
    newValue: Map<String, AttributeUiState>
): List<Map<String, AttributeUiState>> {
    // The list which will contain the add (as a list of map) that will be added (with nested lists)
    var parentsPlusTheirChildrenValuesSplitByValue: MutableList<Map<String, AttributeUiState>> = mutableListOf()


    // Prepare the list of attributes for which there is an explosion to do:
    // Only multi select coded values and choice-with-input fields are processed here.
    val fieldsToExplode: MutableSet<String> = mutableSetOf()
    for ((key, value) in newValue) {
        when {
            // MultiSelect coded value, unless configured as a single child attribute value
            (value.fieldType == FieldType.CODED_VALUE && value.multiSelect && !(value.config?.isSingleChildAttributeValue ?: false)) -> fieldsToExplode.add(
                key
            )
            // Choice-with-input fields are exploded whether or not multiSelect is set.
            value.fieldType == FieldType.FieldTypeChoiceWithInput -> fieldsToExplode.add(key)
        }
    }

    // Prepare initial values for processing:
    // The first add contained in the list contains the values to add
    // (at least when no explosion occurs...)
    // for each fieldToExplode.
    // Create the first values list to explode (a list prepared to be ready to add to db)
    parentsPlusTheirChildrenValuesSplitByValue.add(
        newValue
    )

    // Expand every collected column over all the records built so far
    for (currentColumnNameToExpand in fieldsToExplode) {
        val tmpList: MutableList<Map<String, AttributeUiState>> = mutableListOf()

        for (childValues in parentsPlusTheirChildrenValuesSplitByValue) {
            // the children whose multiselect are values
            (childValues[currentColumnNameToExpand]?.value as? Collection<*>).let { fieldToExpandValues ->
                expandFieldsForMultiAttributeList(tmpList,
                    fieldToExpandValues,
                    childValues,
                    currentColumnNameToExpand)
            }
        }
        // Each column multiplies the record count. Fields with 2 and 3 values give 2 records, then
        // 2 × 3 = 6, one for each combination.
        parentsPlusTheirChildrenValuesSplitByValue = tmpList
    }
    // This is never empty: the seed record is added first, and every record yields at least one
    // entry per column.
    return parentsPlusTheirChildrenValuesSplitByValue
}

internal fun expandFieldsForMultiAttributeList(
    tmpList: MutableList<Map<String, AttributeUiState>>,
    fieldToExpandValues: Collection<*>?,
    childValues: Map<String, AttributeUiState>,
    currentColumnNameToExpand: String
) {
    // A null, non-collection or empty value still yields one record, with that field set to null,
    // so no record is dropped.
    if (fieldToExpandValues.isNullOrEmpty()) {
        // Nothing to expand: copy the values, with the expanded field set to null.
        tmpList.add(childValues.mapValues { (attributeColumnName, attributeValue) ->
            if (attributeColumnName == currentColumnNameToExpand) attributeValue.copy(
                value = null
            )
            else attributeValue // do not copy other attributes
        })
    } else {
        for (fieldToExpandValue in fieldToExpandValues) {
            tmpList.add(childValues.mapValues { (attributeColumnName, attributeValue) ->
                if (attributeColumnName == currentColumnNameToExpand) attributeValue.copy(
                    // Replace the initial array of values by a single value to add (which will be single value in a new add/record)
                    value = fieldToExpandValue,
                    isError = false
                )
                else {
                    // In case that multiAttribute value should be equally divided by splitChildAttributeByAttributeValue
                    // (for numeric types like integer or double)
                    if (attributeValue.config?.splitChildAttributeValueByAttribute == currentColumnNameToExpand) {
                        when (attributeValue.fieldType) {
                            // Long division truncates: 10 split over 3 values gives 3 per record,
                            // so the records sum to 9.
                            FieldType.FieldTypeInteger -> {
                                attributeValue.copy(
                                    // Replace the original number by the number divided by countOfRecordsToAdd (for splitChildAttributeByAttributeValue at least)
                                    value = (attributeValue.value as? Number)?.toLong()
                                        ?.div(fieldToExpandValues.size.toLong())
                                )
                            }

                            // 10.0 split over 4 values gives 2.5 per record. The divisor is the
                            // value count of the column being expanded, not the final record
                            // count.
                            FieldType.FieldTypeDouble -> {
                                attributeValue.copy(
                                    // Replace the original number by the number divided by countOfRecordsToAdd (for splitChildAttributeByAttributeValue at least)
                                    value = (attributeValue.value as? Double)?.div(fieldToExpandValues.size)
                                )
                            }

                            else -> {
                                // A non-numeric split target is kept unchanged rather than
                                // divided.
                                warn("Attribute ${attributeValue.columnName} type ${attributeValue.fieldType} not expected for config splitChildAttributeValueByAttribute (should be a numeric type)")
                                attributeValue
                            }
                        }
                    } else {
                        attributeValue // do not copy other attributes
                    }
                }
            })
        }
    }
}

/**
 * Sets the default value of the attribute in the given AttributeUiState
 */
internal fun setDefaultValue(attributeUiState: AttributeUiState, attribute: AttributeDefinitionData?): AttributeUiState {
    // A null attribute or an empty default leaves the state unchanged, except for _status, which
    // gets ADDED.
    val defaultValue = attribute?.defaultValueFiltered
    if (!defaultValue.isNullOrEmpty()) {
        // A plain string such as abc is encoded to "abc" so it decodes as a JSON string. An array
        // default not starting with [ is also wrapped as one JSON string, not as an array.
        val processedValue = when {
            (attribute!!.originalType == "FieldTypeString" && !defaultValue.startsWith("\"")) ||
                    (attribute.originalType == "FieldTypeStringArray" && !defaultValue.startsWith("[")) -> {
                // Encode plain values as a JSON string so they can be decoded as JSON
                json.encodeToString(String.serializer(), defaultValue)
            }

            else -> {
                // Any other default must already be valid JSON text, or decodeFromString throws.
                defaultValue
            }

        }
        return attributeUiState.copy(
            value = attribute.baseAbstractType.getValueWithNullCheck(
                attribute, json.decodeFromString<JsonElement>(processedValue), false
            )
        )
    } else if (attribute?.columnName == "_status") {
        // Status is ADDED by default
        return attributeUiState.copy(
            value = "ADDED"
        )
    }
    return attributeUiState
}
