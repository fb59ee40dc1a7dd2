package com.welvavex.kmp.permissions

/**
 * NotDetermined until the permission is first asked for.
 */
enum class PermissionState {
    NotDetermined,
    Granted,
    Denied,
    DeniedAlways,
}
