/*
 * Validates a multi-factor code and turns the outcome into a cold flow of login view states, so
 * nothing runs until the flow is collected. A null code only clears the failure flag, and a
 * rejected code sets it. An accepted code with pending agreements and a non-empty agreement list
 * emits the agreements screen. Otherwise continueWithoutAgreements fetches the pending sync tasks,
 * asks the sync manager whether to sync for the stored user id, and may navigate to the app
 * chooser.
 */
package com.welvavex.kmp.compose.ui.commands

import androidx.compose.runtime.internal.StabilityInferred
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@StabilityInferred(parameters = 0)
class ValidateMFACommand(
    private val ebLoginManager: EbLoginManagerInterface,
    private val credentialsService: CredentialsServiceInterface,
    private val syncManager: SyncInterface
) : ValidateMFACommandInterface {

    override suspend fun <T : ValidateMFACommandInterface.ViewState<T>> execute(
        state: ValidateMFACommandInterface.ViewState<T>,
        mfaCode: String?,
        isError: Boolean,
        onNavigate: (route: String) -> Unit
    ): Flow<T> = flow {
        if (mfaCode != null) {
            val isValid: Boolean = ebLoginManager.validateMFACode(mfaCode)

            if (isValid) {
                // A rejected code of this sign-in is not shown at the next one.
                emit(state.update(mfaVerificationFailure = false))
                // Without a stored user id, the flow completes with nothing more emitted and no
                // navigation.
                val userId = credentialsService.userId ?: return@flow

                if (state.hasPendingAgreements) {
                    val localAgreements = ebLoginManager.getLoginAgreements()

                    // An empty list takes the same path as having no pending agreements, so the
                    // user is not stopped on an empty agreements screen.
                    if (localAgreements.isEmpty()) {
                        continueWithoutAgreements(onNavigate, userId)
                    } else {
                        emit(
                            state.update(
                                agreements = localAgreements,
                                mfaVerificationFailure = false,
                                loginViewContentState = LoginViewContentState.AgreementsView,
                                agreementsIndex = 0
                            )
                        )
                    }
                } else {
                    continueWithoutAgreements(onNavigate, userId)
                }
            } else {
                emit(state.update(mfaVerificationFailure = true))
            }
        } else {
            emit(state.update(mfaVerificationFailure = false))
        }
    }

    /**
     * Navigates to "/app-chooser" when there is no task set, when no sync is needed, or after a
     * sync started with foreground false; a foreground sync returns without navigating.
     */
    private suspend fun continueWithoutAgreements(onNavigate: (route: String) -> Unit, userId: String) {
        val pendingSyncTasks = ebLoginManager.getSyncTaskList()
        if (pendingSyncTasks.syncTaskSet == null) {
            onNavigate("/app-chooser")
            return
        }
        pendingSyncTasks.syncTaskSet?.let { syncTaskSet ->
            if (syncManager.shouldSync(userId)) {
                // The second argument is the negation of the foreground flag.
                syncManager.performSync(userId, !pendingSyncTasks.foreground, syncTaskSet)
                if (!pendingSyncTasks.foreground) {
                    onNavigate("/app-chooser")
                }
            } else {
                onNavigate("/app-chooser")
            }
        }
    }
}
