/*
 * Holds one composable lambda that shows MFAVerificationView with shouldHideProgress set to false,
 * whose onVerify and onCancel callbacks ignore their arguments and do nothing.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.login.MFAVerificationView

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsMFAVerificationPreview {
    val `lambda-1307590557`: @Composable () -> Unit =
        {
            MFAVerificationView(
                shouldHideProgress = false,
                onVerify = { _, _ -> },
                onCancel = {},
            )
        }
}
