/*
 * Renders MFAVerificationView inside ModusTheme with loading off and empty callbacks, so taps
 * change nothing.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.login.MFAVerificationView

@Composable
fun MFAVerificationPreview() {
  ModusTheme(false) {
    // The verify handler ignores both of its arguments, and the resend handler does nothing.
    MFAVerificationView(
      isLoading = false,
      onVerifyTapped = { _, _ -> },
      onResendCodeTapped = {},
    )
  }
}
