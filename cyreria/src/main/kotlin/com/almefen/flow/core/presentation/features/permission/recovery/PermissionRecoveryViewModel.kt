/*
 * Drives a permission recovery screen by wrapping a PermissionFlowDelegate and exposing its
 * progress as state plus a one-shot completion effect. The mode decides which missing permissions
 * are walked and whether delegate messages pile up as a history or replace one content block. The
 * flow starts on creation and again on every foreground signal, so grants made outside the app are
 * picked up. Events go one-to-one to the delegate, which reports back through the message and
 * completion callbacks.
 */
package com.almefen.flow.core.presentation.features.permission.recovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.almefen.flow.core.presentation.features.chat.ChatMessage
import com.almefen.flow.core.presentation.features.permission.flow.PermissionFlowDelegate
import com.almefen.flow.core.presentation.platform.observer.AppForegroundObserver
import com.almefen.flow.core.presentation.platform.permission.Permission
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PermissionRecoveryViewModel(
    private val permissionOrchestrator: PermissionOrchestrator,
    private val foregroundObserver: AppForegroundObserver,
    private val mode: PermissionRecoveryMode = PermissionRecoveryMode.History
) : ViewModel() {

    private val _effect = MutableSharedFlow<PermissionRecoveryEffect>()
    val effect: SharedFlow<PermissionRecoveryEffect> = _effect.asSharedFlow()

    private val _state = MutableStateFlow(PermissionRecoveryState())
    val state: StateFlow<PermissionRecoveryState> = _state.asStateFlow()

    /**
     * Re-queried from the orchestrator on every read, so it reflects grants made since
     * construction.
     */
    val permissions: List<Permission>
        get() = when (mode) {
            PermissionRecoveryMode.History -> permissionOrchestrator.missingPermissions()
            PermissionRecoveryMode.Single -> permissionOrchestrator.missingRequiredPermissions()
        }

    /**
     * Receives the permission list evaluated once here, while startFlow reads the live getter;
     * this initializer must stay above the init block so the delegate exists before startFlow
     * runs.
     */
    val permissionFlow = PermissionFlowDelegate(
        permissions = permissions,
        permissionOrchestrator = permissionOrchestrator,
        addMessage = { msg -> handleMessage(msg) },
        onAllCompleted = { onAllGranted() },
        scope = viewModelScope
    )

    init {
        startFlow()
        observeAppForeground()
    }

    fun onEvent(event: PermissionRecoveryEvent) {
        when (event) {
            PermissionRecoveryEvent.Start -> startFlow()
            PermissionRecoveryEvent.RequestCurrentPermission -> permissionFlow.requestCurrent()
            PermissionRecoveryEvent.OpenSettings -> permissionFlow.openSettings()
            PermissionRecoveryEvent.SkipCurrentPermission -> permissionFlow.skipCurrent()
            PermissionRecoveryEvent.ContinuePermissionFlow -> permissionFlow.continueAfterMessage()
            PermissionRecoveryEvent.AcceptPermissionDisclosure -> permissionFlow.acceptProminentDisclosure()
            PermissionRecoveryEvent.DismissPermissionDisclosure -> permissionFlow.dismissProminentDisclosure()
        }
    }

    private fun observeAppForeground() {
        viewModelScope.launch {
            // Each foreground signal reruns startFlow, rechecking which permissions are still
            // missing.
            foregroundObserver.onForeground.collect {
                startFlow()
            }
        }
    }

    private fun startFlow() {
        // With nothing missing the delegate is not started; only the processing flag is cleared,
        // and no Done effect is emitted on this path.
        if (permissions.isEmpty()) {
            _state.update { it.copy(isProcessing = false) }
            return
        }
        _state.update { it.copy(isProcessing = true) }
        permissionFlow.start()
    }

    private fun handleMessage(msg: ChatMessage) {
        // History keeps every message in order, while Single overwrites content with just the
        // newest message's text, icon and success flag.
        _state.update { state ->
            when (mode) {
                PermissionRecoveryMode.History -> state.copy(
                    isProcessing = true,
                    messages = state.messages + msg
                )
                PermissionRecoveryMode.Single -> state.copy(
                    isProcessing = true,
                    content = PermissionRecoveryContent(
                        text = msg.text,
                        icon = msg.icon,
                        isSuccess = msg.success
                    )
                )
            }
        }
    }

    private fun onAllGranted() {
        _state.update { it.copy(isProcessing = false) }
        // Emitted in a coroutine because emit suspends; with no replay, only collectors subscribed
        // at that moment receive Done.
        viewModelScope.launch { _effect.emit(PermissionRecoveryEffect.Done) }
    }
}
