/*
 * Desktop preview that shows MFAVerificationView inside ModusTheme, with isLoading false and
 * verify and resend callbacks that ignore their arguments and do nothing.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.login.MFAVerificationView

@Preview
@Composable
fun MFAVerificationPreview() {
    // The leading false goes to ModusTheme's first parameter by position.
    ModusTheme(
        false,
        content = {
            MFAVerificationView(
                isLoading = false,
                onVerifyClicked = { _, _ -> },
                onResendCodeClicked = {},
            )
        },
    )
}
