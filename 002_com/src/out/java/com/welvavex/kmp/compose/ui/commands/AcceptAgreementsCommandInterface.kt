/*
 * Defines the contract for the agreement-acceptance command and the view state it reads and
 * rebuilds.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.model.Agreement
import com.welvavex.data.repository.util.SnackbarType
import kotlinx.coroutines.flow.Flow

interface AcceptAgreementsCommandInterface {
    /**
     * T is the implementing state type itself, so update returns that concrete type.
     */
    interface ViewState<T : ViewState<T>> {
        val agreementsIndex: Int
        val agreements: List<Agreement>
        val message: String
        val snackBarType: SnackbarType
        val showPrompt: Boolean
        val usedCredentialsService: Boolean
        /**
         * Each parameter defaults to the current value, so callers pass only the fields that
         * change.
         */
        fun update(
            agreementsIndex: Int = this.agreementsIndex,
            snackbarType: SnackbarType = this.snackBarType,
            message: String = this.message,
            showPrompt: Boolean = this.showPrompt
        ): T
    }

    suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>,
        agreementId: String,
        onNavigate: (String) -> Unit
    ): Flow<T>
}
