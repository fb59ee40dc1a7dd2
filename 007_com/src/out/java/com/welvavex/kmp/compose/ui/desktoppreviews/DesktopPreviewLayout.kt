package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * It's strictly recommended to always host your components into the [DesktopPreviewLayout] or at least
 * into an element that has [ModusTheme] already set, else it could break the look&feel of our components.
 */
@Composable
fun DesktopPreviewLayout(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // Content always runs inside ModusTheme; darkTheme defaults to false, giving the light theme
    // unless a caller overrides it.
    ModusTheme(darkTheme = darkTheme) {
        content()
    }
}
