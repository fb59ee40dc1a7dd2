package com.almefen.flow.core.presentation.features.permission.flow

import com.almefen.flow.core.presentation.platform.permission.Permission

/**
 * Defaults describe an idle flow: no current permission, both counts zero, nothing processing or
 * permanently denied.
 */
data class PermissionFlowState(
    val currentPermission: Permission? = null,
    val permissionCount: Int = 0,
    val permissionsCompleted: Int = 0,
    val isProcessing: Boolean = false,
    val isPermanentlyDenied: Boolean = false,
    /** The permission whose disclosure sheet is shown before the OS is asked; null when none. */
    val prominentDisclosurePermission: Permission? = null,
)
