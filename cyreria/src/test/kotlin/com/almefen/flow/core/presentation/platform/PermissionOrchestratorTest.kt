/*
 * Checks PermissionOrchestrator against a checker whose statuses come from a mutable map and a
 * requester that records each request and returns the current answer. missingPermissions lists
 * each listed permission not granted, in listing order, and missingRequiredPermissions keeps only
 * the required ones. A permission the platform does not list is treated as not required and
 * reported as granted. requestNext skips the requester for an already granted permission and
 * reports the outcome through the matching callback.
 */
package com.almefen.flow.core.presentation.platform

import com.almefen.flow.core.presentation.platform.permission.Permission
import com.almefen.flow.core.presentation.platform.permission.PermissionChecker
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import com.almefen.flow.core.presentation.platform.permission.PermissionRequester
import com.almefen.flow.core.presentation.platform.permission.PermissionStatus
import com.almefen.flow.core.presentation.platform.permission.RequestOutcome
import com.almefen.flow.core.presentation.platform.permission.RequestResult
import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PermissionOrchestratorTest {
    /**
     * mutableMapOf keeps insertion order and permissions() returns the keys in that order, which
     * the list assertions compare against.
     */
    private val statuses = mutableMapOf(
        Permission.Microphone to PermissionStatus.Denied,
        Permission.Accessibility to PermissionStatus.Granted,
        Permission.Notifications to PermissionStatus.Denied,
    )
    private val requested = mutableListOf<Permission>()
    /**
     * Returned by every request; the second test switches it to PermanentlyDenied before the
     * microphone request.
     */
    private var answer: RequestOutcome = RequestOutcome.Resolved(RequestResult.Granted)

    private val orchestrator = PermissionOrchestrator(
        permissionChecker = object : PermissionChecker {
            override fun permissions() = statuses.keys.toList()
            override fun check(permission: Permission) = statuses.getValue(permission)
            override fun markExplanationSeen(permission: Permission) {}
        },
        permissionRequester = object : PermissionRequester {
            override suspend fun request(permission: Permission, forceSettings: Boolean): RequestOutcome {
                requested += permission
                return answer
            }
        },
    )

    @Test
    fun `only required permissions the platform lists block dictation`() {
        assertEquals(listOf(Permission.Microphone, Permission.Notifications), orchestrator.missingPermissions())
        // Notifications is missing but not required, so only the microphone remains.
        assertEquals(listOf(Permission.Microphone), orchestrator.missingRequiredPermissions())
        assertTrue(orchestrator.isRequired(Permission.Accessibility))
        assertFalse(orchestrator.isRequired(Permission.DisplayOverOtherApps))
        assertEquals(PermissionStatus.Granted, orchestrator.check(Permission.DisplayOverOtherApps))
    }

    @Test
    fun `a granted permission is not asked again and a refusal is told apart`() = runTest {
        val results = mutableListOf<String>()
        orchestrator.requestNext(
            Permission.Accessibility, { results += "granted" }, { results += "denied" }, { results += "permanent" }, {},
        )
        answer = RequestOutcome.Resolved(RequestResult.PermanentlyDenied)
        orchestrator.requestNext(
            Permission.Microphone, { results += "granted" }, { results += "denied" }, { results += "permanent" }, {},
        )
        assertEquals(listOf("granted", "permanent"), results)
        assertEquals(listOf(Permission.Microphone), requested)
    }
}
