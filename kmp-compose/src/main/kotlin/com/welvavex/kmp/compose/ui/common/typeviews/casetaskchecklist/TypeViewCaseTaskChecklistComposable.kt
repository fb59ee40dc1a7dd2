/*
 * Shows a checklist attribute editor: a progress header, then one collapsible card per checklist
 * entry, or a centred "no checklist" message when the count is not positive. The view model's
 * state flow drives the whole view, and an activation event carrying the incoming attribute state
 * is sent to the view model when the view first enters composition. Each card reads its id, title
 * and help text from fixed keys of its attribute map, shows the help text in a persistent tooltip,
 * and draws each visible attribute through Attribute. An edit in a card does not reach the caller
 * directly: it becomes an update event to the view model, carrying the card id, the column name,
 * the new value and the caller's onValueChanged callback.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.RichTooltip
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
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
import com.welvavex.kmp.util.StringUtils
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

object TypeViewCaseTaskChecklistComposable {
    /**
     * Prefix for the public tags below, which tests use to find the expand header row and the info
     * tooltip box.
     */
    private const val TAG_PREFIX = "TypeViewCaseTaskChecklistComposable"
    const val TAG_EXPAND_BUTTON = "$TAG_PREFIX - ExpandButton"
    const val TAG_INFO_BUTTON = "$TAG_PREFIX - InfoButton"

    /**
     * Entry point: it collects the view model state, sends the activation once, and picks the
     * checklist or the empty message from state.count.
     */
    @Composable
    fun Content(
        viewModel: TypeViewCaseTaskChecklistViewModel,
        attributeUiState: AttributeUiState,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
    ) {
        // Each emission of the view model's state flow recomposes this content with the new
        // snapshot.
        val state by viewModel.state.collectAsState()
        // Keyed on Unit, so OnActivate is sent once per entry into composition; a different
        // attributeUiState passed on a later recomposition does not re-send it.
        LaunchedEffect(Unit) { activateAttribute(viewModel, attributeUiState) }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // A count of zero or less shows the empty message even if editorAttributes holds
            // entries, because only count decides the branch.
            if (state.count > 0) {
                // Bound to this viewModel instance, so card edits become events on the same view
                // model that supplies the state.
                val onEvent: (TypeViewCaseTaskChecklistEvent) -> Unit = viewModel::onEvent
                CaseTaskChecklistComposable(
                    state = state,
                    onEvent = onEvent,
                    onUiEvent = onUiEvent,
                    onValueChanged = onValueChanged
                )
            } else {
                NoChecklistFound()
            }
        }
    }

    /**
     * Builds the scrolling list: one unkeyed header item with the progress bar and completed text,
     * then one keyed card item per editorAttributes entry.
     */
    @Composable
    private fun CaseTaskChecklistComposable(
        state: TypeViewCaseTaskChecklistState,
        onEvent: (TypeViewCaseTaskChecklistEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    ) {
        // Remembered so the scroll position survives recomposition while the state updates.
        val listState = rememberLazyListState()
        // At most 400 dp (the list and its scrollbar): the list sits in the form page's own scrolling list.
        Box(Modifier.heightIn(max = 400.dp)) { LazyListScrollable(
            state = listState,
            contentPadding = PaddingValues(bottom = 64.dp),
        ) {

            // The progress lambda is read at draw time. Material3 treats progress as a fraction
            // from 0f to 1f, so completedPercentage must lie in that range; for example, 3 of 4
            // done draws at 0.75. The empty drawStopIndicator leaves no stop dot at the track's
            // end.
            item {
                // ┌─────────────────────────────────────────┐
                // │ Linear Progress Indicator               │
                // └─────────────────────────────────────────┘
                LinearProgressIndicator(
                    progress = { state.completedPercentage },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .height(16.dp)
                        .clip(RoundedCornerShape(100.dp)),
                    color = progressIndicatorForegroundColor,
                    trackColor = progressIndicatorTrackColor,
                    gapSize = (-10).dp,
                    drawStopIndicator = {}
                )
                // ┌─────────────────────────────────────────┐
                // │  number completed of TOTAL              │
                // └─────────────────────────────────────────┘
                ModusText(
                    text = stringResource(
                        SharedRes.strings.case_task_checklist_completed,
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

            // A null editorAttributes draws only the header. Keying each item by its map key ties
            // that card's remembered expand state to its id rather than to its position.
            state.editorAttributes?.forEach { (caCorrectionsId, checklistItemAttributeMap) ->
                item(key = caCorrectionsId) {
                    // ┌─────────────────────────────────────────┐
                    // │ Card                                    │
                    // └─────────────────────────────────────────┘
                    ChecklistAttributesContainer(
                        checklistItemAttributeMap = checklistItemAttributeMap,
                        onEvent = onEvent,
                        onUiEvent = onUiEvent,
                        onValueChanged = onValueChanged,
                    )
                }
            }
        } }
    }

    /**
     * Draws one collapsible card for a checklist entry. Its expand state is local to the card, and
     * its attribute edits are sent to the view model as update events for this entry.
     */
    @Composable
    private fun ChecklistAttributesContainer(
        checklistItemAttributeMap: Map<String, AttributeUiState>?,
        onEvent: (TypeViewCaseTaskChecklistEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    ) {
        // Read from the map under a fixed key; a missing map or key passes null to
        // getStringOrDefault. This id goes into every update event from this card.
        val caCorrectionsId =
            StringUtils.getStringOrDefault(checklistItemAttributeMap?.get("ca_corrections_id")?.value)
        // The title and help text are read the same way, from their own fixed keys.
        val corrDesc = StringUtils.getStringOrDefault(checklistItemAttributeMap?.get("corr_desc")?.value)
        val corrText = StringUtils.getStringOrDefault(checklistItemAttributeMap?.get("corr_text")?.value)

        // Cards start expanded. The chevron turns to 180 degrees while expanded, so the
        // down-pointing image points up, and it animates back to 0 when collapsed.
        var isExpanded by remember { mutableStateOf(true) }

        // Animated rotation for chevron
        val rotationState by animateFloatAsState(
            targetValue = if (isExpanded) 180f else 0f
        )

        // ┌─────────────────────────────────────────┐
        // │  Card                                    │
        // └─────────────────────────────────────────┘
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 8.dp,
                    end = 16.dp
                )
                .animateContentSize(
                    animationSpec = tween(
                        durationMillis = 300,
                        easing = EaseInOut,
                    )
                ),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = ModusTheme.colors.surface
            ),
            border = BorderStroke(6.dp, ModusTheme.colors.surface)
        ) {
            // The header row stays visible in both states; animateContentSize on the card eases
            // the height change when the body below is added or removed.
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                // ┌─────────────────────────────────────────┐
                // │  Header Row                              │
                // └─────────────────────────────────────────┘
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(ModusTheme.colors.surface)
                        .clickable { isExpanded = !isExpanded }
                        .padding(12.dp)
                        .kmpTestTag(TAG_EXPAND_BUTTON)
                    ,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Chevron icon
                    Icon(
                        painter = painterResource(SharedRes.images.chevron_down),
                        contentDescription = "Chevron",
                        modifier = Modifier
                            .size(48.dp)
                            .padding(8.dp)
                            .rotate(rotationState),
                        tint = ModusTheme.colors.onSurface,
                    )

                    // Title
                    ModusText(
                        text = corrDesc,
                        style = ModusTheme.typography.h4,
                        modifier = Modifier.weight(1f),
                        color = ModusTheme.colors.onSurface
                    )

                    // The info button and its tooltip appear only when the help text is non-empty.
                    if (corrText.isNotEmpty()) {
                        // ┌─────────────────────────────────────────┐
                        // │  Info Composable                         │
                        // └─────────────────────────────────────────┘
                        InfoComposable(corrText = corrText)
                    }
                }

                // ┌─────────────────────────────────────────┐
                // │  Expandable Content                      │
                // └─────────────────────────────────────────┘
                if (isExpanded) {
                    // A null map draws no attributes. Every map entry is visited, including the
                    // id, title and help-text keys, and their visibility decides whether they are
                    // drawn.
                    checklistItemAttributeMap?.forEach { (attributeColumn, attributeValue) ->
                        key(attributeColumn) {
                            // Hidden attributes stay in the map but are not drawn, so they cannot
                            // be edited here.
                            if (attributeValue.visible) {
                                // The Attribute's own value callback is wrapped: the new value
                                // goes to the view model as OnUpdateField with this card's id and
                                // column, and the caller's onValueChanged travels inside that
                                // event rather than being called here.
                                Attribute(
                                    attributeUiState = attributeValue,
                                    onValueChanged = { event ->
                                        onEvent(
                                            TypeViewCaseTaskChecklistEvent.OnUpdateField(
                                                caCorrectionId = caCorrectionsId,
                                                name = attributeColumn,
                                                newValue = event.value,
                                                onValueChanged = onValueChanged
                                            )
                                        )
                                    },
                                    onUiEvent = onUiEvent,
                                )
                            }
                        }
                    }

                    // Bottom padding when expanded
                    Spacer(modifier = Modifier.size(12.dp))
                }
            }
        }
    }

    /**
     * Info icon that opens a rich tooltip holding the help text when tapped.
     */
    @Composable
    private fun InfoComposable(modifier: Modifier = Modifier, corrText: String) {
        // Rich tooltip
        val scope = rememberCoroutineScope()
        // Persistent, so the tooltip stays open until dismissed instead of hiding after a timeout.
        val tooltipState = rememberTooltipState(isPersistent = true)

        // The test tag is placed on the tooltip box that wraps the icon button.
        TooltipBox(
            positionProvider = TooltipDefaults.rememberRichTooltipPositionProvider(),
            tooltip = {
                RichTooltip(
                    caretSize = DpSize(14.dp, 9.5.dp),
                    colors = TooltipDefaults.richTooltipColors(
                        containerColor = tooltipBackgroundColor
                    )
                ) {
                    // Vertical padding only; the text keeps the tooltip's own horizontal insets.
                    ModusText(
                        corrText,
                        modifier = Modifier.padding(vertical = 16.dp, horizontal = 0.dp)
                    )
                }
            },
            state = tooltipState,
            modifier = modifier.kmpTestTag(TAG_INFO_BUTTON)
        ) {
            // show() is a suspend call, so it runs in the remembered composition scope; that scope
            // is cancelled when this composable leaves.
            IconButton(
                onClick = { scope.launch { tooltipState.show() } }
            ) {
                // No content description is given, so accessibility services do not announce this
                // icon.
                Icon(
                    painter = painterResource(SharedRes.images.info),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    }

    /**
     * A BoxScope extension so it can use align; the parent box fills the available space, and the
     * message sits at its centre.
     */
    @Composable
    private fun BoxScope.NoChecklistFound() {
        ModusText(
            text = stringResource(SharedRes.strings.case_task_checklist_no_checklist_found),
            style = ModusTheme.typography.h4,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface,
        )
    }
}

/**
 * Wraps the incoming attribute state in OnActivate and passes it to the view model; it is called
 * only from Content's LaunchedEffect.
 */
private suspend fun activateAttribute(
    viewModel: TypeViewCaseTaskChecklistViewModel,
    attributeUiState: AttributeUiState,
) {
    viewModel.onEvent(
        TypeViewCaseTaskChecklistEvent.OnActivate(
            attributeUiState,
        ),
    )
}
