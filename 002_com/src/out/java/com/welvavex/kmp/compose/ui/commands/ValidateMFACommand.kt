/*
 * Validates an MFA code and turns the result into at most one new view state, or into navigation.
 * A cold flow checks the code with the login manager. On success it either shows the agreements
 * view when agreements are pending, or saves credentials if needed and then chooses between
 * running a sync and navigating to the app chooser. On a rejected or null code it emits a state
 * with the failure flag set or cleared.
 */
package com.welvavex.kmp.compose.ui.commands

import androidx.compose.runtime.internal.StabilityInferred
import com.welvavex.data.repository.AuthCredentialsManagerInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class ValidateMFACommand(
    private val ebLoginManager: EbLoginManagerInterface,
    private val credentialsService: CredentialsServiceInterface,
    private val syncManager: SyncInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val analytics: AnalyticsInterface,
    private val authCredentialsManagerInterface: AuthCredentialsManagerInterface,
) : ValidateMFACommandInterface {
    /**
     * Returns a cold flow, so nothing runs until it is collected, and each collection validates
     * the code again; T is the caller's concrete state type, which update returns.
     */
    override suspend fun <T : ValidateMFACommandInterface.ViewState<T>> execute(
        state: ValidateMFACommandInterface.ViewState<T>,
        mfaCode: String?,
        isError: Boolean,
        onNavigate: (String) -> Unit
    ): Flow<T> {
        return flow {
            if (mfaCode != null) {
                // A false result leads to the failure state in the outer else branch.
                val validTempToken = ebLoginManager.validateMFACode(mfaCode)
                if (validTempToken) {
                    when {
                        // Pending agreements take precedence, so the credential and sync steps
                        // below are skipped and only the agreements view is emitted.
                        state.hasPendingAgreements -> {
                            //emitting popup for agreements
                            val eulaAgreements = ebLoginManager.getLoginAgreements()
                            emit(
                                state.update(
                                    agreements = eulaAgreements,
                                    loginViewContentState = LoginViewContentState.AgreementsView,
                                )
                            )
                        }

                        else -> {
                            // Credentials are saved only when the login did not already use the
                            // credentials service; a missing user name or password ends the flow
                            // here with no emission and no navigation.
                            if (!state.usedCredentialsService) {
                                val username = credentialsService.userName ?: return@flow
                                val password = credentialsService.password ?: return@flow
                                // Saving runs in a separate scope on the main dispatcher, so the
                                // flow goes on to the sync step without waiting for the save to
                                // finish.
                                CoroutineScope(Dispatchers.Main).launch {
                                    authCredentialsManagerInterface.saveCredentials(username, password)
                                }
                            }
                            // Pending Sync task
                            val pendingSyncTasks = ebLoginManager.getSyncTaskList()
                            // A null task set means there is nothing to sync, so the user goes
                            // straight to the app chooser.
                            if (pendingSyncTasks.syncTaskSet == null) {
                                onNavigate("/app-chooser")
                            } else {
                                // A missing user id or task set ends the flow quietly, with
                                // neither an emission nor navigation.
                                credentialsService.userId?.let { userId ->
                                    pendingSyncTasks.syncTaskSet?.let { syncTaskSet ->
                                        if (syncManager.shouldSync(userId)) {
                                            // The second argument is the inverse of the foreground
                                            // flag, so a non-foreground sync passes true.
                                            syncManager.performSync(
                                                userId,
                                                !pendingSyncTasks.foreground,
                                                syncTaskSet,
                                            )
                                            // After a foreground sync this code does not navigate;
                                            // after a background sync the app chooser opens right
                                            // after the call.
                                            if (!pendingSyncTasks.foreground) {
                                                // Navigate to the app chooser view
                                                onNavigate("/app-chooser")
                                            }
                                        } else {
                                            // Navigate to the app chooser view
                                            onNavigate("/app-chooser")
                                        }
                                    } ?: return@flow
                                } ?: return@flow
                            }
                        }
                    }
                } else {
                    // A rejected code sets the failure flag and keeps every other field at its
                    // current value through update's defaults.
                    emit(
                        state.update(
                            mfaVerificationFailure = true,
                        )
                    )
                }
            } else {
                // With no code at all, the failure flag is cleared and the rest of the state is
                // kept.
                emit(
                    state.update(
                        mfaVerificationFailure = false,
                    )
                )
            }
        }
    }
}
