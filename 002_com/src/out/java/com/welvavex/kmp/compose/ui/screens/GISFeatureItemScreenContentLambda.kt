/*
 * Draws the body of a GIS feature item screen as composable content: a full-size column with an
 * optional unsynced marker, optional quick actions, a list of display groups and an attributes
 * editor, in that order. The view model and the State holders passed to the constructor are read
 * during composition, so changes to them redraw the column. Choosing a display group raises an
 * event to the caller first, then starts selectDisplayGroupAttachments in the given coroutine
 * scope to update the pager.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.QuickActionsView
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GISFeatureItemScreenContentLambda(
    private val viewModel: GISFeatureItemViewModel,
    private val raiseEvent: (event: GISFeatureItemScreenEvents) -> Unit,
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val attachmentsUiState: State<AttributesUiState?>,
    private val quickAction: MutableState<QuickActions?>,
    private val onQuickActionItemsClicked: MutableState<(value: QuickActionItems) -> Unit>,
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val readOnlyUIState: State<AttributesUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column (
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reading .value during composition ties this branch to the unsynced status, so the
            // marker row appears or disappears as that value changes.
            if (viewModel.isUnsynced().value) {
                // This divider and the one after the row frame the unsynced icon on both sides.
                HorizontalDivider(
                    modifier = Modifier.background(ModusTheme.colors.outline)
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    Image(
                        painter = painterResource(SharedRes.images.ic_unsynced),
                        contentDescription = stringResource(SharedRes.strings.unsynced),
                        modifier = Modifier.kmpTestTag("Unsynced Icon")
                    )
                }
                HorizontalDivider(
                    modifier = Modifier.background(ModusTheme.colors.outline)
                )
            }
            // Quick actions render only when a value is present. The click handler is read from
            // onQuickActionItemsClicked at composition, so the view gets whatever handler is
            // current then.
            quickAction.value?.let {
                QuickActionsView(
                    quickActions = it,
                    rotateIcon = false,
                    onMenuItemClick = onQuickActionItemsClicked.value,
                )
            }
            HorizontalDivider(
                modifier = Modifier.background(ModusTheme.colors.outline)
            )
            // If attachmentsUiState holds null, the list receives null rather than a group list.
            // The selection callback is wrapped in remember, keyed on raiseEvent, scope,
            // pagerState and attachmentsUiState, so it is rebuilt only when one of those changes.
            DisplayGroupList(
                displayGroupList = attachmentsUiState.value?.displayGroupList,
                onDisplayGroupSelectedEvent = remember(raiseEvent, scope, pagerState, attachmentsUiState) {
                    { displayGroup: DisplayGroupsDisplayItem ->
                        raiseEvent(GISFeatureItemScreenEvents.OnDisplayGroupSelectedEvent(displayGroup))
                        // The pager work is launched in scope, so the click handler returns right
                        // after raising the event without waiting for the selection to finish.
                        scope.launch {
                            selectDisplayGroupAttachments(pagerState, displayGroup, attachmentsUiState)
                        }
                    }
                }
            )
            // The tablet flag is fixed to false here. The editor content reads readOnlyUIState and
            // sends editor events to onUiEvent.
            AttributesContainer(
                isTabletDevice = false,
                attributesEditorContent = {
                    attributesEditorContent(onUiEvent, readOnlyUIState)
                },
                backgroundColor = ModusTheme.colors.onPrimary
            )
        }
    }

}
