/*
 * Lists the permissions the app tracks, each tagged as Required, Recommended or Optional through
 * its type.
 */
package com.almefen.flow.core.presentation.platform.permission

enum class Permission(
    val type: PermissionType,
) {
    Microphone(type = PermissionType.Required),
    DisplayOverOtherApps(type = PermissionType.Required),
    Accessibility(type = PermissionType.Required),
    Notifications(type = PermissionType.Optional),
    Autostart(type = PermissionType.Recommended),
}
