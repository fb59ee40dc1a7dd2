/*
 * Two desktop Compose previews render DomainItemScreen.Content inside DesktopPreviewLayout: one in
 * dark mode, and one with the layout's default theme. Each builds a test state with
 * CreateTestUiState and wraps it with a fixed list of ActionDisplayItem values in a
 * DomainItemUiState. The same state is also passed as the separate state argument. A
 * DomainItemViewModel is resolved through Koin, so rendering needs Koin to be able to supply it.
 * Every callback is an empty lambda, so interactions in the previews have no effect.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout
import com.welvavex.kmp.compose.ui.screens.CreateTestUiState
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import moe.tlaster.precompose.koin.koinViewModel
import org.koin.core.parameter.parametersOf

@Preview
@Composable
private fun DomainItemScreenPreviewDark() {
    val state = CreateTestUiState()
    // The view model is resolved with the single argument false and is passed to Content as
    // attributesViewModel.
    val viewModel = koinViewModel<DomainItemViewModel>(parameters = { parametersOf(false) })

    DesktopPreviewLayout(
        isDarkMode = true,
    ) {
        // The actions come in displayOrder 5, 1, 4, 3, which is not ascending. Each displayText
        // repeats its id and order, so a rendered row can be matched to its item.
        DomainItemScreen.Content(
            uiState = DomainItemUiState(
                state,
                actions = listOf(
                    ActionDisplayItem(
                        id = "10",
                        displayText = "Action 10 - order 5",
                        displayOrder = 5,
                    ),
                    ActionDisplayItem(
                        id = "8",
                        displayText = "Action 8 - order 1",
                        displayOrder = 1,
                    ),
                    ActionDisplayItem(
                        id = "2",
                        displayText = "Action 2 - order 4",
                        displayOrder = 4,
                    ),
                    ActionDisplayItem(
                        id = "9",
                        displayText = "Action 9 - order 3",
                        displayOrder = 3,
                    ),
                ),
            ),
            state = state,
            attributesViewModel = viewModel,
            onAttributeEvent = {},
            onNavigateToAttachments = {},
            onOpenLocallySaveMediaFile = { _, _ -> },
        )
    }
}

@Preview
@Composable
private fun DomainItemScreenPreviewLight() {
    // This is a var because the title override below replaces it with a copy.
    var state = CreateTestUiState()
    val viewModel = koinViewModel<DomainItemViewModel>(parameters = { parametersOf(false) })

    // The copy is made before either use, so both uiState and state carry the "Domain Item Light"
    // title.
    state = state.copy(title = "Domain Item Light")

    // Theme is left to the layout's default
    DesktopPreviewLayout {
        DomainItemScreen.Content(
            uiState = DomainItemUiState(
                state,
                actions = listOf(
                    ActionDisplayItem(
                        id = "10",
                        displayText = "Action 10 - order 5",
                        displayOrder = 5,
                    ),
                ),
            ),
            state = state,
            attributesViewModel = viewModel,
            onAttributeEvent = {},
            onNavigateToAttachments = {},
            onOpenLocallySaveMediaFile = { _, _ -> },
        )
    }
}
