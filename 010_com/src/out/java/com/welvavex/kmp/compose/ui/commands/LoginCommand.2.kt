/*
 * Runs the login sequence as a cold flow of view states. It shows a loading state, resets sync,
 * loads the stored organisation and signs in through the manager chosen by the organisation's
 * backend. Depending on the returned account, it stops at an MFA setup, MFA validation, agreements
 * or data-update view, or it gets a sync task set, may sync, and navigates to the app chooser.
 * Every emission is built by calling update on the incoming state, so collectors see the screen
 * advance in emission order. handleLogin and emitError write into the same collector, which lets
 * login failures surface mid-flow.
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
import com.welvavex.presenter.login.ErrorWhileRequestingSsoToken
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.login.ExistingOpenSession
import com.welvavex.presenter.login.InvalidSsoConfiguration
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.UnityLoginManagerInterface
import com.welvavex.presenter.login.isCityworksBackend
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import tables.Organisation
import tables.user.UserAccount

class LoginCommand(
    internal val globalDataRepository: GlobalDataRepositoryInterface,
    internal val ebLoginManager: EbLoginManagerInterface,
    internal val cwLoginManager: CwLoginManagerInterface,
    internal val unityLoginManager: UnityLoginManagerInterface,
    internal val syncManager: SyncInterface,
    private val globalPreferences: PrefUtilsInterface,
    internal val oneMobileLoginManager: OneMobileLoginManager,
    internal val authCredentialsManagerInterface: AuthCredentialsManagerInterface,
) : LoginCommandInterface {
    /**
     * Nothing runs until the returned flow is collected. onNavigate is invoked from the collecting
     * coroutine, sometimes before the flow completes.
     */
    override suspend fun <T : LoginCommandInterface.ViewState<T>> execute(
        state: LoginCommandInterface.ViewState<T>,
        onNavigate: (route: String) -> Unit,
    ): Flow<T> =
        flow {
            // The first emission hides any earlier snackbar and the logo and marks details
            // incomplete, so a previous error does not stay visible during a retry.
            emit(
                state.update(
                    showLoadingDialog = true,
                    loadingDialogMessage = text(SharedRes.strings.logging_in),
                    isDetailsComplete = false,
                    snackbarData = state.snackbarState.copy(shouldShow = false, message = text(SharedRes.strings.empty_string)),
                    showAppLogo = false,
                ),
            )
            // Sync is reset before the organisation lookup and the credential check, so it happens
            // even when the login later fails.
            syncManager.resetSync()
            // With no stored organisation, the loading state is the last thing this flow emits.
            val organisation = globalDataRepository.queryOrganisation() ?: return@flow
            // The same state and this flow's collector are handed to handleLogin so it can emit
            // its own error states.
            val user = (state as? T)?.let {
                handleLogin(it, organisation, state.username, state.password, state.ssoUsername, this)
            }
            // A null user means login failed. For the isEbuilderBackend case, handleLogin has
            // already emitted a specific error snackbar, so only the other backends get the
            // generic validation error here.
            if (null == user) {
                if (!organisation.isEbuilderBackend())
                    emit(
                        state.update(
                            showAppLogo = true,
                            snackbarData = state.snackbarState.copy(
                                shouldShow = true,
                                message = text(SharedRes.strings.login_validation_error),
                                snackbarType = SnackbarType.ERROR,
                            ),
                        ),
                    )
                return@flow
            }

            // Read before the branching because only the data-upgrade check below uses it.
            val lastUserSync = oneMobileLoginManager.getLastConfigSync(user._id)

            // The checks run in a fixed order: MFA setup, MFA validation, pending agreements, data
            // upgrade, then sync. Each of the first four that emits ends the flow there.
            val syncableResults = if (!user.mfaSetupRequired) {
                if (user.mfaRequired) {
                    // Credentials are stored only when they were not already supplied by the
                    // credentials service.
                    if (!state.usedCredentialsService) {
                        authCredentialsManagerInterface.saveCredentials(state.username, state.password)
                    }
                    // showAgreementDecline follows hasPendingAgreements, so the MFA view knows
                    // agreements still await the user after validation.
                    emit(
                        state.update(
                            showLoadingDialog = false,
                            loadingDialogMessage = text(SharedRes.strings.empty_string),
                            isDetailsComplete = true,
                            viewContent = LoginViewContentState.MfaValidationView,
                            showAppLogo = false,
                            showAgreementDecline = user.hasPendingAgreements,
                        ),
                    )
                    return@flow
                }
                if (user.hasPendingAgreements) {
                    if (!state.usedCredentialsService) {
                        authCredentialsManagerInterface.saveCredentials(state.username, state.password)
                    }
                    // Credentials were saved just above, before the agreements screen may end this
                    // flow.
                    val agreements = ebLoginManager.getLoginAgreements()
                    // If the agreement list is empty, the login goes on as if none were pending.
                    if (agreements.isNotEmpty()) {
                        // agreementIndex starts at 0, so the agreements view opens on the first
                        // entry of the fetched list.
                        emit(
                            state.update(
                                showLoadingDialog = false,
                                loadingDialogMessage = text(SharedRes.strings.empty_string),
                                isDetailsComplete = true,
                                viewContent = LoginViewContentState.AgreementsView,
                                showAppLogo = false,
                                agreements = agreements,
                                agreementIndex = 0,
                            ),
                        )
                        return@flow
                    }
                }

                // This check applies only to backends that are not isEbuilderBackend, and only
                // when upgradeRequired is non-empty. For example, "FORCE" selects the force
                // message, and "RECOMMENDED" selects the recommended one.
                if (!organisation.isEbuilderBackend() && (lastUserSync?.upgradeRequired?.isNotEmpty() == true)) {
                    val dialogArgs = when(lastUserSync.upgradeRequired) {
                        "RECOMMENDED" -> {
                           info("Full delete and sync recommended...")
                            DialogArgs(
                                title = text(SharedRes.strings.data_update_title),
                                message = text(SharedRes.strings.data_update_recommended),
                                upgradeRequired = lastUserSync.upgradeRequired
                            )
                        }

                        "FORCE" -> {
                           info("Full delete and sync required...")
                            DialogArgs(
                                title = text(SharedRes.strings.data_update_title),
                                message = text(SharedRes.strings.data_update_force),
                                upgradeRequired = lastUserSync.upgradeRequired
                            )
                        }

                        else -> null
                    }

                    emit(
                        state.update(
                            showLoadingDialog = false,
                            loadingDialogMessage = "",
                            showDataUpdateNeededDialog = true,
                            dataUpdateDialogArgs = dialogArgs
                        )
                    )
                    return@flow
                }

                // Backends are tested in this order, and the chosen manager's result becomes
                // syncableResults, whose syncTaskSet and foreground drive the sync step below.
                if (organisation.isEbuilderBackend()) {
                    ebLoginManager.getSyncTaskList()
                } else if (organisation.isCityworksBackend()) {
                    cwLoginManager.getSyncTaskSet(user._id, null)
                } else {
                    unityLoginManager.getSyncTaskSet(user._id, null)
                }
            } else {
                // Unlike the MFA validation and agreements branches, this branch saves credentials
                // without checking usedCredentialsService.
                authCredentialsManagerInterface.saveCredentials(state.username, state.password)
                emit(
                    state.update(
                        showLoadingDialog = false,
                        loadingDialogMessage = text(SharedRes.strings.empty_string),
                        isDetailsComplete = true,
                        viewContent = LoginViewContentState.MfaSetupView,
                        showAppLogo = false,
                    ),
                )
                return@flow
            }

            // The password is cleared from the view state unless it equals devPassword.
            if (state.password != state.devPassword) {
                emit(
                    state.update(password = ""),
                )
            }

            // In this path only the isEbuilderBackend case saves credentials here. The other
            // backends are not saved before syncing.
            if (!state.usedCredentialsService && organisation.isEbuilderBackend()) {
                authCredentialsManagerInterface.saveCredentials(state.username, state.password)
            }
            // The lambda's value is Unit, not null, so the run block runs only when syncTaskSet is
            // null, including when shouldSync returns false. isInitialSync is the inverse of
            // foreground.
            syncableResults.syncTaskSet?.let { syncTaskSet ->
                if (syncManager.shouldSync(user._id)) {
                    syncManager.performSync(
                        userId = user._id,
                        isInitialSync = !syncableResults.foreground,
                        syncTaskSet = syncTaskSet,
                    )
                }
            } ?: kotlin.run {
                // With no task set, auto sync is started and the user goes straight to the app
                // chooser, skipping the foreground check below.
                syncManager.startAutoSync()
                onNavigate("/app-chooser")
                return@flow
            }

            // After a sync call, navigation happens only for a non-foreground result. A foreground
            // result leaves navigation to other code.
            if (!syncableResults.foreground) {
                onNavigate("/app-chooser")
            }
        }

    /**
     * Returns the logged-in account or null. The isEbuilderBackend branch unwraps a Result and
     * emits an error state on failure. The other branches return the manager's value directly,
     * choosing SSO or password login from the global UnityApiConfiguration.
     */
    override suspend fun <T : LoginCommandInterface.ViewState<T>> handleLogin(
        state: T,
        org: Organisation,
        username: String,
        password: String,
        ssoUsername: String,
        emitter: FlowCollector<T>,
    ): UserAccount? =
        if (org.isEbuilderBackend()) {
            // A missing organisationId throws instead of returning null, so the exception escapes
            // the flow to its collector.
            val organisationId = org.organisationId ?: throw Exception("Welvavex Construct organization is missing the accountId")
            val results = ebLoginManager.login(
                username,
                password,
                organisationId,
                org.description,
            )
            results.onFailure {
                // Each known failure type gets its own message, and any other failure falls back
                // to the generic validation error. The value then becomes null through getOrNull.
                val snackBarMessage = when (it) {
                    is ExistingOpenSession -> {
                        text(SharedRes.strings.open_session_error)
                    }

                    is InvalidSsoConfiguration -> {
                        text(SharedRes.strings.login_error_invalid_sso_configuration)
                    }

                    is ErrorWhileRequestingSsoToken -> {
                        text(SharedRes.strings.login_error_sso_failed)
                    }

                    is AccountLocked -> {
                        text(SharedRes.strings.account_locked_error)
                    }

                    else -> {
                        text(SharedRes.strings.login_validation_error)
                    }
                }
                emitter.emitError(state, snackBarMessage)
            }.getOrNull()
        } else {
            if (UnityApiConfiguration.isSSOLogin()) {
                // In SSO mode only ssoUsername and the organisation description are passed.
                // Username and password are not used.
                if (org.isCityworksBackend()) {
                    cwLoginManager.login(
                        ssoUsername,
                        org.description,
                    )
                } else {
                    unityLoginManager.ssoLogin(
                        ssoUsername,
                        org.description,
                    )
                }
            } else {
                // Password login for every backend that is neither isEbuilderBackend nor in SSO
                // mode, including ones that are isCityworksBackend.
                unityLoginManager.login(
                    username,
                    password,
                    org.description,
                )
            }
        }

    /**
     * An extension on the collector, so the error state is emitted into the caller's flow. copy
     * keeps the other snackbar fields from the given state and changes only visibility, message
     * and type.
     */
    private suspend fun <T : LoginCommandInterface.ViewState<T>> FlowCollector<T>.emitError(state: T, message: String) {
        emit(
            state.update(
                showAppLogo = true,
                snackbarData = state.snackbarState.copy(
                    shouldShow = true,
                    message = message,
                    snackbarType = SnackbarType.ERROR,
                ),
            ),
        )
    }
}
