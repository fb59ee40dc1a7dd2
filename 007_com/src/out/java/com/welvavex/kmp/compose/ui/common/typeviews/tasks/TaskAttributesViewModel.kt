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

// Shared View Model for editor attributes across all tasks
class TaskAttributesViewModel(
    private val configCache: ConfigCacheInterface
) : ViewModel() {

    /**
     * Map of task-specific attributes, where the key is the task ID (woTaskSid)
     * and the value is a map of attribute names to their UI states.
     * This structure helps in updating attributes for specific tasks without affecting others.
     * Example: { "task_id_1": { "attribute_name_1": AttributeUiState, "attribute_name_2": AttributeUiState }, "task_id_2": { ... } }
     */
    private val _editorAttributes = MutableStateFlow<Map<String, Map<String, AttributeUiState>>?>(emptyMap())
    val editorAttributes: StateFlow<Map<String, Map<String, AttributeUiState>>?> =
        _editorAttributes.asStateFlow()

    /**
     * Initializes the map of task-specific attributes and applies the filters to the attributes of each task. If the map is empty, it is built from the task list held in [attributeUiState], keyed by task ID.
     * @param taskAttributeList List of maps containing task-specific attributes, where each map represents a task and its attributes.
     * @param attributeUiState Attribute whose value holds the list of task attribute maps.
     * @param refreshEditorAttributes If true, clears the existing editor attributes before initializing with the new task attribute list.
     */
    fun init(taskAttributeList: List<Map<String, AttributeUiState>>, attributeUiState: AttributeUiState, refreshEditorAttributes: Boolean) {
        // Clearing makes the next step rebuild the map from attributeUiState instead of reusing
        // the previous state.
        if (refreshEditorAttributes) { // Clear the existing attributes before initializing again
            _editorAttributes.value = emptyMap()
        }

        // On an empty map, the task list inside attributeUiState is keyed by the string form of
        // each task's "wo_task_id" value. A missing id becomes the key "null", and duplicate ids
        // keep the last task. A value that is not a list yields a null map.
        val currentTaskAttributesTaskIdMap = if (_editorAttributes.value?.isEmpty() == true) {
            val orderList = attributeUiState.value as? List<Map<String, AttributeUiState>>
            orderList?.associateBy {
                val taskId = it["wo_task_id"]?.value.toString()
                taskId
            }
        } else {
            _editorAttributes.value
        }

        taskAttributeList.forEach { taskSpecificAttributesMap ->
            val taskSid = taskSpecificAttributesMap["wo_task_id"]?.value.toString()

            // After the first iteration's update, the flow holds the built map, so later tasks
            // read it from the flow.
            val taskAttributesTaskIdMap = if (_editorAttributes.value?.isEmpty() == true) {
                currentTaskAttributesTaskIdMap
            } else {
                _editorAttributes.value
            }

            // Filters run only for tasks whose id is already in the map. Tasks absent from it are
            // skipped silently.
            taskAttributesTaskIdMap?.get(taskSid)?.let { taskAttributesMap ->
                taskAttributesMap.entries.forEach { _ ->
                    applyAllFilters(
                        configCache = configCache,
                        taskSpecificAttributesMap = taskAttributesMap
                    )
                }
            }

            // The whole map is replaced on each iteration, even when no task matched.
            _editorAttributes.update {
                taskAttributesTaskIdMap
            }
        }
    }

    fun getCompletedTasksCount(): Int {
        // A task counts as completed only with non-null start and finish values and no finish
        // error. A null map counts as 0.
        return editorAttributes.value?.count { (_, taskAttributes: Map<String, AttributeUiState>) ->
            val actualStart = taskAttributes["task_actual_start_date"]
            val actualFinish = taskAttributes["task_actual_finish_date"]
            actualStart?.value != null && 
            actualFinish?.value != null && 
            actualFinish.errorText.isNullOrBlank()
        } ?: 0
    }

    /**
     * A null task id or an unknown attribute name leaves the state untouched and emits nothing.
     */
    fun updateField(woTaskSid: String?, name: String, newValue: Any?) {
        val taskAttributesTaskIdMap = _editorAttributes.value?.toMutableMap()
        if(woTaskSid != null) {
            val updatedTaskSpecificAttributes = taskAttributesTaskIdMap?.get(woTaskSid)?.toMutableMap() ?: mutableMapOf()

            val updatedAttribute =
                updatedTaskSpecificAttributes[name]?.copy(value = newValue, ) ?: return

            updatedTaskSpecificAttributes[name] = updatedAttribute

            // Editing any date field revalidates both actual dates against the updated task map.
            // An error is set or cleared on the field not edited, and a valid result stores null
            // error text.
            if (updatedAttribute.fieldType == FieldType.FieldTypeDate || updatedAttribute.fieldType == FieldType.FieldTypeDateOnly) {
                val dateFields = listOf("task_actual_start_date", "task_actual_finish_date")
                dateFields.forEach { fieldName ->
                    updatedTaskSpecificAttributes[fieldName]?.let { attrToValidate ->
                        val validationResult = isAttributeFieldValid(updatedTaskSpecificAttributes, attrToValidate)
                        val errorText = (validationResult as? ValidationResult.Invalid)?.errorMessage
                        updatedTaskSpecificAttributes[fieldName] = attrToValidate.copy(errorText = errorText)
                    }
                }
            }

            taskAttributesTaskIdMap?.put(woTaskSid, updatedTaskSpecificAttributes)

            // A rebuilt map is assigned rather than mutated in place, so StateFlow observers see a
            // changed value.
            _editorAttributes.value = taskAttributesTaskIdMap
        }
    }
}
