/*
 * Requests macOS permissions by running a named helper executable in a suspending call and mapping
 * its result to a RequestOutcome. Only the microphone path opens System Settings itself, and
 * permissions other than these two resolve as Granted.
 */
package com.almefen.flow.core.presentation.platform.permission

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.presentation.platform.executor.MacOSExecutable

internal class MacOSPermissionRequester(
    coroutineContextProvider: CoroutineContextProvider,
) : PermissionRequester, Loggeable {

    private val microphoneRequest = MacOSExecutable(
        name = "request_mic_permission",
        coroutineContextProvider = coroutineContextProvider,
    )
    private val accessibilityRequest = MacOSExecutable(
        name = "request_accessibility_permission",
        coroutineContextProvider = coroutineContextProvider,
    )

    override suspend fun request(
        permission: Permission,
        forceSettings: Boolean,
    ): RequestOutcome {
        return when (permission) {
            Permission.Microphone -> {
                val status = microphoneRequest.executeSuspending()
                // forceSettings reaches only the microphone mapping; when that yields
                // RedirectedToSettings, the settings pane is opened as a side effect and the same
                // outcome is still returned.
                status.toRequestOutcome(forceSettings).also {
                    when (it) {
                        RequestOutcome.RedirectedToSettings ->
                            openMicrophoneSettings()
                        else -> Unit
                    }
                }
            }
            Permission.Accessibility -> {
                val status = accessibilityRequest.executeSuspending()
                // forceSettings is ignored on this path, and nothing is opened whatever the
                // outcome.
                status.toRequestOutcome(isAccessibility = true)
            }
            else -> RequestOutcome.Resolved(RequestResult.Granted)
        }
    }

    private fun openMicrophoneSettings() {
        // Starts the open command without waiting for it, so the log line below is written even if
        // the pane never appears; an exec failure propagates out of request.
        Runtime.getRuntime().exec(
            arrayOf(
                "open",
                "x-apple.systempreferences:com.apple.preference.security?Privacy_Microphone",
            ),
        )
        info { "Opened System Settings for microphone permission" }
    }
}
