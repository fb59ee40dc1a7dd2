/*
 * Holds the whole login screen state in one data class and lets each login command produce the
 * next state. Commands see it through six ViewState interfaces, each typed with LoginUIState
 * itself. Each update overload returns a new copy with only its own fields replaced and all others
 * carried over. Most fields are val, but five are var and can be changed on an instance in place;
 * those values then pass into later copies.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.ui.unit.Dp
import com.welvavex.data.model.Agreement
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.commands.AcceptAgreementsCommandInterface
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommandInterface
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommandInterface
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommandInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Defaults describe a fresh screen: organization view first, no dialogs, empty credentials, zero
 * progress and no agreements. percentComplete is nullable, so null is a separate value from 0f.
 */
data class LoginUIState(
    val ssoModelData: List<SSOModelData>? = null,
    val orgName: String = "",
    val orgNameHistory: List<String>? = null,
    override val username: String = "",
    override val ssoUsername: String = "",
    override val password: String = "",
    override val devPassword: String = "",
    override val isCredentialsError: Boolean = false,
    val screenMaxHeight: Dp = Dp.Hairline,
    override val progressMessage: String = text(SharedRes.strings.empty_string),
    override val percentComplete: Float? = 0f,
    override val loginViewContentState: LoginViewContentState = LoginViewContentState.OrganizationView,
    override val showProgressDialog: Boolean = false,
    override val snackbarState: SnackbarState = SnackbarState(),
    var autoScrollMaxValue: Int = 0,
    override var showBottomSheet: Boolean = false,
    override val agreements: List<Agreement> = listOf(),
    override val agreementsIndex: Int = 0,
    override var hasPendingAgreements: Boolean = false,
    override val mfaVerificationFailure: Boolean = false,
    override val showAppUpgradeDialog: Boolean = false,
    override val dialogArgs: DialogArgs? = null,
    var autoLogin: Boolean = false,
    override var usedCredentialsService: Boolean = false,
) : LoginCommandInterface.ViewState<LoginUIState>,
    AcceptAgreementsCommandInterface.ViewState<LoginUIState>,
    ValidateMFACommandInterface.ViewState<LoginUIState>,
    OpenEBuilderWebsiteCommandInterface.ViewState<LoginUIState>,
    CancelSyncCommandInterface.ViewState<LoginUIState>,
    SyncCompleteCommandInterface.ViewState<LoginUIState> {
    // Replaces twelve fields in one copy. username, ssoUsername, orgName and devPassword keep
    // their values, so a call that passes an empty password clears the password but keeps the
    // typed username.
    override fun update(
        password: String,
        progressMessage: String,
        isCredentialsError: Boolean,
        snackbarState: SnackbarState,
        showProgressDialog: Boolean,
        loginViewContentState: LoginViewContentState,
        showBottomSheet: Boolean,
        hasPendingAgreements: Boolean,
        agreements: List<Agreement>,
        showAppUpgradeDialog: Boolean,
        dialogArgs: DialogArgs?,
        agreementsIndex: Int
    ) = copy(
        password = password,
        isCredentialsError = isCredentialsError,
        progressMessage = progressMessage,
        loginViewContentState = loginViewContentState,
        showProgressDialog = showProgressDialog,
        snackbarState = snackbarState,
        showBottomSheet = showBottomSheet,
        agreements = agreements,
        agreementsIndex = agreementsIndex,
        hasPendingAgreements = hasPendingAgreements,
        showAppUpgradeDialog = showAppUpgradeDialog,
        dialogArgs = dialogArgs
    )

    // Builds the snackbar from a copy of the current snackbarState, so only showPrompt, message
    // and type change and any other SnackbarState fields keep their values. agreementsIndex is set
    // in the same copy, so a move from agreement 0 to 1 and its message land in one state.
    override fun update(
        agreementsIndex: Int,
        snackbarType: SnackbarType,
        message: String,
        showPrompt: Boolean,
    ) = copy(
        snackbarState = snackbarState.copy(
            showPrompt = showPrompt,
            message = message,
            type = snackbarType
        ),
        agreementsIndex = agreementsIndex
    )

    // Sets the MFA result, the agreement list and the view state in one step. The progress dialog,
    // snackbar and credentials stay untouched.
    override fun update(
        mfaVerificationFailure: Boolean,
        hasPendingAgreements: Boolean,
        agreements: List<Agreement>,
        loginViewContentState: LoginViewContentState,
        agreementsIndex: Int
    ) = copy(
        loginViewContentState = loginViewContentState,
        agreements = agreements,
        agreementsIndex = agreementsIndex,
        hasPendingAgreements = hasPendingAgreements,
        mfaVerificationFailure = mfaVerificationFailure
    )

    // Records both usernames along with the progress text and dialog visibility. The password,
    // agreements and view state stay as they were.
    override fun update(
        progressMessage: String,
        showProgressDialog: Boolean,
        username: String,
        ssoUsername: String
    ) = copy(
        username = username,
        ssoUsername = ssoUsername,
        progressMessage = progressMessage,
        showProgressDialog = showProgressDialog
    )
}
