/*
 * Holds the editable values of a set of child attributes shown inside a parent record's editor,
 * and exposes them as a StateFlow that stays null until init runs. init stores the parent context
 * and seeds the map from the caller's state. For new records it also fills in defaults. It then
 * replaces stock-item fields with storeroom stock rows read from the config database and runs the
 * shared filters against the parent's attributes. Each edit passes through updateField, which
 * refilters, revalidates and marks the row status, then starts the attribute-changed scripts on a
 * background coroutine; in this class their results can only change the mandatory flag of
 * attributes already in the map.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomStock
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.sync.cityworkssync.costs.script.DynamicLaborJobCodesScript
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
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

class ChildAttributesViewModel(
    private val configCache: ConfigCacheInterface,
    private val scriptHelper: ScriptHelperInterface
) : ViewModel(), DbClient {
    /**
     * Null means init has not run yet; getEditorAttributesValue reads it as an empty map.
     */
    private val _editorAttributes = MutableStateFlow<Map<String, AttributeUiState>?>(null)
    private var isCreate: Boolean? = null
    private var parentDomainItemTypeId: String? = null
    private var parentAttributeId: String? = null
    private var parentAttributes: Map<String, AttributeUiState>? = null
    /**
     * Read from user preferences on every init call; when true, changes to labor_job_codes pass
     * the built-in dynamic labor script to the script helper.
     */
    private var isDynamicCostEnabled = false

    val editorAttributes: StateFlow<Map<String, AttributeUiState>?> = _editorAttributes.asStateFlow()

    /**
     * Gives scripts a view of this child editor only: domain item data, custom field pages and
     * parent item id are always null, while type id, attribute id and create flag come from the
     * values init stored.
     */
    private val scriptProvider = object : ScriptProviderInterface {
        override fun getDomainItemTypeId(): String? = parentDomainItemTypeId

        override fun getAttributeDefinitionId(): String? = parentAttributeId

        override fun getDomainItemData(): DomainItemData? = null

        // Reads the live flow value on every call, so a script sees edits made after init.
        override fun getDomainItemAttributes(): Map<String, AttributeUiState> = getEditorAttributesValue()

        override fun getCustomFieldPages(): List<CustomFieldPage>? = null

        override fun isCreate(): Boolean? = isCreate

        override fun getParentDomainItemId(): Long? = null
    }

    private val configDatabase: ConfigDatabase by injectDB()
    fun getEditorAttributesValue(): Map<String, AttributeUiState> = editorAttributes.value ?: emptyMap()

    fun init(
        isCreateNewRecord: Boolean,
        parentDomainItemTypeId: String?,
        parentAttributeId: String?,
        parentAttributes: Map<String, AttributeUiState>,
        initialState: Map<String, AttributeUiState>
    ) {
        isDynamicCostEnabled = UserPrefUtils.getBooleanPref("pk_dynamic_cost_code_enabled", false)

        this.parentDomainItemTypeId = parentDomainItemTypeId
        this.parentAttributeId = parentAttributeId
        this.parentAttributes = parentAttributes
        isCreate = isCreateNewRecord

        // Only new records get default values; an existing record keeps the values it was loaded
        // with.
        val updatedAttributes = if (isCreateNewRecord) {
            updateDefaultValues(initialState)
        } else {
            initialState
        }
        val filteredAttributes = filterFieldTypeStockItems(updatedAttributes)

        _editorAttributes.update {
            if (!isCreateNewRecord) {
                // For an existing record the parent's "default_crew" entry is dropped before
                // filtering, so the filters see every other parent attribute; a new record passes
                // the full parent map.
                val filteredAttrs = parentAttributes.filter { it.key != "default_crew" }
                applyAllFilters(configCache, filteredAttrs, filteredAttributes, isCreateNewRecord)
            } else {
                applyAllFilters(configCache, parentAttributes, filteredAttributes, isCreateNewRecord)
            }
        }
    }

    /**
     * Checks each field against the whole incoming map, puts the failure message on invalid fields
     * and clears it on valid ones, then replaces the state wholesale. Returns true when at least
     * one field failed.
     */
    fun validateAndUpdateAttributes(newValue: Map<String, AttributeUiState>): Boolean {
        var invalidFieldExists = false

        val updatedEditorAttributes = newValue.mapValues { newChildAttributeUiState ->
            val validationResult = isAttributeFieldValid(newValue, newChildAttributeUiState.value)
            val isFieldNotValid = validationResult is ValidationResult.Invalid
            if (isFieldNotValid)
                invalidFieldExists = true
            newChildAttributeUiState.value.copy(
                errorMessage = if (isFieldNotValid) (validationResult as ValidationResult.Invalid).errorMessage else null
            )
        }

        _editorAttributes.value = updatedEditorAttributes
        return invalidFieldExists
    }

    /**
     * Runs as two updates in order: first stock-item values are reloaded from the database using
     * the current map, then the filters run on that reloaded map against the given parent
     * attributes.
     */
    fun applyFilterBeforePageTransistion(parentAttributes: Map<String, AttributeUiState>, isCreateNewRecord: Boolean) {
        _editorAttributes.update {
            val filterFieldTypeStockItemsFromCurrentEditorAttributes =
                filterFieldTypeStockItems(getEditorAttributesValue())
            filterFieldTypeStockItemsFromCurrentEditorAttributes
        }
        _editorAttributes.update {
            applyAllFilters(
                configCache,
                parentAttributes,
                getEditorAttributesValue(),
                isCreateNewRecord
            )
        }
    }

    fun onSave() {
    }

    fun updateField(name: String, newValue: Any?) {
        // Reset inside the lambda because update can retry it when another write races; scripts
        // run only if the attempt that was kept actually wrote a change.
        var applied = false
        _editorAttributes.update { current ->
            applied = false
            val previousAttrs = applyFilter(configCache, current ?: emptyMap(), newValue, name)
            // An unknown field name leaves the state unchanged and skips the scripts.
            val attr = previousAttrs[name] ?: return@update current
            val updatedAttrs = previousAttrs.toMutableMap()
            updateConstraints(updatedAttrs, attr.copy(value = newValue))
            // The new value is applied again because updateConstraints may have replaced the entry
            // in updatedAttrs.
            val currAttr = updatedAttrs[name]?.copy(value = newValue) ?: return@update current
            val errorMessage =
                (isAttributeFieldValid(
                    updatedAttrs,
                    currAttr
                ) as? ValidationResult.Invalid)?.errorMessage
            updatedAttrs[name] = (updatedAttrs[name] ?: attr).copy(
                value = newValue,
                errorMessage = errorMessage
            )
            // A row whose _status is "ADDED" stays "ADDED" after an edit, and any other status
            // becomes "EDITED"; a map without a _status key gets no status.
            val status = updatedAttrs["_status"]
            status?.let {
                updatedAttrs["_status"] = if (it.value == "ADDED") it else it.copy(value = "EDITED")
            }
            applied = true
            updatedAttrs.toMap()
        }
        if (applied) runOnAttributeChangedScripts(name)
    }

    fun runOnAttributeChangedScripts(columnName: String) {
        // Launched on the IO dispatcher, and the callback writes to the flow from whatever thread
        // the script helper uses, so each write goes through update.
        viewModelScope.launch(Dispatchers.IO) {
            // The custom script is passed only when the preference is on and the changed column is
            // labor_job_codes; in every other case null is passed.
            val customedScript = if (isDynamicCostEnabled && columnName == "labor_job_codes") DynamicLaborJobCodesScript.getScript() else null
            scriptHelper.runOnAttributeChangedScript(columnName, customedScript, scriptProvider, viewModelScope) { scriptResult ->
                scriptResult?.let {
                    info("ChildAttributesViewModel: Script onChange result: ${it}")
                    val scriptAttributes = it.attributes
                    if (!scriptAttributes.isNullOrEmpty()) {
                        _editorAttributes.update { currentAttributes ->
                            val updatedAttributes = currentAttributes?.toMutableMap() ?: mutableMapOf()
                            // Names the script returns that are not already in the map are
                            // ignored, so scripts cannot add attributes here.
                            scriptAttributes.forEach { (attrName, attr) ->
                                updatedAttributes[attrName]?.let { currentAttr ->
                                    val mandatory = (attr.value as? JsonObject)?.get("mandatory")?.jsonPrimitive?.booleanOrNull
                                    // The flag changes only when the script value is a JsonObject
                                    // whose "mandatory" entry is a boolean; anything else leaves
                                    // the attribute as it was.
                                    if (mandatory != null) {
                                        updatedAttributes[attrName] = currentAttr.copy(mandatory = mandatory)
                                        info("Updated $attrName mandatory to: $mandatory")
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

    /**
     * Finds the parent definition through the first attribute's attributeDefinitionId, which must
     * be non-null or !! throws. The parent's children are then keyed by column name, and each
     * attribute gets its default from the matching child definition, or from null when none
     * matches.
     */
    private fun updateDefaultValues(attributesMap: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        info("Applying Default Values")
        // Returning early on an empty map also keeps first() from throwing.
        if (attributesMap.isEmpty()) return attributesMap
        val attributeIdCache = configCache.attributeDefinitionDataByIdCache
        val parentAttributeOptions =
            attributeIdCache.get(attributesMap.values.first().attributeDefinitionId!!)?.parentId
                ?: "-1"
        val attrDefinitions = attributeIdCache.get(parentAttributeOptions)?.children?.associateBy { it.columnName }

        return attributesMap.mapValues { (_, attr) ->
            setDefaultValue(attr, attrDefinitions?.get(attr.columnName))
        }
    }

    /**
     * Every stock-item field's value is replaced by the full stock list of the storeroom named in
     * material_storeroom. That name is the text before "-=-", so "12-=-Main" gives "12", and a
     * value without the delimiter is used whole. A missing or non-string storeroom value passes
     * null to the query.
     */
    fun filterFieldTypeStockItems(attributesMap: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        return attributesMap.mapValues {
            if (it.value.fieldType == FieldType.FieldTypeStockItems) {
                val storeroom =
                    (attributesMap["material_storeroom"]?.value as? String)?.substringBefore("-=-")
                it.value.copy(
                    value = run {
                        // Runs one synchronous query per stock-item field on the caller's thread.
                        configDatabase.storeroomStockQueries.findByStoreroom(storeroom)
                            .executeAsList()
                            .map { StoreroomStock(it.materialSid, it.stockOnHand, it.storeroom) }
                    })
            } else
                it.value
        }
    }

}
