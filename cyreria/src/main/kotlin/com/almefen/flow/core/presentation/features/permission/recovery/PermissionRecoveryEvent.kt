/*
 * Declares the closed set of user actions the permission recovery screen can send; each maps to
 * one step of the shared permission flow.
 */
package com.almefen.flow.core.presentation.features.permission.recovery

sealed interface PermissionRecoveryEvent {
    data object Start : PermissionRecoveryEvent

    data object RequestCurrentPermission : PermissionRecoveryEvent

    data object OpenSettings : PermissionRecoveryEvent

    data object SkipCurrentPermission : PermissionRecoveryEvent

    data object ContinuePermissionFlow : PermissionRecoveryEvent

    data object AcceptPermissionDisclosure : PermissionRecoveryEvent

    data object DismissPermissionDisclosure : PermissionRecoveryEvent
}
