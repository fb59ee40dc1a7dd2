/*
 * Resets the list view model and sends the sheet's navigation back to drill-down level 0 whenever
 * the sheet turns Hidden.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel

import kotlinx.coroutines.flow.FlowCollector

import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo

@OptIn(ExperimentalMaterial3Api::class)
internal class SheetValueCollector(
    private val expandableListViewModelState: MutableState<ExpandableListViewModel?>,
    private val bottomSheetNavigator: Navigator,
) : FlowCollector<SheetValue> {
    override suspend fun emit(currentValue: SheetValue) {
        if (currentValue == SheetValue.Hidden) {
            // A null view model skips the reset, but navigation still runs.
            expandableListViewModelState.value?.resetFeaturesListUiState()
            // Replacing the placeholder gives "/expandableList/0"; inclusive popUpTo on the route
            // pattern pops the matching entry as well before the new one is pushed.
            bottomSheetNavigator.navigate(
                "/expandableList/{drillDownLevelId}".replace(
                    "{drillDownLevelId}",
                    "0",
                ),
                NavOptions(popUpTo = PopUpTo(route = "/expandableList/{drillDownLevelId}", inclusive = true)),
            )
        }
    }
}
