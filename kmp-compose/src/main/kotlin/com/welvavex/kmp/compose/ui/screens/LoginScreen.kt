package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.login.LoginViewModel

import moe.tlaster.precompose.koin.koinViewModel

import unnamed.LoginView

/**
 * Login screen using the reusable ui module LoginView.
 * Wraps LoginView in ScreenWrapper.
 * Uses Koin DI with koinViewModel for automatic dependency injection.
 */
object LoginScreen {
    const val route = "/login"
    const val title = "Login"

    /**
     * Content composable function that wraps LoginView in ScreenWrapper.
     *
     * @param modifier Modifier for the screen.
     * @param onNavigate Callback to navigate to another screen (route).
     */
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onNavigate: (String) -> Unit = {},
    ) {
        ScreenWrapper(
            modifier = modifier,
            title = title,
            showBackButton = false,
            onBack = { onNavigate("") },
        ) {
            val viewModel = koinViewModel<LoginViewModel>()

            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                LoginView(
                    uiState = viewModel.uiState.collectAsState(),
                    onLoginEvent = viewModel::onLoginEvent,
                    onNavigate = onNavigate,
                )
            }

            // Registers the view model as sync listener; on disposal unregisters it and clears the password.
            DisposableEffect(Unit) {
                // Keyed on Unit, so the listener is registered once when the screen enters
                // composition and not again on recomposition. The onDispose block captures this
                // same viewModel, so it unregisters exactly the instance registered here.
                SyncEventListeners.registerListener(viewModel)

                onDispose {
                    // Unregistering before clearing stops further sync events from reaching the
                    // view model once the password is cleared.
                    SyncEventListeners.unregisterListener(viewModel)
                    viewModel.clearPassword()
                }
            }
        }
    }
}
