/*
 * Handles permission requests on Windows: the microphone request opens the system privacy page and
 * reports a redirect, and every other permission is answered as granted at once.
 */
package com.almefen.flow.core.presentation.platform.permission

import com.almefen.flow.core.domain.logging.Loggeable

/** Windows grants the microphone in its privacy settings: the request opens that page. */
internal class WindowsPermissionRequester : PermissionRequester, Loggeable {
    override suspend fun request(permission: Permission, forceSettings: Boolean): RequestOutcome =
        when (permission) {
            Permission.Microphone -> {
                // The answer comes later, when the user returns from the settings page.
                Runtime.getRuntime().exec(arrayOf("cmd", "/c", "start", "ms-settings:privacy-microphone"))
                info { "Opened Windows privacy settings for the microphone" }
                RequestOutcome.RedirectedToSettings
            }
            else -> RequestOutcome.Resolved(RequestResult.Granted)
        }
}
