/*
 * Holds and edits the attribute map of one child row in a multi-attribute list editor. `init`
 * stores the parent context and applies defaults for new records. It then fills stock-item fields
 * from the storeroom stock table and runs the shared filters against the parent attributes. The
 * result sits in a state flow that the UI observes. Edits go through `updateField`, which
 * refilters, validates and marks the row status, then launches on-change scripts that read the
 * live map through `scriptProvider`. `init` should run first, because the scripts read the parent
 * ids and create flag it sets.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomStock
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.Computed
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
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class ChildAttributesViewModel(
    private val configCache: ConfigCacheInterface,
    private val scriptHelper: ScriptHelperInterface,
) : ViewModel(),
    DbClient {
    /**
     * Null until `init` or an update runs; `editorAttributesValue` turns null into an empty map,
     * so readers never handle null.
     */
    private val _editorAttributes = MutableStateFlow<Map<String, AttributeUiState>?>(null)
    val editorAttributes = _editorAttributes.asStateFlow()
    val editorAttributesValue: Map<String, AttributeUiState>
        get() = editorAttributes.value ?: emptyMap()

    /**
     * Resolved from the Koin scope with id SESSION_SCOPE, which must exist by the time
     * `filterFieldTypeStockItems` reads this.
     */
    private val configDatabase: ConfigDatabase by Computed {
        getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>()
    }

    /**
     * Stays null until `init`, so a script run earlier sees no create flag.
     */
    private var isCreate: Boolean? = null

    private var parentDomainItemTypeId: String? = null

    private var parentAttributeId: String? = null

    private var parentAttributes: Map<String, AttributeUiState>? = null

    /**
     * Gives scripts a view of this child row: attributes are the live editor map, and the type and
     * attribute ids come from the parent. Item data, custom pages and the parent item id are
     * always null here.
     */
    private val scriptProvider = object : ScriptProviderInterface {
        override fun getDomainItemAttributes(): Map<String, AttributeUiState> = editorAttributesValue

        override fun getDomainItemData(): DomainItemData? = null

        override fun getCustomFieldPages(): List<CustomFieldPage>? = null

        override fun isCreate(): Boolean? = this@ChildAttributesViewModel.isCreate

        override fun getDomainItemTypeId(): String? = parentDomainItemTypeId

        override fun getParentDomainItemId(): Long? = null

        override fun getAttributeDefinitionId(): String? = parentAttributeId
    }

    fun init(
        isCreateNewRecord: Boolean,
        parentDomainItemTypeId: String?,
        parentAttributeId: String?,
        parentAttributes: Map<String, AttributeUiState>,
        initialState: Map<String, AttributeUiState>,
    ) {
        this.parentDomainItemTypeId = parentDomainItemTypeId
        this.parentAttributeId = parentAttributeId
        this.parentAttributes = parentAttributes
        this.isCreate = isCreateNewRecord

        // Only new records get defaults; an existing record keeps its loaded values.
        val initState = if (isCreateNewRecord) {
            updateDefaultValues(initialState)
        } else {
            initialState
        }

        // Stock lists are filled before filtering so `applyAllFilters` sees them.
        val updatedState = filterFieldTypeStockItems(initState)

        // The lambda ignores the previous value, so the filtered map replaces the state whole.
        _editorAttributes.update {
            applyAllFilters(
                configCache,
                parentAttributes,
                updatedState,
                isCreateNewRecord,
            )
        }
    }

    /**
     * Returns true if any field is invalid. Each field is validated against the whole incoming
     * map, and its `errorText` is set or cleared. The state is replaced even when some field is
     * invalid.
     */
    fun validateAndUpdateAttributes(newValue: Map<String, AttributeUiState>): Boolean {
        var invalidFieldExists = false

        val updatedAttributes = newValue.mapValues { (_, newChildAttributeUiState) ->
            val validationResult = isAttributeFieldValid(
                newValue,
                newChildAttributeUiState,
            )

            val isFieldNotValid = validationResult is ValidationResult.Invalid
            if (isFieldNotValid) {
                invalidFieldExists = true
            }
            newChildAttributeUiState.copy(
                errorText = if (isFieldNotValid)
                    (validationResult as ValidationResult.Invalid).errorMessage else null,
            )
        }

        // Update the state with the new attributes and errors
        _editorAttributes.value = updatedAttributes

        return invalidFieldExists
    }

    /**
     *  This function is used to apply filters before the page transition.
     *
     */

    fun applyFilterBeforePageTransistion(
        parentAttributes: Map<String, AttributeUiState>,
        isCreateNewRecord: Boolean,
    ) {
        // The order matters: stock lists are refreshed first, and the second update reads that
        // refreshed map through `editorAttributesValue`.
        _editorAttributes.update {
            filterFieldTypeStockItems(editorAttributesValue)
        }
        _editorAttributes.update {
            applyAllFilters(
                configCache,
                parentAttributes,
                editorAttributesValue,
                isCreateNewRecord,
            )
        }
    }
    fun updateField(
        name: String,
        newValue: Any?,
    ) {
        // `applyFilter` runs on the current map with the new value, so dependent fields change
        // before the edited field itself holds `newValue`.
        val updated = applyFilter(
            configCache,
            editorAttributesValue,
            newValue,
            name,
        )

        // If `name` is not in the map, this is null and validation runs on null.
        val updatedAttributeUiState = updated[name]?.copy(value = newValue)
        val validationResult = isAttributeFieldValid(
            updated,
            updatedAttributeUiState,
        )

        val errorMessage = (validationResult as? ValidationResult.Invalid)?.errorMessage

        // An absent `name` adds no entry; only an existing entry receives the value and its error.
        _editorAttributes.update {
            val updatedMap = updated.toMutableMap()
            updatedMap[name]?.let {
                updatedMap[name] = it.copy(value = newValue, errorText = errorMessage)
            }
            // A newly added record keeps its status; otherwise it is marked as edited
            updatedMap["_status"]?.let {
                updatedMap["_status"] = if (it.value == "ADDED") {
                    it
                } else {
                    it.copy(value = "EDITED")
                }
            }
            updatedMap.toMap()
        }

        // Runs after the state update, so `scriptProvider` already returns the new value.
        runOnAttributeChangedScripts(columnName = name)
    }

    fun runOnAttributeChangedScripts(columnName: String) {
        // Launched on the IO dispatcher. The script also gets `viewModelScope` for its own work,
        // and its result is only logged.
        viewModelScope.launch(Dispatchers.IO) {
            scriptHelper.runOnAttributeChangedScript(
                columnName,
                scriptProvider,
                viewModelScope,
            ) { result ->
                info("ChildAttributesViewModel: Script onChange result: $result")
            }
        }
    }

    /**
     * Finds the definition of the first attribute and takes its parent's children keyed by column
     * name. Each attribute then gets its default from the sibling definition with the same column.
     * The first attribute's `attributeDefinitionId` must be non-null, or `!!` throws.
     */
    private fun updateDefaultValues(attributesMap: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        info("Applying Default Values")
        // An empty map is returned at once, since `first()` would throw on it.
        if (attributesMap.isEmpty()) return attributesMap
        val attributeDefinitionData = configCache
            .attributeDefinitionDataByIdCache[attributesMap.values.first().attributeDefinitionId!!]
        // With no parent id, "-1" is looked up. If no entry exists, `children` is null and every
        // attribute passes null to `setDefaultValue`.
        val children = configCache.attributeDefinitionDataByIdCache[
            attributeDefinitionData?.parentId ?: "-1",
        ]?.children?.associateBy { it.columnName }
        return attributesMap.mapValues {
            val attribute = children?.get(it.value.columnName)
            setDefaultValue(it.value, attribute)
        }
    }

    /**
     *  This function is used to filter the stockItems based on storeroom selection
     *
     */

    fun filterFieldTypeStockItems(attributesMap: Map<String, AttributeUiState>): Map<String, AttributeUiState>{
        // Every stock-items field gets its value replaced by the list for the selected storeroom;
        // all other fields pass through unchanged.
        return attributesMap.mapValues { attribute ->
            if (attribute.value.fieldType == FieldType.FieldTypeStockItems) {
                // Keeps the text before "-=-", so "A1-=-Main" gives "A1". A value without the
                // separator is used whole, and a missing storeroom matches no stock.
                val storeroom = (attributesMap["material_storeroom"]?.value as? String)?.substringBefore("-=-")

                // The query runs synchronously on the calling thread, once for each stock-items
                // field in the map.
                val storeroomStockList = configDatabase.storeroomStockQueries
                    .findByStoreroom(storeroom ?: "")
                    .executeAsList().map {
                        StoreroomStock(
                            materialSid = it.materialSid,
                            stockOnHand = it.stockOnHand,
                            storeroom = it.storeRoom,
                        )
                    }
                attribute.value.copy(value = storeroomStockList)
            } else {
                attribute.value
            }
        }
    }

    fun onSave(){}

    // Keeps the rows the editor saved, so a reopened editor starts from them.
    fun updateEditorAttributes(newValue: Map<String, AttributeUiState>) {
        // Replaces the state as given, without validation, filters or status changes.
        _editorAttributes.value = newValue
    }

}
