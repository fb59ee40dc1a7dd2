/*
 * Forwards permission requests to the requester for the current operating system, chosen from the
 * platform provider the same way the checker chooses.
 */
package com.almefen.flow.core.presentation.platform.permission

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType

internal class DesktopPermissionRequester(
    private val platformProvider: PlatformProvider,
    private val coroutineContextProvider: CoroutineContextProvider,
) : PermissionRequester {

    /**
     * Linux reuses the same LinuxPermissions object that also serves as its checker; an
     * unsupported platform throws on the first request call rather than when this requester is
     * built.
     */
    val platformPermissionRequester: PermissionRequester by lazy {
        when (platformProvider.platformType) {
            PlatformType.Windows -> WindowsPermissionRequester()
            PlatformType.Linux -> LinuxPermissions
            PlatformType.MacOS -> MacOSPermissionRequester(coroutineContextProvider)
            else -> throw IllegalArgumentException("Unsupported platform")
        }
    }

    override suspend fun request(
        permission: Permission,
        forceSettings: Boolean,
    ): RequestOutcome {
        return platformPermissionRequester.request(permission, forceSettings)
    }
}
