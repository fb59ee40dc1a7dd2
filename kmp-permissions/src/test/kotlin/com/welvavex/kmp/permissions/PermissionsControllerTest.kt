/*
 * Checks through the fun-interface factory that a permission starts NotDetermined and becomes
 * Granted once requested. It also checks that a second controller sees that grant, because the
 * states live in one process-wide map, while a permission never requested stays NotDetermined. The
 * opening assertions hold only while no other test in the same process has granted RECORD_AUDIO,
 * since that map is never cleared.
 */
package com.welvavex.kmp.permissions

import com.welvavex.kmp.permissions.compose.PermissionsControllerFactory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class PermissionsControllerTest {
    @Test
    fun requestedPermissionIsGrantedForEveryController() = runBlocking {
        val factory = PermissionsControllerFactory { PermissionsController() }
        val screen = factory.createPermissionsController()
        assertEquals(PermissionState.NotDetermined, screen.getPermissionState(Permission.RECORD_AUDIO))
        assertFalse(screen.isPermissionGranted(Permission.RECORD_AUDIO))

        screen.providePermission(Permission.RECORD_AUDIO)

        val other = factory.createPermissionsController()
        assertEquals(PermissionState.Granted, other.getPermissionState(Permission.RECORD_AUDIO))
        assertTrue(other.isPermissionGranted(Permission.RECORD_AUDIO))
        assertEquals(PermissionState.NotDetermined, other.getPermissionState(Permission.CAMERA))
    }
}
