/*
 * Declares a Compose screen with two fixed external-link rows, each a labelled form item; Content
 * shows them inside ScreenWrapper with the caller's modifier and back callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewExternalUrlScreen {

    const val route = "/type-view-external-url"
    const val title = "TypeView External Url"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
    ) {
        ScreenWrapper(
            modifier = modifier,
            title = "TypeView External Url",
            onBack = onBack,
        ) {
            AFormItem(label = "[containerTypeView] [webViewTypeView] [https://www.sample-site.example]") {
                // Each link gets the full address as url and the same address without its scheme
                // as its label text.
                AExternalUrl(url = "https://www.sample-site.example", label = "www.sample-site.example")
            }
            AFormItem(label = "[containerTypeView] [webViewTypeView] [https://www.google.com]") {
                AExternalUrl(url = "https://www.google.com", label = "www.google.com")
            }
        }
    }
}
