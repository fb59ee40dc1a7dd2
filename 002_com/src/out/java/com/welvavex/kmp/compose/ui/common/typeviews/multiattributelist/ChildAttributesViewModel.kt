/*
 * Holds the editable attribute map for a child record screen as a state flow that starts as null,
 * is seeded by init and is then revised one field at a time. init fills defaults for new records,
 * loads storeroom stock into stock-item fields and runs the shared filters against the parent's
 * attributes. updateField re-filters after each edit, stores any validation error and marks the
 * record as edited. init should run first: until then, readers see an empty map.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomStock
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.applyAllFilters
import com.welvavex.kmp.compose.ui.content.domainitem.applyFilter
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import com.welvavex.kmp.util.info

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import moe.tlaster.precompose.viewmodel.ViewModel

class ChildAttributesViewModel(
    private val configCache: ConfigCacheInterface
) : ViewModel(), DbClient {
    /** Editor Attributes Bound to View Screen. */
    private val _editorAttributes = MutableStateFlow<Map<String, AttributeUiState>?>(null)
    val editorAttributes: StateFlow<Map<String, AttributeUiState>?> = _editorAttributes.asStateFlow()

    /**
     * Turns the initial null into an empty map, so any method called before init works on no
     * attributes.
     */
    val editorAttributesValue: Map<String, AttributeUiState> get() = editorAttributes.value.orEmpty()

    // Inject configDatabase for runtime resolution from the session scope
    private val configDatabase: ConfigDatabase by Computed {
        // The lookup fails if no Koin scope with the id "SESSION_SCOPE" is open when the database
        // is first needed.
        getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>()
    }

    /**Initialize Attributes. */
    fun init(
        isCreateNewRecord: Boolean,
        parentAttributes: Map<String, AttributeUiState>,
        initialState: Map<String, AttributeUiState>,
    ) {
        // Defaults are applied only when creating a record, so values loaded for an existing
        // record are kept.
        val filterAttributesValue =  if (isCreateNewRecord) updateDefaultValues(initialState) else initialState
        // Stock lists are loaded before the filters run, so the filters see them.
        val stockFilteredState =  filterFieldTypeStockItems(filterAttributesValue)
        _editorAttributes.update {
            applyAllFilters(configCache, parentAttributes, stockFilteredState, isCreateNewRecord)
        }

    }

    /**Filter Bound Attributes. */
    fun applyFilterBeforePageTransistion(parentAttributes: Map<String, AttributeUiState>, isCreateNewRecord : Boolean){
       // The second update reads editorAttributesValue, which by then already holds the
       // stock-loaded map from this first update.
       _editorAttributes.update {
           filterFieldTypeStockItems(editorAttributesValue)
       }
       _editorAttributes.update {
           applyAllFilters(configCache, parentAttributes, editorAttributesValue, isCreateNewRecord)
       }
    }

    /**Update Attributes. */
    fun updateField(name: String, newValue: Any?) {
        // applyFilter receives the new value before it is stored, so dependent attributes are
        // filtered against it.
        applyFilter(configCache, editorAttributesValue, newValue, name).let { newAttrs ->
            val currentAttr = newAttrs[name]
            val updatedAttr = currentAttr?.copy(value = newValue)
            val validationResult = isAttributeFieldValid(newAttrs, updatedAttr)
            val errorMessage = (validationResult as? ValidationResult.Invalid)?.errorMessage
            _editorAttributes.update {
                newAttrs.toMutableMap().apply {
                    // The field named by name and the "_status" entry must both be in the filtered
                    // map, or the non-null assertions throw.
                    this[name] = this[name]!!.copy(value = newValue, errorMessage = errorMessage)
                    // A record with status "ADDED" keeps that status after edits; any other status
                    // becomes "EDITED".
                    this["_status"] = if (this["_status"]?.value == "ADDED") {
                        this["_status"]!! // copy not required
                    } else {
                        // update status to 'EDITED' for any other status
                        this["_status"]!!.copy(value = "EDITED")
                    }
                }.toMap()
            }
        }
    }

    /**Update Default Values. */
    private fun updateDefaultValues(attributesMap: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        info("Applying Default Values")
        if (attributesMap.isEmpty()) return attributesMap

        // The first attribute's definition is taken to find the parent definition, whose children
        // supply the defaults; "-1" is the lookup key when there is no parentId.
        val attributesList = configCache.attributeDefinitionDataByIdCache.get(attributesMap.values.first().attributeDefinitionId!!)
        val defaultAttribute = configCache.attributeDefinitionDataByIdCache.get(attributesList?.parentId ?: "-1")?.children
            ?.associateBy { it.columnName }

        return attributesMap.mapValues { (_, attribute) ->
            val defaultAttr = defaultAttribute?.get(attribute.columnName)
            setDefaultValue(attribute, defaultAttr)
        }
    }

    fun filterFieldTypeStockItems(attributesMap: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        return attributesMap.mapValues { (_, attribute) ->
            if (attribute.fieldType == FieldType.FieldTypeStockItems) {
                // Only the text before "-=-" is used as the storeroom key, so "S1-=-Main" queries
                // "S1". A missing or non-string value passes null to the query.
                val storeRoom = (attributesMap["material_storeroom"]?.value as? String)?.substringBefore(
                    "-=-"
                )
                // Every stock-item field receives the storeroom's full stock list as its value,
                // replacing whatever it held.
                val stockItems =
                    configDatabase.storeroomStockQueries.findByStoreroom(storeRoom)
                        .executeAsList().map { StoreroomStock(it.materialSid, it.stockOnHand, it.storeroom) }
                attribute.copy(value = stockItems)
            } else {
                attribute
            }
        }
    }

    /** Save hook; currently does nothing. */
    fun onSave() {}
}
