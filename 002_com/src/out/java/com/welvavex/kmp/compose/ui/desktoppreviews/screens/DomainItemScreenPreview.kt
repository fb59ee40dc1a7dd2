/*
 * Two desktop previews render DomainItemScreen.Content, one in the dark ModusTheme and one in the
 * light. Each builds a default CreateTestUiState and gets a DomainItemViewModel from Koin with the
 * parameter false. Each then passes that state both inside DomainItemUiState and on its own, with
 * empty callbacks.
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

/**
 * Static preview of the domain item content (desktop). 
 */
@Preview
@Composable
private fun DomainItemScreenPreviewDark() {
    val base = CreateTestUiState()
    // koinViewModel resolves the view model through Koin, so a Koin definition for
    // DomainItemViewModel must be available when the preview runs.
    val demoViewModel = koinViewModel<DomainItemViewModel> {
        parametersOf(false)
    }
    ModusTheme(isDarkTheme = true) {
        // The four action items carry order values 5, 1, 4, 3, so they are not listed in ascending
        // order.
        DomainItemScreen.Content(
            uiState = DomainItemUiState(
                createTestUiState = base,
                actionDisplayItems = listOf(
                    ActionDisplayItem(id = "10", name = "Action 10 - order 5", order = 5),
                    ActionDisplayItem(id = "8", name = "Action 8 - order 1", order = 1),
                    ActionDisplayItem(id = "2", name = "Action 2 - order 4", order = 4),
                    ActionDisplayItem(id = "9", name = "Action 9 - order 3", order = 3),
                )
            ),
            createTestUiState = base,
            popBackStack = {},
            bottomSheetDismissRequest = {},
            demoViewModel = demoViewModel,
            ota = { _, _ -> }
        )
    }
}

@Preview
@Composable
private fun DomainItemScreenPreviewLight() {
    var base = CreateTestUiState()
    val demoViewModel = koinViewModel<DomainItemViewModel> {
        parametersOf(false)
    }
    // copy keeps the defaults and swaps only the title. Reassigning base before use means both
    // state arguments below receive the renamed instance.
    base = base.copy(title = "Domain Item Light")
    ModusTheme(isDarkTheme = false) {
        DomainItemScreen.Content(
            uiState = DomainItemUiState(
                createTestUiState = base,
                actionDisplayItems = listOf(
                    ActionDisplayItem(id = "10", name = "Action 10 - order 5", order = 5),
                )
            ),
            createTestUiState = base,
            popBackStack = {},
            bottomSheetDismissRequest = {},
            demoViewModel = demoViewModel,
            ota = { _, _ -> }
        )
    }
}
