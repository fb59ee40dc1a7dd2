/*
 * Builds the login screen inside a screen wrapper with no back button. The content gets a
 * Koin-provided view model, passes its UI state and event handler to the login view, and keeps the
 * view model subscribed to sync events while the screen is shown. When the screen leaves, it
 * unsubscribes and clears the password.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.login.LoginView
import com.welvavex.kmp.compose.ui.content.login.LoginViewModel
import moe.tlaster.precompose.koin.koinViewModel

object LoginScreen {
    const val route = "/login"
    const val title = "Login"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onNavigate: (String) -> Unit = {}
    ) {
        // Rebuilt only when onNavigate changes, so the wrapper keeps the same callback, which
        // always navigates with an empty string.
        val loginNavigate = remember(onNavigate) {
            { onNavigate("") }
        }

        ScreenWrapper(
            modifier = modifier,
            title = "Login",
            showBackButton = false,
            onNavigate = loginNavigate
        ) {
            // Use PreCompose's koinViewModel
            val loginViewModel: LoginViewModel = koinViewModel()
            Column(modifier = modifier) {
                // Passed on as a State rather than a value, so LoginView recomposes on each new
                // uiState emission.
                val loginUiState = loginViewModel.uiState.collectAsState()
                // Stable reference to the view model's event handler
                val onLoginEvent = remember(loginViewModel) {
                    // Built once per view model instance, so LoginView gets the same handler
                    // across recompositions.
                    loginViewModel::onEvent
                }
                // Directly use LoginView
                LoginView(
                    uiState = loginUiState,
                    onEvent = onLoginEvent,
                    onNavigate = onNavigate
                )
            }
            
            // Register sync listener when screen appears
            // Also cleanup password when screen disappears (e.g., back navigation)
            DisposableEffect(Unit) {
                // Keyed on Unit, so this runs once when the content enters composition. The cast
                // throws if the view model does not implement SyncProgressListenerInterface.
                val listener = loginViewModel as SyncProgressListenerInterface
                SyncEventListeners.registerListener(listener)
                onDispose {
                    // Unregisters the same instance that was registered, so the listener set does
                    // not keep this view model after the screen is gone.
                    SyncEventListeners.unregisterListener(listener)
                    // Clear password whenever screen disappears (navigation back, etc.)
                    loginViewModel.clearPassword()
                }
            }
        }
    }
}
