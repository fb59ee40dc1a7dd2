/*
 * Builds desktop previews of LoginView from hand-set LoginUIState values. Each preview wraps a
 * default state in a MutableStateFlow, changes one field with update, and hands the collected
 * State to LoginView. One preview shows a filled SSO list and the other shows the sign-in content.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginView
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import com.welvavex.kmp.compose.ui.content.login.SSOModelData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@Composable
@Preview
fun LoginViewPreview() {
    val loginSSOModelDataList =
        listOf(
            SSOModelData(1L, "Login with ArcGIS Online"),
            SSOModelData(2L, "Login with ArcGIS Enterprise")
        )

    val uiState = MutableStateFlow(LoginUIState())
    uiState.update { it.copy(ssoModelDataList = loginSSOModelDataList) }
    // A StateFlow always holds a value, so collectAsState needs no initial argument.
    LoginView(uiState.collectAsState())
}

@Composable
@Preview
fun LoginUserSignInViewPreview() {
    val uiState = MutableStateFlow(LoginUIState())
    uiState.update { it.copy(contentState = LoginViewContentState.SignInView) }
    LoginView(uiState.collectAsState())
}
