/*
 * Previews TypeViewDoubleScreen's content on a 1160 by 960 pixel canvas at 360 dpi, passing no
 * arguments.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.welvavex.kmp.compose.ui.screens.TypeViewDoubleScreen

@Suppress("unused")
@Preview(
    device = "spec:width=1160px,height=960px,dpi=360"
)
@Composable
private fun TypeViewDoubleScreenPreview() {
    TypeViewDoubleScreen.Content()
}
