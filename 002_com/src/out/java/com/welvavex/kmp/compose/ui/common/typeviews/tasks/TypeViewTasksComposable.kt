/*
 * Renders a tasks attribute as a list of collapsible task cards, each with a start, stop or
 * complete control above its own attribute editors. TypeViewTasksComposable reads the task list
 * and picks either the list or an empty message. TaskListComposable passes that list to a
 * TaskAttributesViewModel and renders the view model's editorAttributes, not the raw list. Each
 * edit or start/stop press first calls viewModel.updateField for one task and field. It then sends
 * the view model's whole task collection upward as one ValueChangedEvent under the tasks
 * attribute's column name. Expanded flags are held in TaskListComposable and passed down, so each
 * card only reports toggles.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import dev.icerock.moko.resources.compose.painterResource
import com.welvavex.data.repository.util.truncateToSeconds
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CompleteButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.screens.Attribute
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.datetime.Clock
import moe.tlaster.precompose.koin.koinViewModel

/**
 * Entry point for the Tasks type view.
 *
 * Responsibilities:
 * - Build a TypeViewTasksDisplayItem from the attribute state and read its value as a list of per-task attribute maps.
 * - Render either TaskListComposable when tasks exist or NoTasksFound when the list is empty.
 *
 * Inputs:
 * - attributeUiState: AttributeUiState carrying the tasks attribute.
 * - onUiEvent: Callback used to forward UI interactions to the editor flow.
 * - onValueChanged: Callback invoked when the tasks payload changes.
 */
@Composable
fun TypeViewTasksComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val typeViewDisplayItem = createTasksDisplayItem(attributeUiState)
    // Because of type erasure, the safe cast checks only that the value is a List, not the element
    // types. A null or non-list value gives an empty list, which leads to the NoTasksFound branch.
    val tasksList = typeViewDisplayItem.value as? List<Map<String, AttributeUiState>> ?: emptyList()
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The emptiness test uses the raw list, but the cards are drawn from the view model's
        // state once it is initialized.
        if (tasksList.isNotEmpty()) {
            TaskListComposable(typeViewDisplayItem, tasksList, attributeUiState, onUiEvent, onValueChanged)
        } else {
            NoTasksFound()
        }
    }
}

/**
 * Composable responsible for rendering the list of tasks.
 *
 * Visual structure:
 * - A header item (TaskListHeader) that displays the completed and total task counts.
 * - One item per task, keyed by the task id and rendered with TaskAttributesContainer.
 *
 * Local UI state:
 * - expandedStates holds the per-task expanded/collapsed state keyed by task id; tasks are expanded by default.
 * - refreshEditorAttributes keys the LaunchedEffect that initializes the view model and is cleared when
 *   this composable leaves the composition.
 */
@Composable
fun TaskListComposable(
    typeViewDisplayItem: TypeViewTasksDisplayItem,
    tasksList: List<Map<String, AttributeUiState>>,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val viewModel = koinViewModel<TaskAttributesViewModel>()
    // A task id with no entry here counts as expanded. Each toggle stores a new map instead of
    // changing the old one, so the state write is observed and triggers recomposition.
    val expandedStates = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    val refreshEditorAttributes = remember {
        mutableStateOf(true)
    }
    // With a Unit key this effect is set up once, and its onDispose sets the flag to false as the
    // composable leaves.
    DisposableEffect(Unit) { onDispose { refreshEditorAttributes.value = false } }
    // The key is only the flag, so init runs on first composition with true. A later recomposition
    // with a different tasksList does not run init again.
    LaunchedEffect(key1 = refreshEditorAttributes.value) {
        viewModel.init(tasksList, attributeUiState, refreshEditorAttributes.value)
    }
    // While this holds null, the forEach below is skipped and only the header shows.
    val editorAttributesState = viewModel.editorAttributes.collectAsState()
    val totalTaskCount = tasksList.size
    // The completed count comes from the view model, while the total is the raw list size. For
    // example, three tasks with one finished pass 1 and 3 to the header.
    val completedTaskCount = viewModel.completedTasksCount

    val listState = rememberLazyListState()
    LazyListScrollable(
        state = listState,
        paddingValues = PaddingValues(bottom = 64.dp)
    ) {
        item { TaskListHeader(completedTasks = completedTaskCount, totalTasks = totalTaskCount) }
        // The keys of editorAttributes are the task ids used both as list item keys and as
        // expandedStates keys.
        editorAttributesState.value?.forEach { (taskId, taskSpecificAttributesMap) ->
            val isExpanded = expandedStates.value[taskId] ?: true
            // The item key keeps each card's composition state tied to its task if entries move.
            // isExpanded is read outside the item lambda and defaults to true.
            item(key = taskId) {
                TaskAttributesContainer(
                    typeViewDisplayItem = typeViewDisplayItem,
                    taskId = taskId,
                    taskSpecificAttributesMap = taskSpecificAttributesMap,
                    viewModel = viewModel,
                    isExpanded = isExpanded,
                    onExpandToggle = { expanded ->
                        expandedStates.value = expandedStates.value + (taskId to expanded)
                    },
                    onUiEvent = onUiEvent,
                    onValueChanged = onValueChanged
                )
            }
        }
    }
}

