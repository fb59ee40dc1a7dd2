/*
 * Switches to the Default dispatcher and runs MapScreenOpenInWebAppUrl there with the optional
 * link and handler, suspending until it returns; a null link opens nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class MapScreenOpenInWebAppLauncher(
    val openInWebAppUrl: String?,
    val localUriHandler: UriHandler
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Default) {
            MapScreenOpenInWebAppUrl(openInWebAppUrl, localUriHandler)()
        }
    }
}
