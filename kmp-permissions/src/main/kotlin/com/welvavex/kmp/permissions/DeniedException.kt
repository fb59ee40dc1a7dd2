package com.welvavex.kmp.permissions

/**
 * The user refused the permission this time; asking again may still grant it.
 */
open class DeniedException(
    val permission: Permission,
    message: String? = null,
) : Exception(message ?: "Permission $permission denied")

/**
 * The permission stays refused until the user changes it in the settings ([PermissionsController.openAppSettings]).
 */
class DeniedAlwaysException(
    permission: Permission,
    message: String? = null,
) : DeniedException(permission, message ?: "Permission $permission denied always")
