/*
 * Runs one login attempt as a cold flow of view-state updates that the caller collects and
 * renders. It first shows progress, resets sync and writes the shared UnityApiConfiguration, then
 * hands the organisation to handleLogin, which picks the eBuilder, Cityworks or Unity login
 * manager. The returned account then goes through a fixed chain of checks: MFA setup, then MFA
 * validation, then pending agreements, then a config upgrade dialog. Each check can end the flow
 * with its own screen state. Only an account that passes every check reaches sync selection,
 * credential saving and navigation to the app chooser.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.repository.AuthCredentialsManagerInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.ui.content.login.DialogArgs
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import com.welvavex.kmp.util.info
import com.welvavex.presenter.login.AccountLocked
import com.welvavex.presenter.login.CwLoginManagerInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.login.ErrorWhileRequestingSsoToken
import com.welvavex.presenter.login.ExistingOpenSession
import com.welvavex.presenter.login.InvalidSsoConfiguration
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.UnityLoginManagerInterface
import com.welvavex.presenter.login.isCityworksBackend
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.util.LoginPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import tables.Organisation
import tables.user.UserAccount

/**
 * Keeps no state of its own; every step goes through the injected repository, login managers, sync
 * manager and preferences.
 */
class LoginCommand(
    val globalDataRepository: GlobalDataRepositoryInterface,
    val ebLoginManager: EbLoginManagerInterface,
    val cwLoginManager: CwLoginManagerInterface,
    val unityLoginManager: UnityLoginManagerInterface,
    val syncManager: SyncInterface,
    private val globalPreferences: PrefUtilsInterface,
    val oneMobileLoginManager: OneMobileLoginManager,
    val authCredentialsManagerInterface: AuthCredentialsManagerInterface
) : LoginCommandInterface {
    /**
     * Nothing runs until the returned flow is collected. Every emission is built by calling update
     * on the incoming state, never on a state emitted earlier, and navigation happens through
     * onNavigate rather than through an emission.
     */
    override suspend fun <T : LoginCommandInterface.ViewState<T>> execute(
        state: LoginCommandInterface.ViewState<T>,
        onNavigate: (String) -> Unit
    ): Flow<T> {
        return flow {
            emit(
                state.update(
                    loginInProgressMessage = SharedRes.strings.logging_in.text(),
                    loginShowSnackbar = false,
                    loginSnackbarMessage = SharedRes.strings.empty_string.text(),
                    loginUpdateIsError = false,
                    loginShowProgress = true
                )
            )

            // The sync reset happens before the organisation lookup and the login, so it takes
            // effect even when the flow later stops on a missing organisation or a failed login.
            syncManager.resetSync()

            // if we're using SSO configuration, we may be logging in with the ssoUsername instead of the username
            val username: String =
                if (UnityApiConfiguration.isSSOLogin) state.ssoUsername.ifBlank { state.username } else state.username
            // With SSO on, a blank ssoUsername falls back to username: ssoUsername "" and username
            // "jo" configure the payload with "jo".
            setUpSyncConfig(username, state.password)

            // If no organisation exists, the flow ends after the first emission, which leaves the
            // progress indicator showing.
            val organisation = globalDataRepository.queryOrganisation() ?: return@flow

            // The state is passed as ViewState<T>, but handleLogin needs a T. If the cast fails,
            // the run block below treats it like a failed login. handleLogin receives the raw
            // username and ssoUsername and makes its own SSO choice.
            @Suppress("UNCHECKED_CAST")
            val account = (state as? T)?.let {
                handleLogin(
                    state = it,
                    org = organisation,
                    username = state.username,
                    password = state.password,
                    ssoUsername = state.ssoUsername,
                    emitter = this
                )
            } ?: run {
                // For eBuilder, handleLogin has already emitted a specific error through
                // emitError, so the generic validation error is shown only for the other backends.
                if (!isEbuilderBackend(organisation)) {
                    emit(
                        state.update(
                            loginShowSnackbar = true,
                            loginSnackbarMessage = SharedRes.strings.login_validation_error.text(),
                            loginUpdateIsError = true,
                            loginSnackbarType = SnackbarType.ERROR
                        )
                    )
                }

                return@flow
            }

            // Looked up before the MFA and agreement checks, but only the upgrade branch below
            // uses it.
            val lastConfigSync = oneMobileLoginManager.getLastConfigSync(account._id)

            // Setup is checked before validation, so an account needing both is sent to the setup
            // view first.
            if (account.mfaSetupRequired) {
                emit(
                    state.update(
                        loginShowProgress = false,
                        loginInProgressMessage = SharedRes.strings.empty_string.text(),
                        loginShowSnackbar = false,

                        loginUpdateContentState = true,
                        loginContentState = LoginViewContentState.MfaSetupView
                    )
                )

                return@flow
            }

            // processingSyncComplete carries the pending-agreements flag into the MFA validation
            // state.
            if (account.mfaRequired) {
                emit(
                    state.update(
                        loginShowProgress = false,
                        loginInProgressMessage = SharedRes.strings.empty_string.text(),
                        loginShowSnackbar = false,

                        loginUpdateContentState = true,
                        loginContentState = LoginViewContentState.MfaValidationView,

                        processingSyncComplete = account.hasPendingAgreements
                    )
                )

                return@flow
            }

            // The upgrade check runs only for accounts with no pending agreements; accounts with
            // agreements go to the agreements view instead.
            if (!account.hasPendingAgreements) {
                // Skipped for eBuilder organisations and when upgradeRequired is an empty string.
                if (!isEbuilderBackend(organisation) && lastConfigSync != null && lastConfigSync.upgradeRequired.isNotEmpty()) {
                    // "FORCE" and "RECOMMENDED" pick different dialog texts. Any other non-empty
                    // value yields null args, yet the dialog flag is still set and the flow still
                    // stops.
                    val dialogArgs: DialogArgs? =
                        when (lastConfigSync.upgradeRequired) {
                            "FORCE" -> {
                                info("Full delete and sync required...")
                                DialogArgs(
                                    SharedRes.strings.data_update_title.text(),
                                    SharedRes.strings.data_update_force.text(),
                                    lastConfigSync.upgradeRequired
                                )
                            }
                            "RECOMMENDED" -> {
                                info("Full delete and sync recommended...")
                                DialogArgs(
                                    SharedRes.strings.data_update_title.text(),
                                    SharedRes.strings.data_update_recommended.text(),
                                    lastConfigSync.upgradeRequired
                                )
                            }
                            else -> {
                                null
                            }
                        }

                    // Pause the progress indicator and start the sync dialog display process.
                    emit(
                        state.update(
                            loginInProgressMessage = "",
                            loginShowProgress = false,
                            syncDialogShowDialogFlag = true,
                            syncDialogDialogArgs = dialogArgs
                        )
                    )
                    // Ending here leaves sync and navigation to whatever handles the sync dialog.
                    return@flow
                }
            } else {
                // user has pending agreements that must be agreed to before proceeding
                val agreements = ebLoginManager.getLoginAgreements()

                emit(
                    state.update(
                        loginShowProgress = false,
                        loginInProgressMessage = SharedRes.strings.empty_string.text(),
                        loginShowSnackbar = false,

                        loginUpdateContentState = true,
                        loginContentState = LoginViewContentState.AgreementsView,

                        loginUserAccountAgreements = agreements
                    )
                )
                return@flow
            }

            // eBuilder is tested first, so an organisation matching both backend checks gets the
            // eBuilder task list. Cityworks and Unity are asked with a null second argument.
            val syncTaskSet = when {
                isEbuilderBackend(organisation) -> ebLoginManager.getSyncTaskList()
                isCityworksBackend(organisation) -> cwLoginManager.getSyncTaskSet(account._id, null)
                else -> unityLoginManager.getSyncTaskSet(account._id, null)
            }

            // Whenever the entered password differs from devPassword, the password field is
            // emitted as empty. This runs after the password has already been used for login and
            // the sync config.
            if (state.password != state.devPassword) {
                // clear out devPassword since it isn't the password being used to log in
                emit(
                    state.update(
                        password = ""
                    )
                )
            }

            // Saving runs in a new Main-dispatcher scope that is not tied to this flow. The flow
            // goes on without waiting for it, and it can outlive the collector.
            if (!state.usedCredentialsService && isEbuilderBackend(organisation)) {
                CoroutineScope(Dispatchers.Main).launch {
                    authCredentialsManagerInterface.saveCredentials(
                        state.username,
                        state.password
                    )
                }
            }

            // A null task set means no sync list applies, so the else branch starts auto sync and
            // navigates at once.
            if (syncTaskSet.syncTaskSet != null) {
                // If option enabled perform background sync if required.
                val shouldSync = syncManager.shouldSync(account._id)
                // The second argument is the negation of foreground: a foreground task set is
                // performed with false, a background one with true.
                if (shouldSync) {
                    syncManager.performSync(
                        account._id,
                        !syncTaskSet.foreground,
                        syncTaskSet.syncTaskSet!!
                    )
                }
                // For a foreground sync no navigation happens here, so moving on is left to
                // whatever observes the sync.
                if (!syncTaskSet.foreground) {
                    // Jump to app selection page immediately as setting is configured for background sync and there is sync required.
                    onNavigate("/app-chooser")
                }
            } else {
                // For background syncing the behaviour is to allow access to dashboard to start syncing as background instead of waiting for the sync to complete.
                syncManager.startAutoSync()
                onNavigate("/app-chooser")
            }
        }
    }

    /**
     * Copies the login credentials and the tenant stored under "pk_login_tenant" into the shared
     * UnityApiConfiguration. The Unity SSO and plain login paths in handleLogin run after this.
     */
    private suspend fun setUpSyncConfig(username: String, password: String) {
        val loginPayload = LoginPayload(
            username,
            password,
            globalPreferences.getStringPref("pk_login_tenant")
        )
        // The organisation is queried twice in this method and again in execute; each call goes
        // back to the repository.
        val orgnisation = globalDataRepository.queryOrganisation() ?: return
        // Returns early only when the organisation passes both the eBuilder and the Cityworks
        // check; an organisation passing just one still gets the Unity config written.
        if (isEbuilderBackend(orgnisation) && isCityworksBackend(orgnisation)) return

        // Both suffixes are tried so "host/app/unity/" and "host/app/unity" both become
        // "host/app". With a null url, neither baseURL nor loginPayload is written.
        globalDataRepository.queryOrganisation()?.url?.let {
            // The Unity base URL is the organisation url without its trailing "/unity" part.
            UnityApiConfiguration.baseURL = it.removeSuffix("/unity/")
                .removeSuffix("/unity")
            UnityApiConfiguration.loginPayload = loginPayload
        }
    }

    /**
     * Only the eBuilder path maps failures to messages and emits them. The SSO and plain Unity
     * paths return the manager's result unchanged and emit nothing themselves.
     */
    override suspend fun <T : LoginCommandInterface.ViewState<T>> handleLogin(
        state: T,
        org: Organisation,
        username: String,
        password: String,
        ssoUsername: String,
        emitter: FlowCollector<T>
    ): UserAccount? {
        // A missing organisationId throws here instead of returning null, so the exception leaves
        // handleLogin and the flow instead of producing an error state.
        return if (isEbuilderBackend(org)) {
            val result = ebLoginManager.login(
                username = username,
                password = password,
                accountId = org.organisationId
                    ?: throw Exception("Welvavex Construct organization is missing the accountId"),
                orgDescription = org.description
            )
            val root = result.exceptionOrNull()
            if (root != null) {
                // Known failure types each get their own text; for example, an AccountLocked
                // result shows the account-locked message. Any other exception falls back to the
                // generic validation error.
                val userErrorMessage = when (root) {
                    is ExistingOpenSession -> SharedRes.strings.open_session_error.text()
                    is InvalidSsoConfiguration -> SharedRes.strings.login_error_invalid_sso_configuration.text()
                    is ErrorWhileRequestingSsoToken -> SharedRes.strings.login_error_sso_failed.text()
                    is AccountLocked -> SharedRes.strings.account_locked_error.text()
                    else -> SharedRes.strings.login_validation_error.text()
                }

                emitError(
                    emitter,
                    state,
                    userErrorMessage
                )
                // Returning null after emitting tells execute to stop without adding the generic
                // error a second time.
                null
            } else {
                result.getOrNull()
            }
        } else if (UnityApiConfiguration.isSSOLogin) {
            if (isCityworksBackend(org)) {
                cwLoginManager.login(ssoUsername, org.description)
            } else {
                unityLoginManager.ssoLogin(ssoUsername, org.description)
            }
        } else {
            // Plain Unity login uses the raw username, which matches the non-SSO username that
            // setUpSyncConfig stored.
            unityLoginManager.login(username, password, org.description)
        }
    }

    /**
     * Sets only the snackbar and error fields; the progress flags keep whatever values update
     * gives them.
     */
    private suspend fun <T : LoginCommandInterface.ViewState<T>> emitError(
        emitter: FlowCollector<T>,
        state: T,
        message: String
    ) {
        emitter.emit(
            state.update(
                loginShowSnackbar = true,
                loginSnackbarMessage = message,
                loginSnackbarType = SnackbarType.ERROR,
                loginUpdateIsError = true,
            )
        )
    }
}
