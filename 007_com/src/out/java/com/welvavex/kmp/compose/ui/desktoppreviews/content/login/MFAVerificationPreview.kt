/*
 * Renders an empty DesktopPreviewLayout; its content lambda adds no children.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

@Suppress("ktlint:standard:function-naming")
@Composable
fun MFAVerificationPreview() {
    DesktopPreviewLayout {
    }
}
