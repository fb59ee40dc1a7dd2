/*
 * Declares the contract for the code-validation command and the self-typed view state it updates,
 * so update returns the caller's own state type T and execute can emit T values directly.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.model.Agreement
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import kotlinx.coroutines.flow.Flow

interface ValidateMFACommandInterface {
    suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>,
        mfaCode: String?,
        isError: Boolean,
        onNavigate: (route: String) -> Unit
    ): Flow<T>

    interface ViewState<T : ViewState<T>> {
        val hasPendingAgreements: Boolean
        val mfaVerificationFailure: Boolean
        val agreements: List<Agreement>
        val loginViewContentState: LoginViewContentState
        val usedCredentialsService: Boolean
        val agreementsIndex: Int

        // Each parameter defaults to the current value, so a caller names only the fields it
        // changes; usedCredentialsService has no parameter here.
        @Suppress("LongParameterList")
        fun update(
            mfaVerificationFailure: Boolean = this.mfaVerificationFailure,
            hasPendingAgreements: Boolean = this.hasPendingAgreements,
            agreements: List<Agreement> = this.agreements,
            loginViewContentState: LoginViewContentState = this.loginViewContentState,
            agreementsIndex: Int = this.agreementsIndex,
        ): T
    }
}
