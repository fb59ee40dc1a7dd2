/*
 * Declares the route and title for an app-chooser screen and renders it as a ScreenWrapper holding
 * only a TitleIndication.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Suppress("DEPRECATION")
public object AppChooserFromListScreen {
    public const val route: String = "/app-chooser-from-list"
    public const val title: String = "App Chooser From List"

    @Composable
    public fun Content(
        modifier: Modifier = Modifier,
        onBack: (() -> Unit)? = {},
    ) {
        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBack = onBack ?: {},
        ) {
            TitleIndication()
        }
    }
}
