/*
 * Shows one attribute's task checklist: the attribute's display item is turned into a list of
 * per-task attribute maps, and an empty list gives a centered message. Otherwise the list seeds
 * TaskAttributesViewModel, and each entry of its editorAttributes is drawn as a collapsible card
 * under a progress bar. Any edit, whether a Start or Stop click or a field change, first goes
 * through viewModel.updateField. It is then reported upward as one ValueChangedEvent carrying
 * every task map. Which cards are expanded is kept locally in TaskListComposable and never reaches
 * the view model.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.tasks

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.util.truncateToSeconds
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.progressIndicatorForegroundColor
import com.welvavex.kmp.compose.theme.progressIndicatorTrackColor
import com.welvavex.kmp.compose.ui.common.CompleteButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.screens.Attribute
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import kotlinx.datetime.Clock

import moe.tlaster.precompose.koin.koinViewModel

@Composable
fun TypeViewTasksComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val typeViewDisplayItem = attributeUiState.createTasksDisplayItem()
    // A value that is null or not a List falls back to an empty list, so it leads to the "no
    // tasks" message rather than a failure.
    val tasksList = (typeViewDisplayItem.value as? List<Map<String, AttributeUiState>>) ?: emptyList()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // This guard matters to TaskListComposable: it divides by tasksList.size for the progress
        // bar, so it must only ever get a non-empty list.
        if (tasksList.isNotEmpty()) {
            TaskListComposable(
                typeViewDisplayItem,
                tasksList,
                attributeUiState,
                onUiEvent,
                onValueChanged
            )
        } else {
            NoTasksFound()
        }
    }
}

@Composable
fun TaskListComposable(
    typeViewDisplayItem: TypeViewTasksDisplayItem,
    tasksList: List<Map<String, AttributeUiState>>,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // The view model comes from Koin, and TaskAttributesContainer reads it back for each update,
    // so every card works on the same instance.
    val viewModel: TaskAttributesViewModel = koinViewModel<TaskAttributesViewModel>()

    // Maps a task id to whether its card is expanded; a task with no entry counts as expanded (see
    // the default below).
    val expandedStates = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    // Starts true and is set to false only in onDispose, so the LaunchedEffect keyed on it runs
    // init once with true when the list first appears.
    val refreshEditorAttributes = remember { mutableStateOf(true) }
    DisposableEffect(Unit) {
        onDispose {
            refreshEditorAttributes.value = false
        }
    }
    LaunchedEffect(refreshEditorAttributes.value) {
        viewModel.init(
            tasksList,
            attributeUiState,
            refreshEditorAttributes.value
        )
    }
    // Stays null until the view model publishes its attributes; the forEach below then draws no
    // cards, and only the progress header is shown.
    val editorAttributesState = viewModel.editorAttributes.collectAsState()

    val totalTaskCount = tasksList.size
    // Counted by the view model, while the total comes from the incoming tasksList, so the two can
    // come from different sources.
    val completedTaskCount = viewModel.getCompletedTasksCount()

    // At most 400 dp (the list and its scrollbar): the list sits in the form page's own scrolling list.
    Box(Modifier.heightIn(max = 400.dp)) { LazyListScrollable(
        state = rememberLazyListState(),
        contentPadding = PaddingValues(bottom = 64.dp)
    ) {
        item {
            // Fraction of completed tasks; for example, 3 of 4 gives 0.75. The negative gapSize
            // leaves no visible gap between the filled part and the track, and the empty
            // drawStopIndicator removes the end dot.
            LinearProgressIndicator(
                progress = { completedTaskCount.toFloat() / totalTaskCount },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp)
                    .height(16.dp)
                    .clip(RoundedCornerShape(100.dp)),
                color = progressIndicatorForegroundColor,
                trackColor = progressIndicatorTrackColor,
                gapSize = (-10).dp,
                drawStopIndicator = { }
            )

            // Fills the tasks_completed string with the completed count, then the total, for
            // example "3" and "4".
            ModusText(
                text = text(
                    SharedRes.strings.tasks_completed,
                    completedTaskCount,
                    totalTaskCount
                ),
                style = ModusTheme.typography.smallText1,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                color = ModusTheme.colors.onSurface
            )
        }

        // Each task gets its own lazy item keyed by taskId, so a card keeps its item state when
        // tasks are reordered or change.
        editorAttributesState.value?.forEach { (taskId, taskSpecificAttributesMap) ->
            val isExpanded = expandedStates.value[taskId] ?: true

            item(key = taskId) {
                TaskAttributesContainer(
                    typeViewDisplayItem,
                    taskId,
                    taskSpecificAttributesMap,
                    viewModel,
                    isExpanded,
                    { isExpanded ->
                        expandedStates.value = expandedStates.value.toMutableMap().apply {
                            // The toggle writes a fresh copy of the map. Assigning a new instance
                            // to the MutableState is what triggers recomposition, while changing
                            // the old map in place would not.
                            put(taskId, isExpanded)
                        }
                    },
                    onUiEvent,
                    onValueChanged
                )
            }
        }
    } }
}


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
    // Reads the task's fields by fixed column names, and null or a missing column gives null;
    // woTaskSid is the id passed to every updateField call for this card.
    val taskTitle = taskSpecificAttributesMap?.get("task_description")?.value?.toString()
    val woTaskSid = taskSpecificAttributesMap?.get("wo_task_id")?.value?.toString()
    val actualStartDate =
        taskSpecificAttributesMap?.get("task_actual_start_date")?.value?.toString()
    val actualFinishDate =
        taskSpecificAttributesMap?.get("task_actual_finish_date")?.value?.toString()
    // The remembered value is overwritten on every composition, so the button always follows the
    // current data rather than earlier clicks.
    val taskStatus = remember { mutableStateOf(TaskStatus.START) }
    // Checks every attribute of the task, hidden ones included, because the loop below skips only
    // drawing them, not this check.
    var hasError = taskSpecificAttributesMap?.values?.any { !it.errorText.isNullOrBlank() } ?: false
    // A blank start date means START. A start date with a blank finish date, or any attribute with
    // an error, means STOP. Only when both dates are set and there is no error is the task
    // COMPLETE. For example, both dates set but one field showing errorText still shows Stop.
    taskStatus.value = when {
        actualStartDate.isNullOrBlank() -> TaskStatus.START // Task hasn't started
        actualFinishDate.isNullOrBlank() || hasError -> TaskStatus.STOP // Task not finished
        else -> TaskStatus.COMPLETE // Task completed
    }

    // Turns the chevron 180 degrees while the card is expanded and animates back to 0 when it is
    // collapsed.
    val rotationState by animateFloatAsState(targetValue = if (isExpanded) 180f else 0f)

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .animateContentSize(animationSpec = tween(durationMillis = 300, easing = EaseInOut))
            .kmpTestTag("TaskContainerTag")
        ,
        shape = RoundedCornerShape(8.dp),
        backgroundColor = ModusTheme.colors.background,
        border = BorderStroke(6.dp, ModusTheme.colors.surface)
    ) {
        Column(Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.surface)
                    .clickable { onExpandToggle(!isExpanded) }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(SharedRes.images.chevron_down),
                    contentDescription = "Accordion Drop-Down Arrow",
                    modifier = Modifier
                        .size(45.dp)
                        .padding(8.dp)
                        .rotate(rotationState)
                        .kmpTestTag("TaskExpandAndCollapseButton")
                    ,
                    tint = ModusTheme.colors.onSurface
                )

                ModusText(
                    text = taskTitle ?: "",
                    style = ModusTheme.typography.h4,
                    modifier = Modifier.weight(1f),
                    color = ModusTheme.colors.onSurface
                )
                when (taskStatus.value) {
                    TaskStatus.START -> {
                        // Records the current time, cut to whole seconds, as the start date, then
                        // reports the view model's task maps read after that call. Once the new
                        // date reaches the data, the status above becomes STOP.
                        StartButton(
                            onClick = {
                                viewModel.updateField(
                                    woTaskSid,
                                    "task_actual_start_date",
                                    truncateToSeconds(Clock.System.now())
                                )
                                onValueChanged.invoke(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        typeViewDisplayItem.attributeColumnName,
                                        viewModel.editorAttributes.value?.values?.toList()
                                    )
                                )
                            }
                        )
                    }

                    TaskStatus.STOP -> {
                        // Records the finish time the same way. On the next composition the task
                        // is COMPLETE unless one of its attributes has an error.
                        StopButton(
                            onClick = {
                                viewModel.updateField(
                                    woTaskSid,
                                    "task_actual_finish_date",
                                    newValue = truncateToSeconds(Clock.System.now())
                                )
                                onValueChanged.invoke(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        typeViewDisplayItem.attributeColumnName,
                                        viewModel.editorAttributes.value?.values?.toList()
                                    )
                                )
                            }
                        )
                    }

                    else -> {
                        // Shown for completed tasks; no click handler is passed, so there is no
                        // start or stop action.
                        CompleteButton(
                            modifier = Modifier
                                .heightIn(min = 40.dp)
                                .padding(horizontal = 2.dp)
                            ,
                        )
                    }
                }
            }

            if (isExpanded) {
                // key(attributeColumn) ties each Attribute's composition state to its column
                // rather than to its position in the map.
                taskSpecificAttributesMap?.forEach { (attributeColumn, attributeValue) ->
                    key(attributeColumn) {
                        // Hidden attributes take no space, but their errors still count toward the
                        // STOP status above.
                        if (attributeValue.visible) {
                            Attribute(
                                attributeValue,
                                {
                                    // A field edit goes through the same path as the buttons: it
                                    // is stored under this task and column, then all task maps are
                                    // sent upward under the outer attribute's column name.
                                    viewModel.updateField(woTaskSid, attributeColumn, it.value)
                                    onValueChanged.invoke(
                                        AttributeEditorUiEvent.ValueChangedEvent(
                                            typeViewDisplayItem.attributeColumnName,
                                            viewModel.editorAttributes.value?.values?.toList()
                                        )
                                    )
                                },
                                onUiEvent
                            )
                        }
                    }
                }
                // Leaves a gap below the last field of an expanded card.
                Spacer(modifier = Modifier.size(12.dp))
            }
        }
    }
}

@Composable
private fun StartButton(onClick: () -> Unit) {
    // Pill button for recording a task's start time.
    ModusButton(
        text = text(SharedRes.strings.start),
        leadingIcon = SharedRes.images.ic_start,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        onClick = onClick
    )
}

@Composable
private fun StopButton(onClick: () -> Unit) {
    // Same as StartButton but styled as an error, for recording a task's finish time.
    ModusButton(
        text = text(SharedRes.strings.stop),
        leadingIcon = SharedRes.images.ic_stop,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.ERROR_SOLID,
        onClick = onClick
    )
}

/**
 * Written as a BoxScope extension so it can center itself inside the outer Box in
 * TypeViewTasksComposable.
 */
@Composable
private fun BoxScope.NoTasksFound() {
    ModusText(
        text = text(SharedRes.strings.no_tasks_found),
        style = ModusTheme.typography.h4,
        modifier = Modifier.align(Alignment.Center),
        color = ModusTheme.colors.onSurface
    )
}
