/*
 * Private Compose helpers for a login screen: a logo image, no-op handlers, get and set access to
 * a dialog flag in MutableState, a float read from State, and a sheet body that shows one login
 * step. The sheet reads the current LoginUIState on each recomposition. It turns user actions in
 * the chosen step into LoginEvent values, so every state change goes back through the caller's
 * onLoginEvent.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.content.login.AgreementsView
import com.welvavex.kmp.compose.ui.content.login.LoginEvent
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.kmp.compose.ui.content.login.LoginViewContentState
import com.welvavex.kmp.compose.ui.content.login.MFAVerificationView
import com.welvavex.kmp.compose.ui.content.login.MfaSetupView
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Composable
private fun ColumnScope.OneMobileLogoView() {
    // Fixed at 65 dp tall and pinned to the start edge of the parent Column. ContentScale.Fit
    // scales the image to that height without cropping, and the test tag lets UI tests find it.
    Image(
        modifier = Modifier
            .kmpTestTag("oneMobileLogo")
            .height(65.dp)
            .align(Alignment.Start),
        painter = painterResource(SharedRes.images.one_mobile_logo),
        contentDescription = "one_mobile_logo",
        alignment = Alignment.CenterStart,
        contentScale = ContentScale.Fit
    )
}

/**
 * Drops the event and returns Unit, for places that need a (LoginEvent) -> Unit handler but want
 * no action.
 */
private fun ignoreLoginEvent(event: LoginEvent) = Unit

private fun ignoreString(text: String) = Unit

/**
 * Reading .value inside composition subscribes the caller, so a change made through the setter
 * below causes recomposition.
 */
private fun loginViewDialogShown(showDialog: MutableState<Boolean>): Boolean {
    return showDialog.value
}

private fun setLoginViewDialogShown(showDialog: MutableState<Boolean>, value: Boolean) {
    showDialog.value = value
}

// Shows the login step (MFA setup, MFA validation or agreements) that the current state asks for.
@Composable
private fun LoginViewSheetContent(
    uiState: State<LoginUIState>,
    onLoginEvent: (LoginEvent) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Any content state besides the three listed renders nothing, which leaves the Column
        // empty.
        when (uiState.value.loginViewContentState) {
            LoginViewContentState.MfaSetupView -> MfaSetupView(
                onOpenLink = { onLoginEvent(LoginEvent.OpenEBuilderLink) },
                onReset = { onLoginEvent(LoginEvent.ResetUser) })

            LoginViewContentState.MfaValidationView -> MFAVerificationView(
                mfaVerificationFailure = uiState.value.mfaVerificationFailure,
                onMFAChange = { code, isError ->
                    onLoginEvent(LoginEvent.HandleMFAChange(code, isError))
                },
                onReset = { onLoginEvent(LoginEvent.ResetUser) }
            )

            LoginViewContentState.AgreementsView -> {
                // Accepting forwards only the chosen agreement's id, while rejecting sends an
                // event with no id.
                AgreementsView(
                    agreements = uiState.value.agreements,
                    index = uiState.value.agreementsIndex,
                    onAcceptClick = {
                        val id = it.id
                        onLoginEvent(LoginEvent.AcceptAgreement(id))
                    },
                    onRejectClick = { onLoginEvent(LoginEvent.RejectAgreement) },
                )
            }

            else -> Unit
        }
    }
}

/**
 * Reading .value during composition makes the caller recompose whenever the height changes.
 */
private fun fieldWorksImageHeight(fieldWorksImageHeight: State<Float>): Float {
    return fieldWorksImageHeight.value
}
