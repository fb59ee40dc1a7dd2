package com.almefen.flow.core.presentation.platform.permission

/**
 * Linux desktops give applications the microphone and global input without a permission prompt,
 * so there is nothing to check or request.
 */
internal object LinuxPermissions : PermissionChecker, PermissionRequester {
    override fun permissions(): List<Permission> = emptyList()

    override fun check(permission: Permission): PermissionStatus = PermissionStatus.Granted

    override fun markExplanationSeen(permission: Permission) {}

    override suspend fun request(permission: Permission, forceSettings: Boolean): RequestOutcome =
        RequestOutcome.Resolved(RequestResult.Granted)
}
