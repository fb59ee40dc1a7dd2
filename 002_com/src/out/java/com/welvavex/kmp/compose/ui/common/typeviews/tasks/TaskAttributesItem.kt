/*
 * Renders one task row of the lazy tasks list by passing its data to TaskAttributesContainer
 * together with an expand/collapse callback. The callback writes this task's flag into the shared
 * expandedStates map, while isExpanded comes from the caller rather than being read from that map.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * A builder for creating individual task items in the tasks list.
 */
internal class TaskAttributesItem(
    private val typeViewDisplayItem: TypeViewTasksDisplayItem,
    private val taskId: String,
    private val taskSpecificAttributesMap: Map<String, AttributeUiState>,
    private val viewModel: TaskAttributesViewModel,
    private val isExpanded: Boolean,
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    private val expandedStates: MutableState<Map<String, Boolean>>,
) {
    /**
     * Needs a LazyItemScope in context, so it can only be called while emitting a lazy list item.
     */
    context(scope: LazyItemScope)
    @Composable
    operator fun invoke() {
        // Keyed on taskId, so the row reuses one callback across recompositions. The map is copied
        // and the copy assigned because MutableState only notices a new value being set. Editing
        // the current map in place would not trigger recomposition. Example: {a=true} with b
        // collapsed becomes {a=true, b=false}.
        val onExpandedChange: (Boolean) -> Unit = remember(taskId) {
            { expanded ->
                expandedStates.value =
                    expandedStates.value.toMutableMap()
                        .apply { this[taskId] = expanded }
            }
        }

        TaskAttributesContainer(
            typeViewDisplayItem = typeViewDisplayItem,
            taskId = taskId,
            taskSpecificAttributesMap = taskSpecificAttributesMap,
            viewModel = viewModel,
            isExpanded = isExpanded,
            onExpandedChange = onExpandedChange,
            onUiEvent = onUiEvent,
            onValueChanged = onValueChanged,
        )
    }
}
