/*
 * Renders two desktop previews of LoginView, each built from a default LoginUIState with one field
 * changed: the first adds two SSO options and the second sets loginState to SignInView. Each
 * builds a MutableStateFlow, updates it, then passes the result of collectAsState to LoginView.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import com.welvavex.kmp.compose.ui.content.login.SSOModelData

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import unnamed.LoginView

/**
 * This LoginViewPreview file shows the {@link [LoginView]} Login Screen
 * with two SSO login options.
 * */
@Preview
@Composable
fun LoginViewPreview() {
    val loginSSOModelDataList = listOf(
        SSOModelData(
            id = 1,
            text = "Login with ArcGIS Online"
        ),
        SSOModelData(
            id = 2,
            text = "Login with ArcGIS Enterprise"
        ),
    )
    // The flow is not remembered, so each recomposition builds a fresh one from the defaults.
    val uiState = MutableStateFlow(LoginUIState())

    uiState.update { loginUIState ->
        loginUIState.copy(
            loginSSOModelDataList = loginSSOModelDataList
        )
    }

    // The update has already run, so the first value collected already includes the SSO list.
    LoginView(uiState = uiState.collectAsState())
}

/**
 * Show the SignInView state of the LoginView Screen
 */
@Preview
@Composable
fun LoginUserSignInViewPreview() {

    val uiState = MutableStateFlow(LoginUIState())

    uiState.update { loginUIState ->
        loginUIState.copy(
            loginState = LoginViewContentState.SignInView
        )
    }

    LoginView(uiState = uiState.collectAsState())
}
