/*
 * Holds editor state for one checklist attribute and keeps completion counts in step with it.
 * OnActivate is handled only the first time. It re-keys the item maps by ca_corrections_id, passes
 * each through applyAllFilters, stores them with the column name and then calls refresh.
 * OnUpdateField changes one attribute in one item, marks the item EDITED if it has a _status
 * entry, calls refresh and sends the whole item list back through the event callback. Updates read
 * editorAttributes, which stays null until activation.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.runtime.internal.StabilityInferred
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

@StabilityInferred(parameters = 0)
class TypeViewCaseTaskChecklistViewModel(
    private val configCache: ConfigCacheInterface,
) : ViewModel() {
    /**
     * Later OnActivate events are ignored, so edits are not overwritten by the incoming attribute
     * value.
     */
    private var activated = false
    private val _state: MutableStateFlow<TypeViewCaseTaskChecklistState> = MutableStateFlow(TypeViewCaseTaskChecklistState())
    val state: StateFlow<TypeViewCaseTaskChecklistState> = _state.asStateFlow()

    fun onEvent(event: TypeViewCaseTaskChecklistEvent) {
        when (event) {
            is TypeViewCaseTaskChecklistEvent.OnActivate -> activate(event)
            is TypeViewCaseTaskChecklistEvent.OnUpdateField -> updateField(event)
        }
    }

    private fun activate(event: TypeViewCaseTaskChecklistEvent.OnActivate) {
        if (!activated) {
            // associateBy keeps the last item for a repeated id, so two items sharing an id
            // collapse into one entry.
            val checklistItemMap = event.attributeUiState.valueAsListMap
                .associateBy { StringUtils.getStringOrDefault(it["ca_corrections_id"]?.value) }
                .mapValues { checklistItem ->
                    applyAllFilters(configCache, attributesMap = checklistItem.value)
                }

            _state.value = state.value.copy(
                columnName = event.attributeUiState.columnName,
                editorAttributes = checklistItemMap
            )
            activated = true
            refresh()
        }
    }

    private fun refresh() {
        // Example: with 4 items, of which 3 have a status, completedCount is 3 and the ratio is
        // 3/4 = 0.75.
        val itemCount = state.value.editorAttributes?.size ?: 0

        // An item counts as completed once any status is set.
        val completedCount = state.value.editorAttributes?.values?.count {
            it["corr_status_id"]?.value != null
        } ?: 0

        val completedPercentage = ValueUtils.getFloatOrDefault(
            ValueUtils.getFloatOrDefault(completedCount) / ValueUtils.getFloatOrDefault(itemCount)
        )

        _state.value = state.value.copy(
            completedCount = completedCount,
            completedPercentage = completedPercentage,
            count = itemCount
        )
    }

    private fun updateField(event: TypeViewCaseTaskChecklistEvent.OnUpdateField) {
        // Works on a copy, so the StateFlow receives a new map instead of having the held one
        // changed in place.
        val checklistItemMap: MutableMap<String, Map<String, AttributeUiState>>? =
            state.value.editorAttributes?.toMutableMap()

        // An unknown id yields an empty map, which is then stored under that id and counts toward
        // the item total.
        val checklistAttributeMap: MutableMap<String, AttributeUiState> =
            checklistItemMap?.get(event.caCorrectionId)?.toMutableMap() ?: mutableMapOf()

        // Only a column already present in the item is updated, so an unknown name changes
        // nothing.
        checklistAttributeMap[event.name]?.let {
            checklistAttributeMap[event.name] = it.copy(value = event.newValue)
        }
        checklistAttributeMap["_status"]?.let {
            checklistAttributeMap["_status"] = it.copy(value = ChildAttributeStatus.EDITED)
        }
        checklistItemMap?.set(event.caCorrectionId, checklistAttributeMap)

        _state.value = state.value.copy(editorAttributes = checklistItemMap)
        refresh()

        // Runs after refresh. The value is the item maps in the map's iteration order, or null if
        // the view model was never activated.
        event.onValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                columnName = state.value.columnName,
                value = state.value.editorAttributes?.map { it.value }
            )
        )
    }
}
