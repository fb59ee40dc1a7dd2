/*
 * Holds the editing state of one case task checklist: its items keyed by correction id, plus how
 * many have a status. OnActivate loads and filters the items once and computes the counts; each
 * OnUpdateField then rewrites one field of one item, recounts, and reports the whole item list
 * back through the event's callback as the attribute's new value.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.ChildAttributeStatus
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.applyAllFilters
import com.welvavex.kmp.util.StringUtils
import com.welvavex.kmp.util.ValueUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

class TypeViewCaseTaskChecklistViewModel(
    private val configCache: ConfigCacheInterface
) : ViewModel() {

    /**
     * Guards activate so later OnActivate events leave edited state in place.
     */
    private var activated = false

    private val _state = MutableStateFlow(TypeViewCaseTaskChecklistState())
    val state: StateFlow<TypeViewCaseTaskChecklistState> = _state.asStateFlow()

    fun onEvent(event: TypeViewCaseTaskChecklistEvent) {
        when (event) {
            is TypeViewCaseTaskChecklistEvent.OnActivate -> activate(event)
            is TypeViewCaseTaskChecklistEvent.OnUpdateField -> updateField(event)
        }
    }

    private fun activate(
        event: TypeViewCaseTaskChecklistEvent.OnActivate
    ) {
        if (!activated) {
            val checklistItemMap: Map<String?, Map<String, AttributeUiState>> =
                event.attributeUiState.getValueAsListMap().associateBy {
                    // Items sharing a correction id collapse to one, since associateBy keeps the
                    // last match.
                    StringUtils.getStringOrDefault(it["ca_corrections_id"]?.value)
                }
            val filteredChecklistItemMap: Map<String?, Map<String, AttributeUiState>> =
                checklistItemMap.mapValues {
                    applyAllFilters(
                        configCache = configCache,
                        attributes = it.value
                    )
                }
            // The stored columnName is reused by updateField when reporting changes.
            _state.value = state.value.copy(
                columnName = event.attributeUiState.columnName,
                editorAttributes = filteredChecklistItemMap
            )
            activated = true
            refresh()
        }
    }

    private fun refresh() {
        val editorAttributes = state.value.editorAttributes
        val count = editorAttributes?.size ?: 0
        // An item counts as completed when its corr_status_id has any non-null value, pass or
        // fail; items lacking that attribute count as not completed.
        val completedCount = editorAttributes?.values?.count { checkList ->
            checkList["corr_status_id"]?.value != null
        } ?: 0
        // Float division, e.g. 1 completed of 4 gives 0.25.
        val completedPercentage = ValueUtils.getFloatOrDefault(
            ValueUtils.getFloatOrDefault(completedCount) /
                ValueUtils.getFloatOrDefault(count)
        )
        _state.value = state.value.copy(
            completedCount = completedCount,
            completedPercentage = completedPercentage,
            count = count
        )
    }

    private fun updateField(
        event: TypeViewCaseTaskChecklistEvent.OnUpdateField
    ) {
        val editorAttributes = state.value.editorAttributes
        val checklistItemMap = editorAttributes?.toMutableMap()
        // An id not in the map yields an empty item, which is still put back below under that id.
        val checklistAttributeMap = checklistItemMap?.get(event.caCorrectionId)?.toMutableMap()
            ?: mutableMapOf()
        // Only an attribute already in the item is replaced; an unknown field name changes
        // nothing.
        checklistAttributeMap[event.name]?.let {
            checklistAttributeMap[event.name] = it.copy(
                value = event.newValue
            )
        }
        // When the item carries a _status attribute it is marked EDITED alongside the value
        // change.
        checklistAttributeMap["_status"]?.let {
            checklistAttributeMap["_status"] = it.copy(
                value = ChildAttributeStatus.EDITED
            )
        }
        checklistItemMap?.put(
            event.caCorrectionId, checklistAttributeMap
        )
        _state.value = state.value.copy(
            editorAttributes = checklistItemMap
        )
        // Runs after the new map is stored so the counts include this edit.
        refresh()
        // Reports the full list of item maps, not just the changed field, under the checklist's
        // column name.
        event.onValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                columnName = state.value.columnName,
                value = state.value.editorAttributes?.values?.toList()
            )
        )
    }
}
