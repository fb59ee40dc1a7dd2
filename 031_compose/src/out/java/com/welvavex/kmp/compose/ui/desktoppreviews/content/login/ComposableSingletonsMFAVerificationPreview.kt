/*
 * Holds one composable lambda that renders MFAVerificationView with the progress indicator hidden
 * and with callbacks that do nothing.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.login.MFAVerificationView

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsMFAVerificationPreview {
    @JvmField
    var lambda: @Composable (() -> Unit) =
        @Composable {
            // onVerifyCodeClick ignores both of its arguments, so verify and back clicks have no
            // effect here.
            MFAVerificationView(
                isProgressVisible = false,
                onVerifyCodeClick = { _, _ -> },
                onBackClick = {}
            )
        }
}
