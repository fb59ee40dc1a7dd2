/*
 * Routes every permission check to the checker for the current operating system, chosen from the
 * platform provider. The three public methods are plain pass-throughs, so results and failures
 * come straight from the Windows, Linux or macOS implementation.
 */
package com.almefen.flow.core.presentation.platform.permission

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType

internal class DesktopPermissionChecker(
    private val platformProvider: PlatformProvider,
    private val coroutineContextProvider: CoroutineContextProvider,
) : PermissionChecker {

    /**
     * Built on first access, not at construction, so an unsupported platform throws only when a
     * method is first called; a failed lazy initializer stores nothing, so every later call throws
     * again.
     */
    val platformPermissionChecker: PermissionChecker by lazy {
        when (platformProvider.platformType) {
            PlatformType.Windows -> WindowsPermissionChecker()
            PlatformType.Linux -> LinuxPermissions
            PlatformType.MacOS -> MacOSPermissionChecker(coroutineContextProvider)
            else ->
                throw IllegalArgumentException("Unsupported platform")
        }
    }

    override fun permissions(): List<Permission> {
        return platformPermissionChecker.permissions()
    }

    override fun check(permission: Permission): PermissionStatus {
        return platformPermissionChecker.check(permission)
    }

    override fun markExplanationSeen(permission: Permission) {
        return platformPermissionChecker.markExplanationSeen(permission)
    }
}
