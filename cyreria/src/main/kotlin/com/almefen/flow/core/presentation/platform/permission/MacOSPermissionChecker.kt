/*
 * Checks macOS permissions by running one named helper executable per permission and turning its
 * result into a PermissionStatus. Only microphone and accessibility are reported, and any other
 * permission is answered as Granted without running anything.
 */
package com.almefen.flow.core.presentation.platform.permission

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.presentation.platform.executor.MacOSExecutable

internal class MacOSPermissionChecker(
    coroutineContextProvider: CoroutineContextProvider,
) : PermissionChecker {

    /**
     * Both helpers are created once with the checker and reused for every check, sharing the
     * coroutine context provider passed in.
     */
    private val microphoneCheck = MacOSExecutable(
        name = "check_mic_permission",
        coroutineContextProvider = coroutineContextProvider,
    )
    private val accessibilityCheck = MacOSExecutable(
        name = "check_accessibility_permission",
        coroutineContextProvider = coroutineContextProvider,
    )

    override fun permissions(): List<Permission> {
        return listOf(Permission.Microphone, Permission.Accessibility)
    }

    override fun check(permission: Permission): PermissionStatus {
        return when (permission) {
            Permission.Microphone -> checkMicrophone()
            Permission.Accessibility -> checkAccessibility()
            else -> PermissionStatus.Granted
        }
    }

    override fun markExplanationSeen(permission: Permission) {
        // Not supported on macOS
    }

    /**
     * The microphone and accessibility checks differ only in treatUndeterminedAsDenied: false here
     * and true for accessibility, so the same helper output can map to different statuses.
     */
    private fun checkMicrophone(): PermissionStatus {
        val micStatus = microphoneCheck.execute()
        return micStatus.toPermissionStatus(treatUndeterminedAsDenied = false)
    }

    private fun checkAccessibility(): PermissionStatus {
        val accessStatus = accessibilityCheck.execute()
        return accessStatus.toPermissionStatus(treatUndeterminedAsDenied = true)
    }
}
