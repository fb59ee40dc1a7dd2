/*
 * Renders the MFA verification login screen inside the desktop preview layout. The screen gets a
 * token response with a placeholder token and an empty authenticator list, and both its
 * verification-success and cancel callbacks do nothing.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout
import com.welvavex.kmp.compose.ui.screens.MFAVerificationLoginScreen
import com.welvavex.kmp.auth.model.MfaTokenResponse

@Preview
@Composable
fun MFAVerificationPreview() {
    DesktopPreviewLayout(
        content = {
            MFAVerificationLoginScreen.Content(
                accessToken = MfaTokenResponse(
                    mfaToken = "test",
                    authenticators = listOf()
                ),
                onVerificationSuccess = {},
                onCancel = {})
        }
    )
}
