/*
 * Shows a checklist attribute editor driven by a view model. Content sends an Init event once,
 * then collects the view model state and shows either a scrolling list or a centered empty
 * message. The list starts with a progress bar and a completed-count line, followed by one
 * collapsible card per editorAttributes entry. Each card reads its title and detail text from its
 * attribute map and renders the visible attributes under a parentItemId scope. Attribute edits are
 * rewrapped as OnUpdateField events and sent back to the view model's eventHandler.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DefaultTooltipCaretShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.RichTooltip
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.progressIndicatorForegroundColor
import com.welvavex.kmp.compose.theme.progressIndicatorTrackColor
import com.welvavex.kmp.compose.theme.tooltipBackgroundColor
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.screens.Attribute
import com.welvavex.kmp.compose.ui.screens.parentItemId
import com.welvavex.kmp.util.StringUtils
import com.welvavex.shared.resources.SharedRes

object TypeViewCaseTaskChecklistComposable {

    /**
     * Private prefix shared by the public test tags, so every tag in this object names its owner.
     */
    private const val TAG_PREFIX = "TypeViewCaseTaskChecklistComposable"
    /**
     * Applied through kmpTestTag to each card's clickable header row, so several nodes carry this
     * tag when several cards are shown.
     */
    const val TAG_EXPAND_BUTTON = "$TAG_PREFIX - ExpandButton"
    /**
     * Applied through kmpTestTag to the TooltipBox that wraps the info icon button.
     */
    const val TAG_INFO_BUTTON = "$TAG_PREFIX - InfoButton"


    /**
     * Entry point; the onUiEvent and onValueChanged callbacks are passed down unchanged to every
     * card.
     */
    @Composable
    fun Content(
        viewModel: TypeViewCaseTaskChecklistViewModel,
        attributeUiState: AttributeUiState,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
    ) {
        // Each new state the view model emits recomposes everything below this point.
        val state by viewModel.state.collectAsState()

        // The Unit key runs Init only on first entry into composition; a later attributeUiState
        // passed in does not trigger a second Init.
        LaunchedEffect(Unit) {
            viewModel.eventHandler(TypeViewCaseTaskChecklistEvent.Init(attributeUiState = attributeUiState))
        }

        Box(modifier = Modifier.fillMaxSize()) {

            // The list appears only for a count above zero, so zero (or a negative count) shows
            // the empty message.
            if (state.count > 0) {
                CaseTaskChecklistComposable(
                    state,
                    viewModel::eventHandler,
                    onUiEvent,
                    onValueChanged
                )
            } else {
                // Called inside the Box so the BoxScope receiver is available for centring.
                NoChecklistFound()
            }

        }
    }

    /**
     * Builds the lazy list: one fixed header item followed by one item per checklist entry.
     */
    @Composable
    private fun CaseTaskChecklistComposable(
        state: TypeViewCaseTaskChecklistState,
        onEvent: (TypeViewCaseTaskChecklistEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
    ) {
        val listState = rememberLazyListState()

        // The 64 dp bottom content padding leaves empty space after the last card.
        LazyListScrollable(
            state = listState,
            contentPadding = PaddingValues(bottom = 64.dp)
        ) {

            // The progress bar and count text share one item, so they scroll together as a single
            // header.
            item {
                // Material3 reads progress as a fraction from 0 to 1, so completedPercentage is
                // drawn on that scale; the lambda is read at draw time.
                LinearProgressIndicator(
                    progress = { state.completedPercentage },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 16.dp,
                        )
                        .height(16.dp)
                        .clip(RoundedCornerShape(100.dp)),
                    color = progressIndicatorForegroundColor,
                    trackColor = progressIndicatorTrackColor,
                    gapSize = (-10).dp,
                    // No stop indicator is drawn at the end of the track
                    drawStopIndicator = {},
                )

                // Fills the format string with completed and total counts, for example 3 and 8 for
                // three of eight items done.
                ModusText(
                    text = stringResource(
                        resource = SharedRes.strings.case_task_checklist_completed,
                        state.completedCount,
                        state.count
                    ),
                    style = ModusTheme.typography.smallText1,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 16.dp,
                            top = 16.dp,
                            end = 16.dp,
                            bottom = 8.dp
                        ),
                    color = ModusTheme.colors.onSurface,
                )
            }

            // A null editorAttributes leaves only the header. Lazy list keys must be unique, so
            // each outer map key can appear only once, and Compose rejects a duplicate key.
            state.editorAttributes?.forEach { (caCorrectionsId, checklistItemAttributeMap) ->
                item(key = caCorrectionsId) {
                    ChecklistAttributesContainer(
                        checklistItemAttributeMap = checklistItemAttributeMap,
                        onEvent = onEvent,
                        onUiEvent = onUiEvent,
                        onValueChanged = onValueChanged
                    )
                }
            }
        }
    }

    /**
     * One collapsible card for a single checklist entry; the map goes from column name to that
     * column's attribute UI state.
     */
    @Composable
    private fun ChecklistAttributesContainer(
        checklistItemAttributeMap: Map<String, AttributeUiState>?,
        onEvent: (TypeViewCaseTaskChecklistEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
    ) {
        // Reads a fixed column from the map. A null map, missing key or null value falls back to
        // whatever getStringOrDefault returns. This id is taken from the map, not from the lazy
        // item key.
        val caCorrectionsId = StringUtils.getStringOrDefault(checklistItemAttributeMap?.get("ca_corrections_id")?.value)
        val corrDesc = StringUtils.getStringOrDefault(checklistItemAttributeMap?.get("corr_desc")?.value)
        val corrText = StringUtils.getStringOrDefault(checklistItemAttributeMap?.get("corr_text")?.value)

        // Cards start expanded. Plain remember is used, so a card that scrolls out of composition
        // comes back expanded.
        var isExpanded by remember { mutableStateOf(true) }

        // The chevron turns 180 degrees while expanded and 0 while collapsed, animating between
        // the two on each toggle.
        val rotationState by animateFloatAsState(targetValue = if (isExpanded) 180f else 0f)

        // animateContentSize eases the height change over 300 ms when the attribute body is added
        // or removed.
        Card(
            shape = RoundedCornerShape(8.dp),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 8.dp,
                    end = 16.dp
                ).animateContentSize(
                    animationSpec = tween(
                        300,
                        easing = EaseInOut
                    )
                ),
            colors = CardDefaults.cardColors(
                containerColor = ModusTheme.colors.surface
            ),
            border = BorderStroke(6.dp, ModusTheme.colors.surface),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The whole header row toggles the card. Because clickable comes before padding,
                // the 12 dp padding is inside the touch area.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = kmpTestTag(Modifier
                        .fillMaxWidth()
                        .background(ModusTheme.colors.surface)
                        .clickable {
                            // Flipping this drives both the chevron rotation and whether the body
                            // below is composed.
                            isExpanded = !isExpanded
                        }
                        .padding(12.dp), TAG_EXPAND_BUTTON)
                ) {
                    Icon(
                        painter = painterResource(resource = SharedRes.images.chevron_down),
                        contentDescription = "Chevron",
                        modifier = Modifier
                            .size(48.dp)
                            .padding(8.dp)
                            .rotate(rotationState),
                        tint = ModusTheme.colors.onSurface
                    )
                    ModusText(
                        text = corrDesc,
                        style = ModusTheme.typography.h4,
                        modifier = Modifier
                            .weight(1f),
                        color = ModusTheme.colors.onSurface,
                    )

                    // The info button appears only when corr_text is not empty.
                    if (corrText.isNotEmpty()) {
                        InfoComposable(
                            corrText = corrText
                        )
                    }

                }

                // A collapsed card composes no attributes at all, so their composition state is
                // dropped until the card is expanded again.
                if (isExpanded) {
                    // Nested Attribute composables can read this entry's id through the
                    // parentItemId composition local.
                    CompositionLocalProvider(parentItemId provides caCorrectionsId) {
                        // map is used only for iteration, in the map's own order.
                        // key(attributeColumn) ties each attribute's composition state to its
                        // column name, not to its position.
                        checklistItemAttributeMap?.map { (attributeColumn, attributeValue) ->
                            key(attributeColumn) {
                                // Hidden attributes still get a keyed group but render nothing.
                                if (attributeValue.visible) {
                                    // Only event.value is kept from the attribute's event; it is
                                    // sent with the entry id and column name, and onValueChanged
                                    // travels inside the event instead of being called here.
                                    Attribute(
                                        uiState = attributeValue,
                                        onEvent = { event ->
                                            onEvent(
                                                TypeViewCaseTaskChecklistEvent.OnUpdateField(
                                                    caId = caCorrectionsId,
                                                    fieldName = attributeColumn,
                                                    value = event.value,
                                                    onValueChanged = onValueChanged
                                                )
                                            )
                                        },
                                        onUiEvent = onUiEvent
                                    )
                                }
                            }
                        }
                    }

                    // The 12 dp gap after the attributes exists only while the card is expanded.
                    Spacer(modifier = Modifier.size(12.dp))
                }

            }
        }
    }

    /**
     * Info icon that opens a tooltip showing the corr_text detail.
     */
    @Composable
    private fun InfoComposable(
        modifier: Modifier = Modifier,
        corrText: String
    ) {
        // Needed because TooltipState.show suspends. This scope is cancelled when the composable
        // leaves composition.
        val coroutineScope: CoroutineScope = rememberCoroutineScope()
        // Starts hidden. With isPersistent set to true, the tooltip does not time out on its own
        // and stays until it is dismissed.
        val tooltipState = rememberTooltipState(initialIsVisible = false, isPersistent = true)

        // The rich-tooltip position provider places the bubble relative to the anchored icon
        // button.
        TooltipBox(
            positionProvider = TooltipDefaults.rememberRichTooltipPositionProvider(),
            tooltip = {
                RichTooltip(
                    caretShape = DefaultTooltipCaretShape(DpSize(14.dp, 9.5f.dp)),
                    colors = TooltipDefaults.richTooltipColors(
                        containerColor = tooltipBackgroundColor,
                    ),
                ) {
                    ModusText(
                        text = corrText,
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
                    )
                }
            },
            state = tooltipState,
            modifier = kmpTestTag(modifier, TAG_INFO_BUTTON)
        ) {
            // Each click starts a new coroutine that shows the tooltip; clicks do not hide it.
            IconButton(
                onClick = {
                    coroutineScope.launch {
                        tooltipState.show()
                    }
                },
            ) {
                infoButtonIcon()
            }
        }
    }

    /**
     * Declared on BoxScope so the message can use align(Alignment.Center); it is callable only
     * inside a Box.
     */
    @Composable
    private fun BoxScope.NoChecklistFound() {
        ModusText(
            text = stringResource(resource = SharedRes.strings.case_task_checklist_no_checklist_found),
            style = ModusTheme.typography.h4,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface,
        )
    }
}
