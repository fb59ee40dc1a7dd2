package com.welvavex.kmp.permissions.compose

import androidx.compose.runtime.Composable
import com.welvavex.kmp.permissions.PermissionsController

/**
 * Binding effect for [permissionsController]; does nothing on this platform.
 */
@Composable
public fun BindEffect(permissionsController: PermissionsController) {
  // Intentionally empty
}
