/*
 * Accepts the agreement at the state's current index and reports the result as a cold flow of view
 * states, so nothing runs until it is collected. A failure emits an error state, a non-final
 * agreement advances the index, and the final one may save credentials, then navigates to the app
 * chooser or starts a sync.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.repository.AuthCredentialsManagerInterface
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class AcceptAgreementsCommand internal constructor(
    private val ebLoginManager: EbLoginManagerInterface,
    private val credentials: CredentialsServiceInterface,
    private val syncManager: SyncInterface,
    private val authCredentialsManagerInterface: AuthCredentialsManagerInterface
) : AcceptAgreementsCommandInterface {
    override suspend fun <T : AcceptAgreementsCommandInterface.ViewState<T>> execute(
        state: AcceptAgreementsCommandInterface.ViewState<T>,
        agreementId: String,
        onNavigate: (String) -> Unit
    ) : Flow<T> = flow {
        // A missing user or account id ends the flow without emitting anything, so the collector
        // sees no state change.
        val currentUserId = credentials.getUserId() ?: return@flow
        val accountId = credentials.getAccountId() ?: return@flow
        if (!ebLoginManager.acceptAgreement(currentUserId, accountId, agreementId)) {
            emit(
                state.update
                (
                    snackbarType = SnackbarType.ERROR,
                    message = text(SharedRes.strings.login_error_accepting_agreement),
                    showPrompt = true
            ))
            return@flow
        }

        // With 3 agreements, index 1 emits index 2, while index 2 (3 == 2 + 1) falls through to
        // finish login.
        if (state.agreements.size != state.agreementsIndex + 1) {
            emit(state.update(agreementsIndex = state.agreementsIndex + 1))
            return@flow
        }

        if (!state.usedCredentialsService) {
            // save credentials
            val userName = credentials.getUserName() ?: return@flow
            val password = credentials.getPassword() ?: return@flow
            // This runs in its own Main-dispatcher scope and is not awaited, so the flow goes on
            // to sync while saving runs, and cancelling collection does not stop it.
            CoroutineScope(Dispatchers.Main).launch {
                authCredentialsManagerInterface.saveCredentials(
                    userName,
                    password
                )
            }
        }

        val syncTasks = ebLoginManager.getSyncTaskList()
        // A null task set sends the user to the app chooser; otherwise sync runs only when the
        // sync manager says it is due, and nothing navigates.
        if(syncTasks.syncTaskSet==null) {
            onNavigate("/app-chooser")
            return@flow
        } else {
            if(syncManager.shouldSync(currentUserId)) {
                syncManager.performSync(credentials.getUserId()!!, false, syncTasks.syncTaskSet!!)
            }
        }
    }
}
