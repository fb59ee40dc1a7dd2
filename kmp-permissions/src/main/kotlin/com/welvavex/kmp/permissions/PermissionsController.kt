package com.welvavex.kmp.permissions

import java.util.concurrent.ConcurrentHashMap

/**
 * Desktop permissions controller. A desktop JVM program gets no runtime permission prompt from the
 * operating system, so a permission is granted when the program asks for it. The answers are kept
 * for the whole process: every controller (each screen makes its own) sees the same states.
 */
class PermissionsController {

    /**
     * Returns once [permission] is granted. On desktop it always is, so the [DeniedException] and
     * [DeniedAlwaysException] that callers handle for other platforms never come from here.
     */
    suspend fun providePermission(permission: Permission) {
        states[permission] = PermissionState.Granted
    }

    suspend fun isPermissionGranted(permission: Permission): Boolean =
        getPermissionState(permission) == PermissionState.Granted

    suspend fun getPermissionState(permission: Permission): PermissionState =
        states[permission] ?: PermissionState.NotDetermined

    /**
     * A desktop program has no per-application permission page to open.
     */
    fun openAppSettings() {}

    private companion object {
        val states = ConcurrentHashMap<Permission, PermissionState>()
    }
}
