/*
 * Turns each LoginEvent into a Flow of LoginUIState. Simple edits copy the current uiState value
 * into a one-element flow. Submissions, SSO, agreements, MFA, reset and cancellation hand off to
 * view-model methods or command objects that return their own flows. Several command calls take a
 * callback that runs the view model's follow-up step, such as token and entity download after
 * login. The handler keeps no state of its own and reads viewModel.uiState.value each time an
 * event arrives.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommandInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class LoginEventHandler(private val viewModel: LoginViewModel) {

    /**
     * The when is used as a returned expression without else, so it must cover every LoginEvent.
     */
    suspend operator fun invoke(event: LoginEvent): Flow<LoginUIState> {
        return when (event) {
            is LoginEvent.SubmitOrg -> {
                viewModel.retrieveOrganization()
            }

            is LoginEvent.UpdateOrgEvent -> {
                // Editing the organization name also hides any error message.
                flowOf(
                    viewModel.uiState.value.copy(
                        orgName = event.orgName,
                        showErrorMessage = false,
                    )
                )
            }

            is LoginEvent.RemoveOrgNameEvent -> {
                viewModel.removeOrgNameFromHistory(event.orgName)
            }

            is LoginEvent.UpdateUsernamePasswordEvent -> {
                // Typing credentials sets missingPassword to the shared empty_string text and
                // hides the error message.
                flowOf(
                    viewModel.uiState.value.copy(
                        username = event.username,
                        password = event.password,
                        missingPassword = text(SharedRes.strings.empty_string),
                        showErrorMessage = false,
                    )
                )
            }

            is LoginEvent.SubmitUser -> {
                // The callback gets a Boolean from the login command and passes its negation as
                // skipAgreement, so true means the agreement step is not skipped;
                // isLoggedInAlready is always false on this path.
                viewModel.loginCommand.execute(viewModel.uiState.value) {
                    viewModel.getOneTokenAndDownloadEntities(
                        skipAgreement = !it,
                        isLoggedInAlready = false,
                    )
                }
            }

            is LoginEvent.ShowPrompt -> {
                flowOf(viewModel.showPrompt(event))
            }

            is LoginEvent.ShowProgress -> {
                flowOf(viewModel.showProgress(event.showProgress, event.message))
            }

            is LoginEvent.SubmitUserSSO -> {
                viewModel.ssoLogin(event.idpId)
            }

            is LoginEvent.ShowCredentialsError -> {
                flowOf(
                    viewModel.uiState.value.copy(
                        isCredentialsError = event.show,
                    )
                )
            }

            is LoginEvent.ChangeOrg -> {
                // Reads _uiState without changing it; only the content view switches back to
                // OrganizationView.
                flowOf(
                    viewModel._uiState.value.copy(
                        loginViewContentState = LoginViewContentState.OrganizationView,
                    )
                )
            }

            is LoginEvent.LogOut -> {
                // LogOut and SettingsButtonClick re-emit the current state unchanged; no logout or
                // navigation happens here.
                flowOf(viewModel.uiState.value)
            }

            is LoginEvent.SettingsButtonClick -> {
                flowOf(viewModel.uiState.value)
            }

            is LoginEvent.UpdateScreenHeight -> {
                flowOf(viewModel.uiState.value.copy(screenMaxHeight = event.maxHeight))
            }

            is LoginEvent.AcceptAgreement -> {
                // The command's result is passed on to onOBUDownloadSuccess.
                viewModel.agreementsCommand.execute(viewModel.uiState.value, event.agreementId) {
                    viewModel.onOBUDownloadSuccess(it)
                }
            }

            is LoginEvent.HandleMFAChange -> {
                // The MFA code and error flag go to the command, whose result is passed to
                // onMFASubmitted.
                viewModel.validateMFACommand.execute(viewModel.uiState.value, event.mfaCode, event.isError) {
                    viewModel.onMFASubmitted(it)
                }
            }

            is LoginEvent.ResetUser -> {
                viewModel.resetUser()
            }

            is LoginEvent.DismissMFAError -> {
                // Precondition: the current state must implement
                // ValidateMFACommandInterface.ViewState, since this cast is unchecked and would
                // throw ClassCastException.
                flowOf(
                    (viewModel.uiState.value as ValidateMFACommandInterface.ViewState).update(
                        reset = false,
                    )
                )
            }

            is LoginEvent.RejectAgreement -> {
                viewModel.rejectAgreement()
            }

            is LoginEvent.OpenEBuilderLink -> {
                viewModel.openEBuilderWebsiteCommand.execute(viewModel.uiState.value)
            }

            is LoginEvent.SyncCancelled -> {
                viewModel.cancelSyncCommand.execute(viewModel.uiState.value)
            }

            is LoginEvent.RetrieveSavedCredentials -> {
                viewModel.retrieveSavedPasswords()
            }

            is LoginEvent.OnDismissUpgrade -> {
                // onDialogDismissed runs first, so the state is read after that call; allowBlur is
                // then turned off.
                viewModel.onDialogDismissed()
                flowOf(
                    (viewModel.uiState.value as LoginCommandInterface.ViewState).update(
                        allowBlur = false,
                    )
                )
            }

            is LoginEvent.OnUpgrade -> {
                // Same order as dismissal: confirm first, then emit the state with allowBlur off,
                // under the same unchecked cast to LoginCommandInterface.ViewState.
                viewModel.onDialogConfirmed()
                flowOf(
                    (viewModel.uiState.value as LoginCommandInterface.ViewState).update(
                        allowBlur = false,
                    )
                )
            }
        }
    }
}
