/*
 * Connects the app chooser screen to its view model. User actions are passed to the view model,
 * and the view model's event flow is turned into navigation: logout, app selection and child
 * selection each map to a callback. The UI is drawn from uiState, and a logout confirmation dialog
 * appears while the view model's dialog flag is set. Back presses and logout events both go
 * through viewModel.onNavigate with onBack.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.LogoutConfirmationDialog
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserScreenComposable
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserViewModel
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackHandler
import moe.tlaster.precompose.viewmodel.viewModelScope

object AppChooserScreen {

    const val route = "/app-chooser"
    const val title = "App Chooser"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
        onNavigate: (String) -> Unit = {}
    ) {
        val viewModel = koinViewModel<AppChooserViewModel>()
        BackHandler {
            viewModel.onNavigate(onBack)
        }

        // Keyed on the flow itself, so collection restarts only if a different flow instance is
        // returned; events other than the three handled here are ignored.
        LaunchedEffect(viewModel.uiEventFlow) {
            viewModel.uiEventFlow.collect { event ->
                when (event) {
                    is AppChooserEvent.LogoutEvent -> {
                        viewModel.onNavigate(onBack)
                    }
                    is AppChooserEvent.AppSelectEvent -> {
                        onNavigate("/module_detail/{isSingleApp}")
                    }
                    is AppChooserEvent.OpenChildSelectionEvent -> {
                        onNavigate("/projects-list")
                    }
                    else -> {}
                }
            }
        }
        val state = viewModel.uiState.collectAsState()
        AppChooserScreenComposable(
            uiState = state,
            onAppChooserEvent = { event ->
                viewModel.emitAppChooserEvents(event)
            }
        )
        if (viewModel.showConfirmationDialogState.value) {
            // Confirm runs logout, then onBack, then updateConfirmationDialogState, in that order,
            // inside one coroutine on the view model scope; cancel only updates the dialog flag.
            LogoutConfirmationDialog(
                onConfirm = { viewModel.viewModelScope.launch { viewModel.logout(); onBack(); viewModel.updateConfirmationDialogState() } },
                onCancel = { viewModel.updateConfirmationDialogState() },
            )
        }
    }
}
