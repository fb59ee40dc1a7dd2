package com.almefen.flow.core.presentation.platform.permission

import com.almefen.flow.core.presentation.platform.executor.ExecutionResult
import kotlinx.coroutines.CompletableDeferred

/** How much a permission matters to the app. */
enum class PermissionType { Required, Recommended, Optional }

sealed interface PermissionStatus {
    data object Granted : PermissionStatus
    data object Denied : PermissionStatus

    /** Not asked yet (the OS may still show its own prompt). */
    data object NotDetermined : PermissionStatus
}

enum class RequestResult { Granted, Denied, PermanentlyDenied }

sealed interface RequestOutcome {
    data class Resolved(val result: RequestResult) : RequestOutcome

    /** The OS settings page was opened; the answer comes when the user returns. */
    data object RedirectedToSettings : RequestOutcome
}

interface PermissionChecker {
    fun permissions(): List<Permission>

    fun check(permission: Permission): PermissionStatus

    fun markExplanationSeen(permission: Permission)
}

interface PermissionRequester {
    suspend fun request(permission: Permission, forceSettings: Boolean): RequestOutcome
}

/**
 * The macOS helper executables print the status on stdout ("granted", "denied",
 * "not_determined"/"undetermined"); a missing helper counts as granted so that a build without
 * them is not locked out.
 */
internal fun ExecutionResult.toPermissionStatus(treatUndeterminedAsDenied: Boolean): PermissionStatus =
    when (this) {
        is ExecutionResult.Success -> when (stdout.lowercase()) {
            "granted", "authorized", "true" -> PermissionStatus.Granted
            "not_determined", "undetermined", "notdetermined" ->
                if (treatUndeterminedAsDenied) PermissionStatus.Denied else PermissionStatus.NotDetermined
            else -> if (exitCode == 0 && stdout.isBlank()) PermissionStatus.Granted else PermissionStatus.Denied
        }
        is ExecutionResult.ExecutableNotFound -> PermissionStatus.Granted
        is ExecutionResult.ProcessError -> PermissionStatus.Denied
    }

internal fun ExecutionResult.toRequestOutcome(
    forceSettings: Boolean = false,
    isAccessibility: Boolean = false,
): RequestOutcome = when (toPermissionStatus(treatUndeterminedAsDenied = isAccessibility)) {
    PermissionStatus.Granted -> RequestOutcome.Resolved(RequestResult.Granted)
    // Accessibility cannot be granted from a prompt: the helper opens the settings pane.
    PermissionStatus.Denied ->
        if (forceSettings || isAccessibility) RequestOutcome.RedirectedToSettings
        else RequestOutcome.Resolved(RequestResult.PermanentlyDenied)
    PermissionStatus.NotDetermined -> RequestOutcome.Resolved(RequestResult.Denied)
}

/**
 * One place that knows which permissions the platform needs, which are missing, and how to ask for
 * the next one.
 */
class PermissionOrchestrator(
    private val permissionChecker: PermissionChecker,
    private val permissionRequester: PermissionRequester,
) {
    private var explanation: CompletableDeferred<Unit>? = null

    fun permissions(): List<Permission> = permissionChecker.permissions()

    fun check(permission: Permission): PermissionStatus =
        if (permission in permissions()) permissionChecker.check(permission) else PermissionStatus.Granted

    fun isRequired(permission: Permission): Boolean =
        permission.type == PermissionType.Required && permission in permissions()

    fun missingPermissions(): List<Permission> =
        permissions().filter { permissionChecker.check(it) != PermissionStatus.Granted }

    fun missingRequiredPermissions(): List<Permission> =
        missingPermissions().filter { it.type == PermissionType.Required }

    /**
     * Asks for [permission]. An explanation is shown first (once) when the checker has not marked
     * it seen; the request continues after [continueAfterExplanation].
     */
    suspend fun requestNext(
        permission: Permission,
        onGranted: (Permission) -> Unit,
        onDenied: (Permission) -> Unit,
        onPermanentlyDenied: (Permission) -> Unit,
        showExplanationDialog: () -> Unit,
        forceRequest: Boolean = false,
    ) {
        if (!forceRequest && check(permission) == PermissionStatus.Granted) {
            onGranted(permission)
            return
        }
        if (!forceRequest && permission.type != PermissionType.Required) {
            val pending = CompletableDeferred<Unit>()
            explanation = pending
            showExplanationDialog()
            pending.await()
            permissionChecker.markExplanationSeen(permission)
        }
        when (val outcome = permissionRequester.request(permission, forceSettings = forceRequest)) {
            RequestOutcome.RedirectedToSettings -> Unit
            is RequestOutcome.Resolved -> when (outcome.result) {
                RequestResult.Granted -> onGranted(permission)
                RequestResult.Denied -> onDenied(permission)
                RequestResult.PermanentlyDenied -> onPermanentlyDenied(permission)
            }
        }
    }

    fun continueAfterExplanation() {
        explanation?.complete(Unit)
        explanation = null
    }
}
