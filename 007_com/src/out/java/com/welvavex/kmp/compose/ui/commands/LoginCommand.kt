/*
 * Signs a user in through one of several backends and reports the outcome as a flow of view
 * states. execute first checks the current state and the entered credentials. If any check fails,
 * it emits one error or loading state and stops. Otherwise it hands the state's own flow collector
 * to handleLogin, so handleLogin can emit errors into the same stream while it picks the
 * Construct, Cityworks or Unity login path. A returned account is then turned into the final
 * emitted state.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.repository.AuthCredentialsManagerInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.toBoolean
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.AccountLocked
import com.welvavex.presenter.login.CwLoginManagerInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.login.ErrorWhileRequestingSsoToken
import com.welvavex.presenter.login.ExistingOpenSession
import com.welvavex.presenter.login.InvalidSsoConfiguration
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.isCityworksBackend
import com.welvavex.presenter.login.UnityLoginManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

import tables.Organisation
import tables.user.UserAccount

import unnamed.defaultTokenStore

class LoginCommand(
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val ebLoginManager: EbLoginManagerInterface,
    private val cwLoginManager: CwLoginManagerInterface,
    private val unityLoginManager: UnityLoginManagerInterface,
    private val syncManager: SyncInterface,
    private val oneMobileLoginManager: OneMobileLoginManager,
    private val authCredentialsManagerInterface: AuthCredentialsManagerInterface,
    private val credentialsServiceInterface: CredentialsServiceInterface,
) : LoginCommandInterface {
    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : LoginCommandInterface.ViewState<T>> execute(
        state: LoginCommandInterface.ViewState<T>,
        onNavigate: (String) -> Unit
    ): Flow<T> = flow {
        // While a snackbar or status message is still valid, the flow emits only a loading state;
        // return@flow ends the builder right after that single emit.
        state.snackbarState.ifValid { return@flow emit(state.update(showLoadingIndicator = true)) }
        state.statusMessage.ifValid { return@flow emit(state.update(showLoadingIndicator = true)) }
        val organization = state.ebOrganization
        val username = state.username
        val password = state.password
        val ssoUsername = state.ssoUsername
        // The checks run in order, and only the first match emits. A missing organization comes
        // first. Next comes the case where neither the SSO nor the Construct username is valid,
        // then an invalid password. Each emits an error snackbar with an exit close state. For
        // example, a present organization with both usernames blank hits the second branch.
        when {
            organization == null -> { return@flow emit(state.update(snackbarState = state.snackbarState.copy(showSnackbar = true, message = text(SharedRes.strings.validation_no_saved_organization_match), type = SnackbarType.ERROR), closedState = CloseScreenState(shouldExit = true))) }
            (!isValidSSOUserName(organization, ssoUsername) && !isValidEbUserName(organization, username)) -> { return@flow emit(state.update(snackbarState = state.snackbarState.copy(showSnackbar = true, message = getEmptyFieldsErrorMessage(organization), type = SnackbarType.ERROR), closedState = CloseScreenState(shouldExit = true))) }
            !isValidEbPassword(organization, password) -> { return@flow emit(state.update(snackbarState = state.snackbarState.copy(showSnackbar = true, message = getEmptyFieldsErrorMessage(organization), type = SnackbarType.ERROR), closedState = CloseScreenState(shouldExit = true))) }
        }

        // The cast is unchecked and silenced by the annotation above. Passing this flow's
        // collector lets handleLogin report failures directly into the stream being built.
        val userAccount = handleLogin(state as T, organization, username, password, ssoUsername, this)
        // A null account adds no emission here; on the Construct path the error state has already
        // been emitted.
        if (userAccount != null) { emit(handleUserAccount(userAccount, state)) }
    }

    override suspend fun <T : LoginCommandInterface.ViewState<T>> handleLogin(state: T, org: Organisation, username: String, password: String, ssoUsername: String, emitter: FlowCollector<T>): UserAccount? {
        if (org.isEbuilderBackend()) {
            // An organization without an id throws, and the exception propagates out of the flow
            // to its collector instead of becoming a snackbar.
            val accountId = org.organisationId ?: throw Exception("Welvavex Construct organization is missing the accountId")
            val oAuthJWT = defaultTokenStore(credentialsServiceInterface)?.accessToken
            // The stored access token is used only when it exists and the organization's sso flag
            // reads true; every other case falls back to username and password.
            val loginResult = if (oAuthJWT != null && org.sso?.toBoolean() == true) { ebLoginManager.loginWithSsoToken(oAuthJWT, accountId, org.description) }
            else { ebLoginManager.login(username, password, accountId, org.description) }
            // Failures are reported to the collector; only successful logins yield an account
            return loginResult.fold(
                onSuccess = { it },
                onFailure = { error ->
                    val errorMessage = getErrorMessageFromFailure(error)
                    emitError(emitter, state, errorMessage)
                    null
                }
            )
        }
        // Unity and Cityworks results are returned as they are, without the fold and error
        // emission used on the Construct path.
        return if (UnityApiConfiguration.isSSOLogin()) {
            // In SSO mode only ssoUsername and the description are sent, so the password is
            // ignored. Cityworks organizations go to the Cityworks manager, all others to Unity
            // SSO.
            if (org.isCityworksBackend()) { cwLoginManager.login(ssoUsername, org.description) }
            else { unityLoginManager.ssoLogin(ssoUsername, org.description) }
        } else { unityLoginManager.login(username, password, org.description) }
    }

    /**
     * Four known failure types get specific messages; any other throwable falls back to the
     * generic validation message.
     */
    private fun getErrorMessageFromFailure(error: Throwable): String = when (error) {
        is ExistingOpenSession -> text(SharedRes.strings.open_session_error)
        is InvalidSsoConfiguration -> text(SharedRes.strings.login_error_invalid_sso_configuration)
        is ErrorWhileRequestingSsoToken -> text(SharedRes.strings.login_error_sso_failed)
        is AccountLocked -> text(SharedRes.strings.account_locked_error)
        else -> text(SharedRes.strings.login_validation_error)
    }

    /**
     * Turns login back on and shows the message as an error snackbar, copying the rest of the
     * current snackbar state.
     */
    private suspend fun <T : LoginCommandInterface.ViewState<T>> emitError(emitter: FlowCollector<T>, state: T, message: String) {
        emitter.emit(state.update(loginEnabled = true, snackbarState = state.snackbarState.copy(showSnackbar = true, message = message, type = SnackbarType.ERROR)))
    }
}
