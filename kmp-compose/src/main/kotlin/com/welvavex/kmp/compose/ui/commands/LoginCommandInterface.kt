/*
 * Defines the contract for a login command and the view state it drives. ViewState is self-typed
 * so update returns the concrete state type, letting execute emit a Flow of that type and
 * handleLogin emit errors through a FlowCollector of it.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.model.Agreement
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.content.login.DialogArgs
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tables.Organisation
import tables.user.UserAccount

interface LoginCommandInterface {
    interface ViewState<T : ViewState<T>> {
        val username: String
        val ssoUsername: String
        val password: String
        /**
         * Compared with password after login; a match keeps the password in state.
         */
        val devPassword: String
        val isCredentialsError: Boolean
        val progressMessage: String
        val percentComplete: Float?
        val showProgressDialog: Boolean
        val loginViewContentState: LoginViewContentState
        val showBottomSheet: Boolean
        val hasPendingAgreements: Boolean
        val agreements: List<Agreement>
        val showAppUpgradeDialog: Boolean
        val dialogArgs: DialogArgs?
        val usedCredentialsService: Boolean
        val agreementsIndex: Int
        val snackbarState: SnackbarState

        /**
         * Copy-style update where each argument defaults to the current value; username,
         * ssoUsername, devPassword, percentComplete and usedCredentialsService cannot be changed
         * through it.
         */
        fun update(
            password: String = this.password,
            progressMessage: String = this.progressMessage,
            isCredentialsError: Boolean = this.isCredentialsError,
            snackbarState: SnackbarState = this.snackbarState,
            showProgressDialog: Boolean = this.showProgressDialog,
            loginViewContentState: LoginViewContentState = this.loginViewContentState,
            showBottomSheet: Boolean = this.showBottomSheet,
            hasPendingAgreements: Boolean = this.hasPendingAgreements,
            agreements: List<Agreement> = this.agreements,
            showAppUpgradeDialog: Boolean = this.showAppUpgradeDialog,
            dialogArgs: DialogArgs? = this.dialogArgs,
            agreementsIndex: Int = this.agreementsIndex,
        ): T
    }

    suspend fun <T : ViewState<T>> execute(state: ViewState<T>, onNavigate: (String) -> Unit): Flow<T>

    /**
     * Returns null on failure; the emitter lets an implementation show its own error state.
     */
    suspend fun <T : ViewState<T>> handleLogin(
        state: T,
        org: Organisation,
        username: String,
        password: String,
        ssoUsername: String,
        emitter: FlowCollector<T>
    ): UserAccount?
}
