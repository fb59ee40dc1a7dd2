/*
 * Defines the closed set of login-screen actions as a sealed hierarchy, so a `when` over
 * LoginEvent can be exhaustive without an else branch. Payload-free actions are data objects, each
 * a single shared instance, while the rest carry their values.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.ui.unit.Dp
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

sealed class LoginEvent {

    class UpdateOrgEvent(val orgName:String):LoginEvent()

    class RemoveOrgNameEvent(val orgName:String):LoginEvent()

    // Called when user types in Username and Password fields
    class UpdateUsernamePasswordEvent(val username:String, val password:String):LoginEvent()

    data object SubmitOrg : LoginEvent()
    data object SubmitUser : LoginEvent()
    class SubmitUserSSO(val idpId: Long) : LoginEvent()
    class ShowCredentialsError(val show: Boolean) : LoginEvent()

    // Prompt message to show and a flag marking it as an error
    class ShowPrompt(val show: Boolean, val message: String = text(SharedRes.strings.empty_string), val isError:Boolean = false): LoginEvent()
    class ShowProgress(val showProgress: Boolean, val message: String = text(SharedRes.strings.empty_string)): LoginEvent()

    data object ChangeOrg : LoginEvent()

    data object LogOut : LoginEvent()
    class UpdateScreenHeight(val maxHeight: Dp) : LoginEvent()

    data object SettingsButtonClick : LoginEvent()

    /**
     * Only AcceptAgreement is a data class, so equal agreementIds compare equal; the other payload
     * classes compare by identity.
     */
    data class AcceptAgreement(val agreementId: String): LoginEvent()

    class HandleMFAChange(val mfaCode:String?, val isError:Boolean): LoginEvent()

    data object ResetUser : LoginEvent()

    data object DismissMFAError : LoginEvent()

    data object RejectAgreement : LoginEvent()

    data object OpenEBuilderLink : LoginEvent()

    data object SyncCancelled : LoginEvent()

    data object OnDismissUpgrade : LoginEvent()
    data object OnUpgrade : LoginEvent()

    data object RetrieveSavedCredentials : LoginEvent()

}
