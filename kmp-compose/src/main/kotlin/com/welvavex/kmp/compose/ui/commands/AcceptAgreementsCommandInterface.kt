/*
 * Contract for the agreement-acceptance command; the self-typed view state lets execute return the
 * caller's concrete state type.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.model.Agreement
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import kotlinx.coroutines.flow.Flow

interface AcceptAgreementsCommandInterface {
    interface ViewState<T : ViewState<T>> {
        val agreementsIndex: Int
        val agreements: List<Agreement>
        val snackbarState: SnackbarState
        val usedCredentialsService: Boolean

        /**
         * Defaults keep the current values, so callers pass only the fields that change. A null
         * snackbar type falls back to SUCCESS, and a null message falls back to empty.
         */
        fun update(
            agreementsIndex: Int = this.agreementsIndex,
            snackbarType: SnackbarType = snackbarState.type ?: SnackbarType.SUCCESS,
            message: String = this.snackbarState.message.orEmpty(),
            showPrompt: Boolean = snackbarState.showPrompt,
        ): T
    }

    suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>,
        agreementId: String,
        onNavigate: (url: String) -> Unit,
    ): Flow<T>
}
