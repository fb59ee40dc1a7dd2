/*
 * Shows the login sheet's body by choosing one sub-view from the current login content state and
 * turning that sub-view's callbacks into LoginEvent values sent to onLoginEvent. The state arrives
 * as a Compose State, so reading uiState.value here makes this content recompose when the login
 * state changes. Any content state other than the three handled leaves the column empty.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import com.welvavex.kmp.compose.ui.content.login.AgreementsView
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import com.welvavex.kmp.compose.ui.content.login.MFAVerificationView
import com.welvavex.kmp.compose.ui.content.login.MfaSetupView

@Composable
private fun SheetContent(uiState: State<LoginUIState>, onLoginEvent: (LoginEvent) -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        when (uiState.value.loginViewContentState) {
            LoginViewContentState.MfaSetupView -> {
                // In both MFA views, cancelling sends ResetUser rather than a view-specific cancel
                // event.
                MfaSetupView(
                    onOpenEBuilderLink = { onLoginEvent(LoginEvent.OpenEBuilderLink) },
                    onCancelClick = { onLoginEvent(LoginEvent.ResetUser) }
                )
            }

            LoginViewContentState.MfaValidationView -> {
                // Each code change is forwarded together with the failure value the verification
                // view reports, as one HandleMFAChange event. The failure shown comes back from
                // uiState.
                MFAVerificationView(failure = uiState.value.mfaVerificationFailure,
                    onMfaChange = { mfaCode, mfaVerificationFailure ->
                        onLoginEvent(
                            LoginEvent.HandleMFAChange(
                                mfaCode, mfaVerificationFailure
                            )
                        )
                    },
                    onCancelClick = {
                        onLoginEvent(
                            LoginEvent.ResetUser
                        )
                    })
            }

            LoginViewContentState.AgreementsView -> {
                // Accepting sends only the agreement's id. Rejecting sends RejectAgreement with no
                // id or index.
                AgreementsView(
                    agreements = uiState.value.agreements,
                    agreementIndex = uiState.value.agreementsIndex,
                    onAgreementAccept = { agreement -> onLoginEvent(LoginEvent.AcceptAgreement(agreement.id)) },
                    onCancelClick = { onLoginEvent(LoginEvent.RejectAgreement) })
            }

            else -> {
                // Do nothing
            }
        }
    }

}
