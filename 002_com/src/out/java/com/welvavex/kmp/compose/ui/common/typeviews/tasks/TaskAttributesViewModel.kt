/*
 * Holds an editor's per-task attribute states in a StateFlow, keyed by the string form of each
 * task's wo_task_id. init fills that map from the list inside the given attribute state when the
 * editor is empty or refreshed, and otherwise keeps the stored map. updateField replaces one
 * attribute's value, re-checks the two actual date fields and publishes a new map.
 * getCompletedTasksCount reads the current map. Until init has filled the map, updateField changes
 * nothing and the count is 0.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.applyAllFilters
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * ViewModel for managing task attributes editor state.
 */
class TaskAttributesViewModel(
    private val configCache: ConfigCacheInterface
) : ViewModel() {

    /**
     * Starts as an empty map rather than null, because init treats an empty map as the signal to
     * load tasks from the attribute state.
     */
    private val _editorAttributes =
        MutableStateFlow<Map<String, Map<String, AttributeUiState>>?>(emptyMap())
    val editorAttributes: StateFlow<Map<String, Map<String, AttributeUiState>>?> =
        _editorAttributes.asStateFlow()

    /**
     * Initialize editor attributes from task attribute list.
     *
     * @param taskAttributeList List of task attribute maps
     * @param attributeUiState Current UI state value attribute containing task attributes
     * @param refreshEditorAttributes Whether to reset existing editor attributes
     */
    fun init(
        taskAttributeList: List<Map<String, AttributeUiState>>,
        attributeUiState: AttributeUiState,
        refreshEditorAttributes: Boolean
    ) {
        // Clearing first makes the emptiness checks below rebuild from attributeUiState, which
        // drops any earlier edits.
        if (refreshEditorAttributes) {
            _editorAttributes.value = emptyMap()
        }

        // Task attributes keyed by task id, taken from the UI state when the editor is still empty
        val attributesByTaskId =
            if (_editorAttributes.value?.isEmpty() == true) {
                (attributeUiState.value as? List<Map<String, AttributeUiState>>)?.associateBy {
                    // A missing id or a null value becomes the key "null" through toString. When
                    // two maps share a key, the later one replaces the earlier.
                    it["wo_task_id"]?.value.toString()
                }
            } else {
                _editorAttributes.value
            }

        // The first pass stores the map, so the editor is no longer empty unless that map was
        // empty, and later passes reuse and re-store the stored map. An empty taskAttributeList
        // leaves the editor as it was.
        taskAttributeList.map { taskSpecificAttributesMap ->
            val taskSid = taskSpecificAttributesMap["wo_task_id"]?.value.toString()
            val taskAttributesTaskIdMap =
                if (_editorAttributes.value?.isEmpty() == true) {
                    attributesByTaskId as MutableMap<String, Map<String, AttributeUiState>>?
                } else {
                    _editorAttributes.value
                }
            taskAttributesTaskIdMap?.get(taskSid)?.let { taskAttributesMap ->
                taskAttributesMap.map { _ ->
                    applyAllFilters(configCache, attributes = taskAttributesMap)
                }
            }
            _editorAttributes.update { taskAttributesTaskIdMap }
        }
    }

    /**
     * Returns the count of completed tasks: tasks with an actual start and finish date
     * and no error on the finish date.
     */
    fun getCompletedTasksCount(): Int {
        // A null map counts as 0. For example, with two tasks, one with both dates set and no
        // finish error and one missing its finish date, the result is 1.
        return editorAttributes.value?.count { (_, taskAttributes) ->
            val startDate = taskAttributes["task_actual_start_date"]
            val finishDate = taskAttributes["task_actual_finish_date"]
            startDate?.value != null &&
                finishDate?.value != null &&
                finishDate.errorText.isNullOrBlank()
        } ?: 0
    }

    /**
     * Updates a specific field value in the editor attributes.
     */
    fun updateField(
        woTaskSid: String?,
        name: String,
        newValue: Any?
    ) {
        // Works on a copy, so the current StateFlow value is not changed in place. If the map is
        // null, the put below is skipped and null is stored again.
        val taskAttributesTaskIdMap = _editorAttributes.value?.toMutableMap()

        woTaskSid?.let {
            val updatedTaskSpecificAttributes =
                taskAttributesTaskIdMap?.get(woTaskSid)?.toMutableMap() ?: mutableMapOf()

            // If the name is not in the task's map, nothing changes. This also covers an unknown
            // task id, whose map starts empty.
            updatedTaskSpecificAttributes[name]?.let { uiState ->
                val updatedAttributeUiState = uiState.copy(value = newValue)
                updatedTaskSpecificAttributes[name] = updatedAttributeUiState

                // Changing any date field re-validates both actual dates against the already
                // updated map. For example, a new start date can set or clear the finish date's
                // error, and a result that is not Invalid sets errorText to null.
                if (updatedAttributeUiState.fieldType == FieldType.FieldTypeDate || updatedAttributeUiState.fieldType == FieldType.FieldTypeDateOnly) {
                    listOf("task_actual_start_date", "task_actual_finish_date").forEach { fieldName ->
                        updatedTaskSpecificAttributes[fieldName]?.let { dateAttr ->
                            val valid =
                                updatedTaskSpecificAttributes.isAttributeFieldValid(dateAttr)
                            val err = (valid as? ValidationResult.Invalid)?.errorMessage
                            updatedTaskSpecificAttributes[fieldName] = dateAttr.copy(errorText = err)
                        }
                    }
                }

                taskAttributesTaskIdMap?.put(woTaskSid, updatedTaskSpecificAttributes)
                // Storing the new map emits to collectors only when it differs by content from the
                // old one.
                _editorAttributes.value = taskAttributesTaskIdMap
            }
        }
    }
}
