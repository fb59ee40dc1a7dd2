/*
 * Renders the login screen's bottom-sheet content, picking one view from the content state held in
 * the login UI state and turning that view's callbacks into LoginEvent dispatches. Callbacks that
 * close the sheet first hide it in a coroutine on the given scope, then dispatch the follow-up
 * event once that job completes, so the state change comes after the sheet animation. The login
 * content supplies the login colour set and test tags to its children through composition locals.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.layout.Column
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.welvavex.data.model.Agreement
import com.welvavex.kmp.compose.theme.localLoginViewColors
import com.welvavex.kmp.compose.theme.loginViewColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because SheetState is experimental Material3 API; reading uiState.value
 * here makes this function recompose whenever the UI state changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SheetContent(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit,
    scope: CoroutineScope,
    sheetState: SheetState,
) {
    Column() {
        // content based off the state of the view
        when (uiState.value.loginViewContentState) {
            LoginViewContentState.MfaSetupView -> {
                // Each lambda is wrapped in remember keyed on what it captures, so the child gets
                // the same lambda instance across recompositions until the scope, sheet state or
                // dispatcher changes.
                MfaSetupView(
                    onOpenLink = remember(onLoginEvent) {
                        { onLoginEvent(LoginEvent.OpenEBuilderLink) }
                             },
                    onContinue = remember(scope, sheetState, onLoginEvent) {
                        {
                            // invokeOnCompletion runs when the hide job finishes, whether it
                            // completes or is cancelled, so the next content state is sent in
                            // either case.
                            scope.launch {
                                sheetState.hide()
                            }.invokeOnCompletion {
                                // For example, Continue hides the sheet and sets
                                // MfaValidationView; the next recomposition then takes the
                                // verification branch below.
                                onLoginEvent(LoginEvent.SetLoginViewContentState(LoginViewContentState.MfaValidationView))
                            }
                        }
                    }
                )
            }
            LoginViewContentState.MfaValidationView -> {
                MFAVerificationView(
                    mfaVerificationFailure = uiState.value.mfaVerificationFailure,
                    onSubmit = remember(onLoginEvent) { { mfaCode: String, isError: Boolean ->
                        onLoginEvent(LoginEvent.Login(mfaCode, isError))
                    } },
                    onDismiss = remember(scope, sheetState, onLoginEvent) {
                        {
                            scope.launch {
                                sheetState.hide()
                            }.invokeOnCompletion {
                                // Dismissing returns to InitialView, which falls into the else
                                // branch, so the column renders nothing.
                                onLoginEvent(LoginEvent.SetLoginViewContentState(LoginViewContentState.InitialView))
                            }
                        }
                    }
                )
            }
            LoginViewContentState.AgreementsView -> {
                AgreementsView(
                    agreements = uiState.value.agreements,
                    agreementsIndex = uiState.value.agreementsIndex,
                    onAgreementSelected = remember(onLoginEvent) { { agreement: Agreement ->
                        onLoginEvent(LoginEvent.UpdateSelectedAgreement(agreement))
                    } },
                    onContinue = remember(scope, sheetState, onLoginEvent) {
                        {
                            scope.launch {
                                sheetState.hide()
                            }.invokeOnCompletion {
                                // A null selection is dispatched only after the sheet has finished
                                // hiding.
                                onLoginEvent(LoginEvent.UpdateSelectedAgreement(null))
                            }
                        }
                    }
                )
            }
            else -> { /* other states show no sheet content */
            }
        }
    }
}

@Composable
private fun LoginContent(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit,
    onNavigate: (String) -> Unit,
    scope: CoroutineScope
) {
    // Descendants read the login colours and a new LoginViewTestTags instance through these
    // composition locals.
    CompositionLocalProvider(
        localLoginViewColors provides loginViewColors,
        localLoginViewTestTag provides LoginViewTestTags()
    ) {
        Column() {
        }
    }
}

/**
 * Snackbar host content for the [LoginView] scaffold; reads the snackbar host state of the
 * given [ScaffoldState].
 */
@Composable
private fun loginViewSnackbar(
    scaffoldState: ScaffoldState,
    hostState: SnackbarHostState
) {
    scaffoldState.snackbarHostState
}
