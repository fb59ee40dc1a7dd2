/*
 * Builds the app chooser screen. It gets an AppChooserViewModel from Koin, renders its uiState and
 * sends user actions back to the view model. A collector on uiEventFlow turns each event into a
 * call to onBack or onNavigate, or into a view model update. While the dialog state is true, a
 * logout confirmation dialog is shown.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier

import com.welvavex.kmp.compose.ui.common.LogoutConfirmationDialog
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserScreenComposable
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserViewModel

import kotlinx.coroutines.delay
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

        // The system back press goes through the view model's onNavigate with onBack, rather than
        // calling onBack directly.
        BackHandler {
            viewModel.onNavigate(onBack)
        }

        // The effect is keyed on the flow, so collection restarts only if uiEventFlow returns a
        // different flow instance.
        LaunchedEffect(viewModel.uiEventFlow) {
            viewModel.uiEventFlow.collect {
                when (it) {
                    is NavigationEvents.NavigateBack -> onBack()
                    is NavigationEvents.EmitModulePromotionEvents -> onNavigate(it.promotion)
                    is NavigationEvents.RequestLogout -> viewModel.updateConfirmationDialogState(true)
                    is NavigationEvents.NavigateToLogin -> {
                        // launch returns at once, so the 100 ms wait before onBack does not hold
                        // up collecting later events.
                        viewModel.viewModelScope.launch {
                            delay(100)
                            onBack()
                        }
                    }

                    is NavigationEvents.NavigateToEditControlBar -> onNavigate((it.route))
                    is NavigationEvents.ItemRemoved -> viewModel.removeAppFromChooser(it.module)
                }
            }
        }

        // Each new uiState value recomposes this screen with the new state.
        val state = viewModel.uiState.collectAsState()
        AppChooserScreenComposable(state = state, onAction = viewModel::emitAppChooserEvents)


        if (viewModel.showConfirmationDialogState.value) {
            LogoutConfirmationDialog(
                onConfirm = {
                    viewModel.viewModelScope.launch {
                        viewModel.onConfirmLogout(onBack)
                    }
                },
                onDismiss = { viewModel.updateConfirmationDialogState() }
            )
        }
    }
}
