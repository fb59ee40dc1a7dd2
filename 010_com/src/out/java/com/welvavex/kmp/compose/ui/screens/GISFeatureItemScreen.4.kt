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
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.QuickActionsView
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope

object GISFeatureItemScreen {
    /**
     * The same 16dp is used for horizontal and vertical padding of the unsynced row.
     */
    private val AttributesPadding = 16.dp

    // Lays out the unsynced indicator, the quick actions, the display groups list and the attributes container.
    @Composable
    private fun contentColumn(
        viewModel: GISFeatureItemViewModel,
        raiseEvent: (UIEvent) -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attachmentsUiState: State<AttributesUiState?>,
        quickAction: MutableState<QuickActions?>,
        onQuickActionItemsClicked: MutableState<(Any) -> Unit>,
        onUiEvent: (UIEvent) -> Unit,
        readOnlyUIState: State<WorksAttributesReadOnlyUIState>
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The unsynced icon, framed by dividers above and below, appears only while the item
            // is unsynced. Otherwise the column starts with the quick actions.
            if ((viewModel.isUnsynced()).value) {
                HorizontalDivider(
                    modifier = Modifier
                        .background(color = ModusTheme.colors.outline)
                )
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = AttributesPadding, vertical = AttributesPadding),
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
                    modifier = Modifier
                        .background(color = ModusTheme.colors.outline)
                )
            }
            // Both MutableState values are read during composition, so setting either one
            // recomposes this view. A null quickAction leaves the quick actions out entirely.
            quickAction.value?.let {
                QuickActionsView(
                    quickActions = it,
                    isSheet = false,
                    clickAction = onQuickActionItemsClicked.value
                )
            }
            HorizontalDivider(
                modifier = Modifier
                    .background(color = ModusTheme.colors.outline)
            )
            // The click handler is remembered against raiseEvent, scope, pagerState and
            // attachmentsUiState, so it keeps the same instance across recompositions and is
            // rebuilt only when one of these changes. It is passed the State holder rather than
            // its value, so a click works with the state current at that moment. The group list is
            // null while attachmentsUiState holds null.
            DisplayGroupList(attachmentsUiState.value?.displayGroupList, remember(raiseEvent, scope, pagerState, attachmentsUiState) { { item: DisplayGroupsDisplayItem -> displayGroupClicked(raiseEvent, scope, pagerState, attachmentsUiState, item) } })
            // The toolbar is hidden here.
            AttributesContainer(
                displayToolbar = false,
                attributesContent = { attributesContent(onUiEvent, readOnlyUIState) },
                backgroundColor = ModusTheme.colors.onPrimary
            )
        }
    }
}
