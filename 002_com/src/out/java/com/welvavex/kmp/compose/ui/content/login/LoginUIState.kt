/*
 * Holds the whole login screen state as one immutable value that several login-flow commands read
 * and replace. Each command sees it through its own ViewState interface, and each update overload
 * returns a copy with only that command's fields changed, so all other fields carry over
 * unchanged. Because update never alters the receiver, callers must store the returned copy. The
 * var fields can also be set in place, without a copy.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.ui.unit.Dp
import com.welvavex.data.model.Agreement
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
 * Defaults describe a fresh screen: organization view first, empty text, progress at 0f, SUCCESS
 * snackbar, no dialogs and a hairline screen height. ssoModelData, orgName, orgNameHistory,
 * screenMaxHeight, autoScrollMaxValue and autoLogin are set by none of the update overloads, so
 * they change only through copy or, for the vars, assignment.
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
    override val progressMessage: String = SharedRes.strings.empty_string.text(),

    override val percentComplete: Float? = 0f,
    override val message: String = SharedRes.strings.empty_string.text(),
    override val showPrompt: Boolean = false,
    override val loginViewContentState: LoginViewContentState = LoginViewContentState.OrganizationView,
    override val showProgressDialog: Boolean = false,
    override val snackBarType: SnackbarType = SnackbarType.SUCCESS,
    var autoScrollMaxValue: Int = 0,

    override var showBottomSheet: Boolean = false,

    override val agreements: List<Agreement> = emptyList(),
    override val agreementsIndex: Int = 0,

    override var hasPendingAgreements: Boolean = false,

    override val mfaVerificationFailure: Boolean = false,

    override val showAppUpgradeDialog: Boolean = false,
    override val dialogArgs: DialogArgs? = null,
    var autoLogin: Boolean = false,

    override var usedCredentialsService: Boolean = false
) : LoginCommandInterface.ViewState<LoginUIState>,
    AcceptAgreementsCommandInterface.ViewState<LoginUIState>,
    ValidateMFACommandInterface.ViewState<LoginUIState>,
    OpenEBuilderWebsiteCommandInterface.ViewState<LoginUIState>,
    CancelSyncCommandInterface.ViewState<LoginUIState>,
    SyncCompleteCommandInterface.ViewState<LoginUIState> {

    // Widest overload: replaces thirteen fields at once, so a caller must pass the current value
    // for any field it wants kept. Username, ssoUsername, devPassword, percentComplete,
    // agreementsIndex and mfaVerificationFailure are left as they were. For example, passing
    // isCredentialsError = true together with an empty password changes only those two credential
    // fields and keeps the typed username.
    override fun update(
        password: String,
        progressMessage: String,
        isCredentialsError: Boolean,
        message: String,
        showPrompt: Boolean,
        snackBarType: SnackbarType,
        showProgressDialog: Boolean,
        loginViewContentState: LoginViewContentState,
        showBottomSheet: Boolean,
        hasPendingAgreements: Boolean,
        agreements: List<Agreement>,
        showAppUpgradeDialog: Boolean,
        dialogArgs: DialogArgs?
    ) = copy(
        password = password,
        isCredentialsError = isCredentialsError,
        progressMessage = progressMessage,
        message = message,
        showPrompt = showPrompt,
        loginViewContentState = loginViewContentState,
        showProgressDialog = showProgressDialog,
        snackBarType = snackBarType,
        showBottomSheet = showBottomSheet,
        agreements = agreements,
        hasPendingAgreements = hasPendingAgreements,
        showAppUpgradeDialog = showAppUpgradeDialog,
        dialogArgs = dialogArgs,
    )

    // Always shows the prompt and sets the given snackbar type
    override fun update(
        agreementsIndex: Int,
        snackbarType: SnackbarType,
        message: String,
        showPrompt: Boolean
    ) = copy(
        message = message,
        showPrompt = true,
        snackBarType = snackbarType,
        agreementsIndex = agreementsIndex
    )

    // Moves to the given view with the MFA result and agreements. message and showPrompt are not
    // touched, so any prompt shown earlier stays visible until another overload changes it.
    override fun update(
        mfaVerificationFailure: Boolean,
        hasPendingAgreements: Boolean,
        agreements: List<Agreement>,
        loginViewContentState: LoginViewContentState
    ) = copy(
        loginViewContentState = loginViewContentState,
        agreements = agreements,
        hasPendingAgreements = hasPendingAgreements,
        mfaVerificationFailure = mfaVerificationFailure
    )

    // Records both username forms together with the message and progress-dialog flag. Password and
    // the view state stay as they were, so the same view keeps showing with the new names.
    override fun update(
        message: String,
        showProgressDialog: Boolean,
        username: String,
        ssoUsername: String
    ) = copy(
        username = username,
        ssoUsername = ssoUsername,
        message = message,
        showProgressDialog = showProgressDialog
    )
}
