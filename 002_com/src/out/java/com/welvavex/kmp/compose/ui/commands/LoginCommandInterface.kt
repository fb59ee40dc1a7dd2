package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.model.Agreement
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.login.DialogArgs
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tables.Organisation
import tables.user.UserAccount

/**
 * Interface definition for the login command handler
 */
interface LoginCommandInterface {
    /**
     * Interface for the login view state
     */
    interface ViewState<T : ViewState<T>> {
        val username: String
        val ssoUsername: String
        val password: String
        val devPassword: String
        val isCredentialsError: Boolean
        val progressMessage: String
        val message: String
        val percentComplete: Float?
        val showProgressDialog: Boolean
        val loginViewContentState: LoginViewContentState
        val showBottomSheet: Boolean
        val hasPendingAgreements: Boolean
        val agreements: List<Agreement>
        val showPrompt: Boolean
        val snackBarType: SnackbarType
        val showAppUpgradeDialog: Boolean
        val dialogArgs: DialogArgs?
        val usedCredentialsService: Boolean
        /**
         * Each parameter defaults to the current value, so callers pass only what changes and get
         * back the concrete T. username, ssoUsername, devPassword, percentComplete and
         * usedCredentialsService are not parameters, so update always carries them over unchanged.
         */
        fun update(
            password: String = this.password,
            progressMessage: String = this.progressMessage,
            isCredentialsError: Boolean = this.isCredentialsError,
            message: String = this.message,
            showPrompt: Boolean = this.showPrompt,
            snackbarType: SnackbarType = this.snackBarType,
            showProgressDialog: Boolean = this.showProgressDialog,
            loginViewContentState: LoginViewContentState = this.loginViewContentState,
            showBottomSheet: Boolean = this.showBottomSheet,
            hasPendingAgreements: Boolean = this.hasPendingAgreements,
            agreements: List<Agreement> = this.agreements,
            showAppUpgradeDialog: Boolean = this.showAppUpgradeDialog,
            dialogArgs: DialogArgs? = this.dialogArgs
        ): T
    }

    /**
     * Command action to trigger the login process
     */
    suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>, onNavigate: (String) -> Unit
    ): Flow<T>

    /**
     * Use case logic for attempting the login process with the username and password specified
     * @param state Current UI state to update as progress continues
     * @param org Organization the user attempted to log in with
     * @param username The username to log in with
     * @param password The password to log in with
     * @param ssoUsername The associated SSO/CredentialsService username to log in with
     * @param emitter Flow emitter to push UI state updates to
     */
    suspend fun <T : ViewState<T>> handleLogin(
        state: T, org: Organisation, username: String, password: String, ssoUsername: String, emitter: FlowCollector<T>
    ): UserAccount?
}
