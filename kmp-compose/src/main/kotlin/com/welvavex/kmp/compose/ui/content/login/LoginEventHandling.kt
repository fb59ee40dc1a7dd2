/*
 * Maps each login screen event to a Flow of LoginUIState for the view model. Simple edits build a
 * one-item flow by copying the current uiState. Submissions, SSO, MFA, agreements, saved
 * credentials and sync cancellation delegate to command objects or view model helpers that return
 * their own flows. Command calls receive the current state and the onNavigate reference so they
 * can move between screens.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommandInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Each branch reads the current uiState when it runs, and flowOf branches fix that copy as a
 * one-item flow. UpdateOrgEvent only hides the snackbar, while UpdateUsernamePasswordEvent also
 * blanks its message. The when has no else, so it compiles only while every LoginEvent subtype has
 * a case.
 */
internal suspend fun LoginViewModel.handleLoginEvent(event: LoginEvent): Flow<LoginUIState> =
    when (event) {
        is LoginEvent.SubmitOrg -> retrieveOrganization()
        is LoginEvent.UpdateOrgEvent -> flowOf(
            uiState.value.copy(
                orgName = event.orgName,
                snackbarState = uiState.value.snackbarState.copy(showPrompt = false)
            )
        )
        is LoginEvent.RemoveOrgNameEvent -> removeOrgNameFromHistory(event.orgName)
        is LoginEvent.UpdateUsernamePasswordEvent -> flowOf(
            uiState.value.copy(
                username = event.username,
                password = event.password,
                snackbarState = uiState.value.snackbarState.copy(
                    showPrompt = false,
                    message = SharedRes.strings.empty_string.text()
                )
            )
        )

        is LoginEvent.SubmitUser -> loginCommand.execute(
            uiState.value, onNavigate = ::onNavigate
        )

        is LoginEvent.ShowPrompt -> flowOf(showPrompt(event))
        is LoginEvent.ShowProgress -> flowOf(
            showProgress(
                event.showProgress, event.message
            )
        )

        is LoginEvent.SubmitUserSSO -> ssoLogin(event.idpId)
        is LoginEvent.ShowCredentialsError -> flowOf(
            uiState.value.copy(
                isCredentialsError = event.show
            )
        )

        is LoginEvent.ChangeOrg -> flowOf(
            _uiState.value.copy(
                loginViewContentState = LoginViewContentState.OrganizationView,
            )
        )

        is LoginEvent.LogOut -> flowOf(uiState.value)
        is LoginEvent.SettingsButtonClick -> flowOf(uiState.value)
        is LoginEvent.UpdateScreenHeight -> flowOf(
            uiState.value.copy(
                screenMaxHeight = event.maxHeight
            )
        )

        is LoginEvent.AcceptAgreement -> agreementsCommand.execute(
            uiState.value,
            agreementId = event.agreementId,
            onNavigate = ::onNavigate
        )

        is LoginEvent.HandleMFAChange -> validateMFACommand.execute(
            uiState.value,
            mfaCode = event.mfaCode,
            isError = event.isError,
            onNavigate = ::onNavigate
        )

        is LoginEvent.ResetUser -> resetUser()
        is LoginEvent.DismissMFAError -> flowOf(
            uiState.value.copy(mfaVerificationFailure = false)
        )

        is LoginEvent.RejectAgreement -> rejectAgreement()

        is LoginEvent.OpenEBuilderLink -> openEBuilderWebsiteCommand.execute(uiState.value)
        is LoginEvent.SyncCancelled -> cancelSyncCommand.execute(
            uiState.value
        )

        is LoginEvent.RetrieveSavedCredentials -> retrieveSavedPasswords()
        is LoginEvent.OnDismissUpgrade -> {
            // Dismiss and confirm both clear showAppUpgradeDialog; they differ only in which
            // callback runs first.
            onDialogDismissed()
            flowOf(
                uiState.value.copy(showAppUpgradeDialog = false)
            )
        }

        is LoginEvent.OnUpgrade -> {
            // Runs before the state copy below, mirroring the OnDismissUpgrade branch.
            onDialogConfirmed()
            flowOf(
                uiState.value.copy(showAppUpgradeDialog = false)
            )
        }

    }
