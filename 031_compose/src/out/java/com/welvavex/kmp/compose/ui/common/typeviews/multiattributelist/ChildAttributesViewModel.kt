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
            entry.value.setDefaultValue(attribute)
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
