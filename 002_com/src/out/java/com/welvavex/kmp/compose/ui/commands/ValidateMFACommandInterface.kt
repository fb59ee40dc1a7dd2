/*
 * Defines the MFA command contract and the view state it works on; the state is self-typed so that
 * update returns the caller's own concrete type.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.model.Agreement
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import kotlinx.coroutines.flow.Flow

interface ValidateMFACommandInterface {
    suspend fun <T : ViewState<T>> execute(state: ViewState<T>, mfaCode: String?, isError: Boolean, onNavigate: (String) -> Unit): Flow<T>

    /**
     * T refers to the implementing type itself, so a state of type S yields S from update, and the
     * command's flow emits S values.
     */
    interface ViewState<T : ViewState<T>> {
        val mfaVerificationFailure: Boolean
        val hasPendingAgreements: Boolean
        val agreements: List<Agreement>
        val loginViewContentState: LoginViewContentState
        val usedCredentialsService: Boolean

        // Each parameter defaults to the current value, so callers pass only the fields that
        // change; usedCredentialsService cannot be changed through it.
        fun update(mfaVerificationFailure: Boolean = this.mfaVerificationFailure,
                   hasPendingAgreements: Boolean = this.hasPendingAgreements,
                   agreements: List<Agreement> = this.agreements,
                   loginViewContentState: LoginViewContentState = this.loginViewContentState): T
    }
}
