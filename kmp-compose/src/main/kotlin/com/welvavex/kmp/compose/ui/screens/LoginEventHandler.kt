/*
 * Adapts a login view model to a plain (LoginEvent) -> Unit function, passing each event straight
 * to onLoginEvent.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginViewModel

private class LoginEventHandler(private val viewModel: LoginViewModel) : (LoginEvent) -> Unit {
    override fun invoke(event: LoginEvent) {
        viewModel.onLoginEvent(event)
    }
}
