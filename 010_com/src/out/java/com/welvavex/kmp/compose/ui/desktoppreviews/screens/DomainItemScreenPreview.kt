/*
 * Shows DomainItemScreen.Content in a dark and a light desktop preview. Each preview builds a test
 * state, resolves a DomainItemViewModel through Koin, wraps the content in ModusTheme and passes
 * no-op callbacks, so tab changes, key navigation and toasts do nothing.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.screens.CreateTestUiState
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.parametersOf

@Preview
@Composable
private fun DomainItemScreenPreviewDark() {
    // The same state object is used both as attributesState and as selectedDomainItem below, so
    // both inputs describe one item.
    val state = CreateTestUiState()
    // Passes one Boolean, false, as the Koin parameter when the view model is created.
    val viewModel = koinViewModel<DomainItemViewModel>(parameters = { parametersOf(false) })
    ModusTheme(isDarkTheme = true) {
        // The four actions are listed with order values 5, 1, 4, 3, which is not ascending, so the
        // sample list is out of order.
        DomainItemScreen.Content(
            attributesState = state,
            test = viewModel,
            domainItemState = DomainItemUiState(
                selectedDomainItem = state,
                actions = listOf(
                    ActionDisplayItem(
                        uuid = "10",
                        title = "Action 10 - order 5",
                        order = 5,
                    ),
                    ActionDisplayItem(
                        uuid = "8",
                        title = "Action 8 - order 1",
                        order = 1,
                    ),
                    ActionDisplayItem(
                        uuid = "2",
                        title = "Action 2 - order 4",
                        order = 4,
                    ),
                    ActionDisplayItem(
                        uuid = "9",
                        title = "Action 9 - order 3",
                        order = 3,
                    ),
                ),
            ),
            changeTab = {},
            navigateToKey = {},
            toastMessage = { _, _ -> },
        )
    }
}

@Preview
@Composable
private fun DomainItemScreenPreviewLight() {
    // Declared var only so the copy below can replace it before it is used.
    var state = CreateTestUiState()
    val viewModel = koinViewModel<DomainItemViewModel>(parameters = { parametersOf(false) })
    // copy keeps every other field of the test state and changes only the name.
    state = state.copy(name = "Domain Item Light")
    ModusTheme(isDarkTheme = false) {
        // Only one action is given here, so this preview shows a single-item list.
        DomainItemScreen.Content(
            attributesState = state,
            test = viewModel,
            domainItemState = DomainItemUiState(
                selectedDomainItem = state,
                actions = listOf(
                    ActionDisplayItem(
                        uuid = "10",
                        title = "Action 10 - order 5",
                        order = 5,
                    ),
                ),
            ),
            changeTab = {},
            navigateToKey = {},
            toastMessage = { _, _ -> },
        )
    }
}
