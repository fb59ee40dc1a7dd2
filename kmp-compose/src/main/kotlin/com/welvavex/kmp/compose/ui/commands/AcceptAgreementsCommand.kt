/*
 * Accepts one agreement through the login manager and reports the outcome as a cold flow of view
 * states that runs only when collected. Credentials supply the user and account ids. A failed
 * acceptance emits an error prompt, a middle agreement advances the index, and the last one hands
 * off to navigation or sync.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.flow

class AcceptAgreementsCommand(
    private val ebLoginManager: EbLoginManagerInterface,
    private val credentials: CredentialsServiceInterface,
    private val syncManager: SyncInterface,
) : AcceptAgreementsCommandInterface {
    override suspend fun <T : AcceptAgreementsCommandInterface.ViewState<T>> execute(
        state: AcceptAgreementsCommandInterface.ViewState<T>,
        agreementId: String,
        onNavigate: (String) -> Unit,
    ) = flow<T> {
        // A missing user or account id ends the flow silently, with nothing emitted.
        val userId = credentials.userId ?: return@flow
        val accountId = credentials.accountId ?: return@flow
        if (!ebLoginManager.acceptAgreement(userId, accountId, agreementId)) {
            emit(
                state.update(
                    showPrompt = true,
                    snackbarType = SnackbarType.ERROR,
                    message = text(SharedRes.strings.login_error_accepting_agreement),
                ),
            )
            return@flow
        }
        // After the last agreement is accepted, either sync or go on to the app chooser
        if (state.agreements.size == state.agreementsIndex + 1) {
            val pendingSyncTasks = ebLoginManager.getSyncTaskList()
            // With no sync task set the user goes straight to the app chooser. Otherwise a sync
            // runs only when shouldSync allows it, and nothing is emitted.
            when (pendingSyncTasks.syncTaskSet) {
                null -> onNavigate("/app-chooser")
                else -> {
                    if (syncManager.shouldSync(userId)) {
                        pendingSyncTasks.syncTaskSet?.let {
                            syncManager.performSync(userId, false, it)
                        }
                    }
                }
            }
        } else {
            // For example, index 0 of 3 agreements becomes 1, and any prompt is hidden.
            emit(state.update(agreementsIndex = state.agreementsIndex + 1, showPrompt = false))
        }
    }
}