/**
 * Draws one task card: a clickable header with a rotating chevron, the title and a status button,
 * and below it the task's visible attribute editors when expanded. Status comes only from the
 * task's date fields and attribute errors.
 */
@Composable
fun TaskAttributesContainer(
    typeViewDisplayItem: TypeViewTasksDisplayItem,
    taskId: String?,
    taskSpecificAttributesMap: Map<String, AttributeUiState>?,
    viewModel: TaskAttributesViewModel,
    isExpanded: Boolean,
    onExpandToggle: (Boolean) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Extract task-level properties
    val taskTitle = taskSpecificAttributesMap?.get("task_description")?.value?.toString()
    // updateField is keyed by this wo_task_id value rather than by the taskId parameter.
    val woTaskSid = taskSpecificAttributesMap?.get("wo_task_id")?.value?.toString()
    // Both dates are compared as strings, and a missing or blank value counts as not set.
    val actualStartDate = taskSpecificAttributesMap?.get("task_actual_start_date")?.value?.toString()
    val actualFinishDate = taskSpecificAttributesMap?.get("task_actual_finish_date")?.value?.toString()

    // The remembered value is overwritten on every composition, so it always matches the current
    // dates and errors.
    val taskStatus = remember { mutableStateOf(TaskStatus.START) }
    // This counts every attribute, hidden ones included. A null map counts as no error.
    val hasError = taskSpecificAttributesMap?.values?.any { it.errorText?.isNotBlank() == true }?:false
    // No start date gives START, whatever the finish date is. A start date without a finish gives
    // STOP. Both dates set with any error text still gives STOP. Both dates set with no errors
    // gives COMPLETE.
    taskStatus.value = when {
        actualStartDate.isNullOrBlank() -> TaskStatus.START
        actualFinishDate.isNullOrBlank() || hasError -> TaskStatus.STOP
        else -> TaskStatus.COMPLETE
    }

    // The chevron turns to 180 degrees when expanded and back to 0 when collapsed, animating
    // between the two.
    val rotationState = animateFloatAsState(
        targetValue = if (isExpanded) 180f else 0f
    )

    // animateContentSize, using a 300 ms ease, animates the card's height change when the editors
    // are shown or hidden.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .animateContentSize(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = EaseInOut
                )
            )
            .kmpTestTag("TaskContainerTag"),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = ModusTheme.colors.background,
        border = BorderStroke(6.dp, ModusTheme.colors.surface)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Task Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = ModusTheme.colors.surface)
                    .clickable { onExpandToggle(!isExpanded) }
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The rotation applies only to this icon. The whole header row, not the icon
                // alone, handles the click.
                Icon(
                    painter = painterResource(SharedRes.images.chevron_down),
                    contentDescription = "Accordion Drop-Down Arrow",
                    modifier = Modifier
                        .size(45.dp)
                        .padding(8.dp)
                        .rotate(rotationState.value)
                        .kmpTestTag("TaskExpandAndCollapseButton"),

                    tint = ModusTheme.colors.onSurface
                )
                // weight(1f) gives the title the remaining width, which pushes the status button
                // to the row's end. A null title shows as empty text.
                ModusText(
                    text = taskTitle ?: "",
                    style = ModusTheme.typography.h4,
                    modifier = Modifier.weight(1f),
                    color = ModusTheme.colors.onSurface
                )
                if (taskStatus.value == TaskStatus.START) {
                    // Stamps the current instant, truncated to seconds, as the start date. The
                    // event then carries whatever editorAttributes holds when read right after
                    // updateField.
                    StartButton(onClick = {
                        viewModel.updateField(woTaskSid, "task_actual_start_date", Clock.System.now().truncateToSeconds())
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                valueAttributeColumnName = typeViewDisplayItem.attributeColumnName,
                                value = viewModel.editorAttributes.value?.values?.toList()
                            )
                        )
                    })
                } else if (taskStatus.value == TaskStatus.STOP) {
                    // Stamps the finish date. If a finish date already exists and the card is in
                    // STOP only because of an error, pressing again overwrites that date.
                    StopButton(onClick = {
                        viewModel.updateField(woTaskSid, "task_actual_finish_date", Clock.System.now().truncateToSeconds())
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                valueAttributeColumnName = typeViewDisplayItem.attributeColumnName,
                                value = viewModel.editorAttributes.value?.values?.toList()
                            )
                        )
                    })
                } else {
                    // No click handler is passed in the COMPLETE state.
                    CompleteButton(
                        modifier = Modifier
                            .heightIn(min = 40.dp)
                            .padding(horizontal = 2.dp)
                    )
                }

            }

            // A collapsed card draws only its header row.
            if (isExpanded) {
                // key(attributeColumn) ties each editor's composition state to its column name, so
                // changes in map order do not move state between editors.
                taskSpecificAttributesMap?.forEach { (attributeColumn, attributeValue) ->
                    key(attributeColumn) {
                        // Hidden attributes are not drawn but still count toward hasError.
                        if (attributeValue.visible) {
                            // The child's value is written into this task under its own column.
                            // The parent then gets the whole collection under the tasks
                            // attribute's column name, not the child's column.
                            Attribute(
                                attributeUiState = attributeValue,
                                onValueChanged = { event ->
                                    viewModel.updateField(
                                        taskId = woTaskSid,
                                        attributeColumn = attributeColumn,
                                        value = event.value
                                    )
                                    onValueChanged(
                                        AttributeEditorUiEvent.ValueChangedEvent(
                                            valueAttributeColumnName = typeViewDisplayItem.attributeColumnName,
                                            value = viewModel.editorAttributes.value?.values?.toList()
                                        )
                                    )
                                },
                                onUiEvent = onUiEvent
                            )
                        }
                    }
                }
                // Adds a gap below the last editor, only when the card is expanded.
                Spacer(modifier = Modifier.size(12.dp))
            }
        }
    }
}

/**
 * Small pill button that uses the start icon and label.
 */
@Composable
private fun StartButton(onClick: () -> Unit) = ModusButton(
    text = SharedRes.strings.start.text(),
    leadingImage = SharedRes.images.ic_start,
    buttonSize = ButtonSize.SMALL,
    buttonType = ButtonType.PILL,
    onClick = onClick
)

/**
 * Like StartButton, but uses the error solid style with the stop icon and label.
 */
@Composable
private fun StopButton(onClick: () -> Unit) = ModusButton(
    text = SharedRes.strings.stop.text(),
    leadingImage = SharedRes.images.ic_stop,
    buttonSize = ButtonSize.SMALL,
    style = ButtonStyle.ERROR_SOLID,
    buttonType = ButtonType.PILL,
    onClick = onClick
)

/**
 * Written as a BoxScope extension so it can call align, which centres the message in the full-size
 * Box of TypeViewTasksComposable.
 */
@Composable
private fun BoxScope.NoTasksFound() {
    ModusText(
        text = SharedRes.strings.no_tasks_found.text(),
        style = ModusTheme.typography.h4,
        modifier = Modifier.align(Alignment.Center),
        color = ModusTheme.colors.onSurface
    )
}
