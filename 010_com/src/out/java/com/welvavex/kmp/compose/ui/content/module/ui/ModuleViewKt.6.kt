package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey

private fun mapEventCallback(mapViewModel: MapViewModel, mapEvent: MapEvent) {
    mapViewModel.onMapEvent(mapEvent)
}

private fun moduleViewEventCallback(moduleViewModel: ModuleViewModel, moduleViewEvents: ModuleViewEvents) {
    moduleViewModel.raiseEvent(moduleViewEvents)
}


@Composable
private fun clearWorkActivitiesDialog(
    dialogState: DialogState,
    moduleViewModel: ModuleViewModel
) {
    DialogComposable(
        dialogState = dialogState,
        dismissDialog = {
            // Only the confirming action clears; any other outcome just closes the dialog.
            when (it.performedAction) {
                DialogAction.POSITIVE -> {
                    // The safe cast yields null when the key is absent or the value is not a List.
                    // The element type is not checked at runtime, so any list passes through as
                    // List<String>.
                    val clearQueryIds = it.extraArgs?.get(ExtraArgKey.CLEAR_QUERY_IDS) as? List<String>
                    moduleViewModel.raiseEvent(
                        ModuleViewEvents.OnClearWorkActivitiesEvent(clearQueryIds = clearQueryIds)
                    )
                }
                else -> moduleViewModel.dismissClearWorkActivitiesDialog()
            }
        },
    )
}

private fun activeScreenEffect(
    moduleViewModel: ModuleViewModel,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // The flag is raised when this effect enters composition and is always lowered in onDispose,
    // so it is true only while the composable is on screen.
    moduleViewModel.setActiveScreen(isIUIScreenActive = true)
    return scope.onDispose {
        moduleViewModel.setActiveScreen(isIUIScreenActive = false)
    }
}

@Composable
private fun filterBadgedBox(moduleViewModel: ModuleViewModel) {
    BadgedBox(
        badge = {
            val isFilterApplied = moduleViewModel.filterConfigHelper.isFilterApplied(
                classificationId = GlobalState.currentClassificationId
            )
            if (isFilterApplied) {
                // The badge has empty content, so it shows as a small dot, nudged onto the icon's
                // corner.
                Badge(
                    modifier = Modifier
                        .size(9.dp)
                        .offset(x = (-4).dp, y = 6.dp),
                    backgroundColor = ModusTheme.colors.primary,
                    content = {}
                )
            }
        },
        modifier = Modifier.size(30.dp)
    ) {
        // The icon has a null contentDescription, so it is treated as decorative.
        Icon(
            imageVector = Icons.Outlined.MoreVert,
            contentDescription = null
        )
    }
}

private fun LazyListScope.allFilterBarLazyRow(
    selectedTabIndex: Int,
    moduleUiState: State<ModuleViewState>,
    selectedQueryUiState: State<QueryState>,
    moduleViewModel: ModuleViewModel,
    sortOptions: SnapshotStateMap<String, List<SortOptionsListState>>
) {
        // The queries chip is added only when the module supports queries.
        if (moduleUiState.value.isQueriesSupported){
            item {
                QueriesChip(
                    selectedQueryUiState = selectedQueryUiState.value,
                    onClickEvent = moduleViewModel::raiseEvent
                )
            }
        }
        // The sort chip is shown only on the tabs before the map tab.
        if (selectedTabIndex < ModuleViewScreens.MAP.ordinal) {

            item {
                    // With no current classification, the lookup still runs with a fallback key. A
                    // key with no entry gives an empty list through orEmpty, so the chip then
                    // shows no selected options.
                    val classificationId = GlobalState.currentClassificationId ?: ""
                    SortByChip(
                        selectedSortOptions = sortOptions[classificationId].orEmpty().filter { it.isSelected },
                        onClickEvent = moduleViewModel::raiseEvent
                    )

            }
        }

    }
