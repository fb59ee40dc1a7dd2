/*
 * Gives composables a remembered PermissionsControllerFactory whose lambda calls
 * PermissionsController() with no arguments; the same factory is kept across recompositions.
 */
package com.welvavex.kmp.permissions.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.permissions.PermissionsController

@Composable
public fun rememberPermissionsControllerFactory(): PermissionsControllerFactory =
  remember {
    PermissionsControllerFactory {
      PermissionsController()
    }
  }
