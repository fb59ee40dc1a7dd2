/*
 * Builds the body of the model attributes screen as a full-size column. In order, it shows an
 * unsynced icon framed by dividers when the view model reports unsynced data, then the quick
 * actions when show3DModelButton is set, then a divider, the display group list and a scrollable
 * attribute editor. Values are read through State objects during composition, so Compose
 * recomposes this body when they change. A tap on a display group launches a coroutine on the
 * captured scope, which receives the pager state, the tapped group and attachmentsUiState.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditor
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.module.ui.QuickActionsView
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import com.welvavex.kmp.compose.ui.screens.DisplayGroupList
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Inner Box body of [ModelAttributesScreen.Content].
 * Captures: [viewModel], [show3DModelButton], [onQuickActionItemsClicked], [scope], [pagerState],
 *   [attachmentsUiState], [onUiEvent], [readOnlyUIState].
 */
internal class ModelAttributesContentBoxLambda(
    private val viewModel: ModelAttributesViewModel,
    private val show3DModelButton: Boolean,
    private val onQuickActionItemsClicked: MutableState<((QuickActionItems) -> Unit)?>,
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val attachmentsUiState: State<AttributesUiState?>,
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val readOnlyUIState: State<AttributesUiState?>
) {
    /**
     * Renders the body each time it is composed; boxScope comes from the enclosing
     * BoxWithConstraints.
     */
    @Composable
    operator fun invoke(
        boxScope: BoxWithConstraintsScope
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Unsynced indicator, framed by dividers
            if (viewModel.isUnsynced().value as Boolean) {
                HorizontalDivider(
                    modifier = Modifier.background(ModusTheme.colors.outline)
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp, horizontal = 16.dp),
                    horizontalArrangement = Arrangement.End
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

            if (show3DModelButton) {
                // The handler is read from the MutableState during composition, so assigning a new
                // handler recomposes this call with it.
                QuickActionsView(viewModel.quickActions, false, onQuickActionItemsClicked.value)
            }

            HorizontalDivider(
                modifier = Modifier.background(ModusTheme.colors.outline)
            )

            // This is null when attachmentsUiState holds no value, and the null is passed on to
            // DisplayGroupList.
            val displayGroups = attachmentsUiState.value?.displayGroupList
            // Keyed on scope, pagerState and attachmentsUiState, so the same callback instance
            // survives recompositions until one of those objects changes. The State itself, not
            // its value, is captured, so a tap sees whatever value is current when it runs.
            val onDisplayGroupClick = remember(scope, pagerState, attachmentsUiState) {
                { displayGroup: DisplayGroupsDisplayItem ->
                    launchDisplayGroup(scope, pagerState, attachmentsUiState, displayGroup)
                }
            }
            DisplayGroupList(displayGroups, onDisplayGroupClick)

            Column {
                val scrollState = rememberScrollState()
                // weight(1f) gives the scroller the height left in the inner Column after any
                // unweighted children. rememberScrollState keeps the scroll position across
                // recompositions.
                Scrollable(Modifier.weight(1.0f), scrollState) {
                    // Edits from the editor go straight to onUiEvent; the displayed values come
                    // from readOnlyUIState, not attachmentsUiState.
                    AttributeEditor(readOnlyUIState.value, onUiEvent)
                }
            }
        }
    }

    companion object {
        /**
         * Kept in the companion so the remembered click lambda holds only its three captured
         * values and not the whole instance.
         */
        private fun launchDisplayGroup(
            scope: CoroutineScope,
            pagerState: PagerState,
            attachmentsUiState: State<AttributesUiState?>,
            displayGroup: DisplayGroupsDisplayItem
        ) {
            // Each tap starts a separate coroutine, and the returned Job is discarded, so an
            // earlier launch is not cancelled by a later one.
            scope.launch(block = ModelAttributesContentLaunchLambda(pagerState, displayGroup, attachmentsUiState))
        }
    }
}
