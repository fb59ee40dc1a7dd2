/*
 * Keeps editable attribute states for several tasks in one StateFlow, keyed first by each task's
 * wo_task_id value and then by attribute name. init seeds that map from the list held in an
 * attribute's value and runs applyAllFilters for each listed task. updateField replaces one field
 * and, for date fields, revalidates the actual start and finish dates. getCompletedTasksCount
 * reads the current map, so it and updateField only see data once init has filled the map.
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
import moe.tlaster.precompose.viewmodel.ViewModel

class TaskAttributesViewModel(private val configCache: ConfigCacheInterface) : ViewModel() {

    /**
     * Starts as an empty map rather than null; if it becomes null, the count returns 0 and
     * updateField changes nothing.
     */
    private val _editorAttributes = MutableStateFlow<Map<String, Map<String, AttributeUiState>>?>(emptyMap())
    val editorAttributes: StateFlow<Map<String, Map<String, AttributeUiState>>?> = _editorAttributes.asStateFlow()

    fun init(
        taskAttributeList: List<Map<String, AttributeUiState>>,
        attributeUiState: AttributeUiState,
        refreshEditorAttributes: Boolean
    ) {
        // Clearing first forces the map to be rebuilt from attributeUiState below, dropping any
        // earlier edits.
        if (refreshEditorAttributes) {
            _editorAttributes.value = emptyMap()
        }

        // Task attributes keyed by their "wo_task_id" value
        val taskAttributesValues = if (_editorAttributes.value?.isEmpty() == true) {
            (attributeUiState.value as? List<Map<String, AttributeUiState>>)?.associateBy { it["wo_task_id"]?.value.toString() }
        } else {
            _editorAttributes.value
        }

        // Tasks are matched by toString of their wo_task_id value, so a task with no id matches
        // the key "null".
        taskAttributeList.forEach { taskSpecificAttributesMap ->
            val taskSid = taskSpecificAttributesMap["wo_task_id"]?.value.toString()
            // Only the first pass can see an empty state and use the freshly built map; the
            // assignment at the end of that pass stores it, so later passes read the stored map.
            var taskAttributesTaskIdMap = if (_editorAttributes.value?.isEmpty() == true) {
                taskAttributesValues as MutableMap<String, Map<String, AttributeUiState>>?
            } else {
                _editorAttributes.value
            }
            // Tasks missing from the map are skipped; for a found task, applyAllFilters runs on
            // its map once per entry.
            taskAttributesTaskIdMap?.get(taskSid)?.let { taskAttributesMap ->
                taskAttributesMap.entries.forEach { entry ->
                    applyAllFilters(
                        configCache,
                        attributesMap = taskAttributesMap
                    )
                }
            }
            // With an empty taskAttributeList this never runs, so after a refresh the state stays
            // an empty map.
            _editorAttributes.value = taskAttributesTaskIdMap
        }
    }

    /**
     * Counts tasks whose actual start and finish dates both hold values and whose finish date has
     * no error text.
     */
    fun getCompletedTasksCount(): Int {
        return editorAttributes.value?.count { task ->
            val taskAttributes = task.value
            val actualStartDate = taskAttributes["task_actual_start_date"]
            val actualFinishDate = taskAttributes["task_actual_finish_date"]
            actualStartDate?.value != null && actualFinishDate?.value != null && actualFinishDate.errorText.isNullOrBlank()
        } ?: 0
    }

    fun updateField(
        woTaskSid: String?,
        name: String,
        newValue: Any?
    ) {
        // The outer map is copied, so the flow receives a new map instead of a changed one.
        val taskAttributesTaskIdMap = _editorAttributes.value?.toMutableMap()
        if (woTaskSid != null) {
            // A missing task gives an empty map, so the lookup below finds no field and nothing is
            // updated.
            val updatedTaskSpecificAttributes = taskAttributesTaskIdMap?.get(woTaskSid)?.toMutableMap() ?: mutableMapOf()
            updatedTaskSpecificAttributes[name]?.let { field ->
                val updatedField = field.copy(value = newValue)
                updatedTaskSpecificAttributes[name] = updatedField
                // A change to any date field revalidates both actual dates against the whole
                // updated task map.
                if (updatedField.fieldType == FieldType.FieldTypeDate || updatedField.fieldType == FieldType.FieldTypeDateOnly) {
                    listOf(
                        "task_actual_start_date",
                        "task_actual_finish_date"
                    ).forEach { dateFieldName ->
                        updatedTaskSpecificAttributes[dateFieldName]?.let { dateField ->
                            val validationResult = isAttributeFieldValid(
                                updatedTaskSpecificAttributes,
                                dateField
                            )
                            // A valid result sets errorText to null; only an Invalid result keeps
                            // its message.
                            updatedTaskSpecificAttributes[dateFieldName] = dateField.copy(
                                errorText = (validationResult as? ValidationResult.Invalid)?.errorMessage
                            )
                        }
                    }
                }
                taskAttributesTaskIdMap?.set(woTaskSid, updatedTaskSpecificAttributes)
                _editorAttributes.value = taskAttributesTaskIdMap
            }
        }
    }
}
