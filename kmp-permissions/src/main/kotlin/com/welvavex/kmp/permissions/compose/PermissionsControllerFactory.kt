/*
 * Lets screens create their own PermissionsController instances on demand.
 */
package com.welvavex.kmp.permissions.compose

import com.welvavex.kmp.permissions.PermissionsController

fun interface PermissionsControllerFactory {
    fun createPermissionsController(): PermissionsController
}
