/*
 * Runs a chat-style permission walkthrough that handles one permission at a time, posting messages
 * through addMessage and publishing a PermissionFlowState for the UI. The usual order is start()
 * to post the first intro, requestCurrent() to raise the prominent disclosure, and
 * acceptProminentDisclosure() to hand the queue head to PermissionOrchestrator.requestNext on the
 * given scope. The orchestrator then calls back into onGranted, onDenied or onPermanentlyDenied.
 * Grants and skips pop the queue and post the next intro. Denials keep the head, so the same
 * permission can be retried through continueAfterMessage or openSettings.
 */
package com.almefen.flow.core.presentation.features.permission.flow

import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.presentation.features.chat.ChatMessage
import com.almefen.flow.core.presentation.features.chat.MessageIcon
import com.almefen.flow.core.presentation.features.chat.MessageType
import com.almefen.flow.core.presentation.platform.permission.Permission
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Orchestrates the permission explanation flow.
 *
 * - Delegates actual permission requesting to PermissionOrchestrator
 * - Tracks flow state for UI display
 */
class PermissionFlowDelegate(
    permissions: List<Permission>,
    private val permissionOrchestrator: PermissionOrchestrator,
    private val addMessage: (ChatMessage) -> Unit,
    private val onAllCompleted: () -> Unit,
    private val scope: CoroutineScope,
) : Loggeable {

    /**
     * The head of this queue is always the permission being handled. Each grant or skip removes
     * it, and a denial leaves it in place. An empty list means start() does nothing and
     * requestCurrent() calls onAllCompleted right away.
     */
    private val pendingPermissions: ArrayDeque<Permission> = ArrayDeque(permissions)
    /**
     * Holds the permission whose intro was posted last, so that start() does not post it a second
     * time. onGranted also sets it when it posts the next intro, so a later start() for that head
     * does nothing.
     */
    private var introShownFor: Permission? = null

    /**
     * Initial state mirrors the queue. For an empty list, currentPermission is null and
     * permissionCount is 0.
     */
    private val _state = MutableStateFlow(
        PermissionFlowState(
            currentPermission = permissions.firstOrNull(),
            permissionCount = permissions.size,
        ),
    )
    /**
     * Read-only view for observers. Every write in this class goes through _state.update.
     */
    val state: StateFlow<PermissionFlowState> = _state.asStateFlow()

    /**
     * Start the grant-access flow by showing an app intro message
     * for the first permission.
     */
    fun start() {
        // With an empty queue there is nothing to introduce. Unlike requestCurrent, this path does
        // not call onAllCompleted.
        val first = pendingPermissions.firstOrNull() ?: return
        // Repeated start() calls for the same head are ignored, which keeps the chat from showing
        // duplicate intros.
        if (first == introShownFor) return
        introShownFor = first
        val introMsg = introMessage(first)
        addMessage(introMsg)
    }

    /**
     * Nothing is requested from the system here. This only sets prominentDisclosurePermission so
     * the UI can show the disclosure, and the real request waits for acceptProminentDisclosure.
     * With an empty queue it calls onAllCompleted instead.
     */
    fun requestCurrent() {
        val permission = pendingPermissions.firstOrNull() ?: return onAllCompleted()
        _state.update { it.copy(prominentDisclosurePermission = permission) }
    }

    fun acceptProminentDisclosure() {
        // The disclosure is cleared before the request starts. requestCurrentNow then re-reads the
        // head from the queue rather than taking it from the state.
        _state.update { it.copy(prominentDisclosurePermission = null) }
        requestCurrentNow()
    }

    /** Declining the disclosure is a denial: the current permission is not requested. */
    fun dismissProminentDisclosure() {
        // If no disclosure is showing there is nothing to dismiss, so a second dismiss does
        // nothing.
        val permission = _state.value.prominentDisclosurePermission ?: return
        _state.update { it.copy(prominentDisclosurePermission = null) }
        // onDenied leaves the head in the queue, so a following continueAfterMessage shows the
        // disclosure again for the same permission.
        onDenied(permission)
    }

    /** After a message: go on with the current permission, or finish when none is left. */
    fun continueAfterMessage() {
        // After a denial the head is still queued, so this goes back through requestCurrent. After
        // the last grant, onGranted has already called onAllCompleted, so calling this then fires
        // it a second time.
        if (pendingPermissions.isEmpty()) onAllCompleted() else requestCurrent()
    }

    /**
     * Shared by acceptProminentDisclosure for the actual request. isProcessing stays true until
     * one of the three callbacks resets it.
     */
    private fun requestCurrentNow() {
        val permission = pendingPermissions.firstOrNull()
        if (permission == null) {
            onAllCompleted()
            return
        }

        _state.update {
            it.copy(
                isProcessing = true,
                isPermanentlyDenied = false,
            )
        }

        // The permission is captured before launch, but onGranted removes whatever is at the head,
        // whichever permission it is passed. The head must therefore still be this permission when
        // the callback runs. When the orchestrator asks for an explanation dialog, none is shown
        // here and the request goes straight on through continueAfterExplanation.
        scope.launch {
            permissionOrchestrator.requestNext(
                permission = permission,
                onGranted = { onGranted(it) },
                onDenied = { onDenied(it) },
                onPermanentlyDenied = { onPermanentlyDenied(it) },
                showExplanationDialog = { permissionOrchestrator.continueAfterExplanation() },
            )
        }
    }

    /**
     * Works like requestCurrentNow but skips the disclosure step and passes forceRequest = true.
     * The permanently-denied messages point the user to this action. With an empty queue it
     * returns silently rather than completing.
     */
    fun openSettings() {
        val permission = pendingPermissions.firstOrNull() ?: return

        _state.update {
            it.copy(
                isProcessing = true,
                isPermanentlyDenied = false,
            )
        }

        scope.launch {
            verbose { "Opening settings for $permission" }
            permissionOrchestrator.requestNext(
                permission = permission,
                onGranted = { onGranted(it) },
                onDenied = { onDenied(it) },
                onPermanentlyDenied = { onPermanentlyDenied(it) },
                showExplanationDialog = { permissionOrchestrator.continueAfterExplanation() },
                forceRequest = true,
            )
        }
    }

    /**
     * Skip the currently pending permission and move to the next.
     */
    fun skipCurrent() {
        // The empty check matters because onGranted calls removeFirst, which throws on an empty
        // ArrayDeque.
        val permission = pendingPermissions.firstOrNull() ?: return
        // A skip goes through the grant path. It counts toward permissionsCompleted, posts the "✓"
        // granted message and can trigger onAllCompleted.
        onGranted(permission)
    }

    private fun onGranted(permission: Permission) {
        // removeFirst throws NoSuchElementException when the queue is empty. Every caller relies
        // on a head being present.
        pendingPermissions.removeFirst()

        // State is updated before any message is posted. For example, with 3 permissions the first
        // grant gives permissionsCompleted 1 of permissionCount 3, and currentPermission becomes
        // the second entry.
        _state.update {
            it.copy(
                currentPermission = pendingPermissions.firstOrNull(),
                permissionsCompleted = it.permissionsCompleted + 1,
                isProcessing = false,
                isPermanentlyDenied = false,
            )
        }

        // The confirmation is posted before the next intro, so the chat reads as the user's reply
        // followed by the app's next request.
        addMessage(grantedMessage(permission))

        val next = pendingPermissions.firstOrNull()
        if (next != null) {
            // Marking the next head here keeps a later start() from repeating the intro just
            // posted.
            introShownFor = next
            val introMsg = introMessage(next)
            addMessage(introMsg)
        } else {
            // This is reached after the last grant or skip. onAllCompleted can fire again if
            // requestCurrent is called after this point.
            onAllCompleted()
        }
    }

    /**
     * The queue and permissionsCompleted are left untouched, and only the processing flags are
     * cleared. For Notifications and Autostart the message calls the permission optional, yet the
     * permission stays at the head. Moving past it takes skipCurrent.
     */
    private fun onDenied(permission: Permission) {
        _state.update {
            it.copy(
                isProcessing = false,
                isPermanentlyDenied = false,
            )
        }
        addMessage(deniedMessage(permission))
    }

    /**
     * Only this path sets isPermanentlyDenied to true, which the UI can use to offer openSettings.
     * Any later request, grant or plain denial sets it back to false.
     */
    private fun onPermanentlyDenied(permission: Permission) {
        _state.update {
            it.copy(
                isProcessing = false,
                isPermanentlyDenied = true,
            )
        }
        addMessage(permanentlyDeniedMessage(permission))
    }

    /**
     * Build app intro messages for each permission.
     */
    fun introMessage(permission: Permission): ChatMessage = when (permission) {
        // Each builder is a when expression with no else branch, so it must cover every Permission
        // value. Adding a value therefore needs a branch in all four builders. This builder is
        // public, unlike the other three.
        Permission.Microphone -> ChatMessage(
            type = MessageType.APP,
            text = "To transform your voice into text, Oravo needs access to your microphone. " +
                "This allows the app to listen and accurately transcribe everything you say in real-time.",
            icon = MessageIcon.MIC,
        )

        Permission.Accessibility -> ChatMessage(
            type = MessageType.APP,
            text = "To make Oravo work seamlessly across all your apps, we need accessibility permission. " +
                "This allows Oravo to insert transcribed text directly into any text field you're using.",
            icon = MessageIcon.SETTINGS,
        )
        Permission.DisplayOverOtherApps -> ChatMessage(
            type = MessageType.APP,
            text = "To show the recording bubble on top of other apps, we need the 'Display over other apps' permission.",
            icon = MessageIcon.SETTINGS,
        )
        Permission.Notifications -> ChatMessage(
            type = MessageType.APP,
            text = "To keep you informed about transcription activity, Oravo can send notifications. " +
                "This is optional — you can skip it and enable it later in Settings.",
            icon = MessageIcon.SETTINGS,
        )

        Permission.Autostart -> ChatMessage(
            type = MessageType.APP,
            text = "One last recommendation: enabling Autostart ensures Oravo starts automatically after a reboot " +
                "so the recording bubble is always available. This is optional — tap 'Open Settings' to enable it, or skip to finish.",
            icon = MessageIcon.SETTINGS,
        )
    }

    /**
     * Build user confirmation messages after each permission is granted.
     */
    private fun grantedMessage(permission: Permission): ChatMessage = when (permission) {
        // These messages are of the USER type with a checkmark, so they appear as the user's
        // reply. Skips use them too, so a skipped Notifications step still shows "✓ Notifications
        // enabled".
        Permission.Microphone -> ChatMessage(
            type = MessageType.USER,
            text = "✓ Microphone access granted",
            showCheckmark = true,
        )

        Permission.Accessibility -> ChatMessage(
            type = MessageType.USER,
            text = "✓ Accessibility enabled",
            showCheckmark = true,
        )
        Permission.DisplayOverOtherApps -> ChatMessage(
            type = MessageType.USER,
            text = "✓ Overlay permission granted",
            showCheckmark = true,
        )
        Permission.Notifications -> ChatMessage(
            type = MessageType.USER,
            text = "✓ Notifications enabled",
            showCheckmark = true,
        )

        Permission.Autostart -> ChatMessage(
            type = MessageType.USER,
            text = "✓ All set!",
            showCheckmark = true,
        )
    }

    /**
     * Build app messages when a permission is denied.
     */
    private fun deniedMessage(permission: Permission): ChatMessage = when (permission) {
        // Microphone, Accessibility and DisplayOverOtherApps are worded as required. Notifications
        // and Autostart are worded as optional. The flow treats all five the same way and keeps
        // each one queued after a denial.
        Permission.Microphone -> ChatMessage(
            type = MessageType.APP,
            text = "Microphone access is required to use Oravo. Please tap the button below to grant it.",
            icon = MessageIcon.MIC,
        )

        Permission.Accessibility -> ChatMessage(
            type = MessageType.APP,
            text = "Accessibility permission is required for Oravo to insert text into other apps. Please enable it to continue.",
            icon = MessageIcon.SETTINGS,
        )
        Permission.DisplayOverOtherApps -> ChatMessage(
            type = MessageType.APP,
            text = "The overlay permission is required to show the recording bubble. Please grant it to continue.",
            icon = MessageIcon.SETTINGS,
        )
        Permission.Notifications -> ChatMessage(
            type = MessageType.APP,
            text = "No problem — you can enable notifications later in Settings if you change your mind.",
            icon = MessageIcon.SETTINGS,
        )

        Permission.Autostart -> ChatMessage(
            type = MessageType.APP,
            text = "No problem! You can enable Autostart later in your phone's security settings.",
            icon = MessageIcon.SETTINGS,
        )
    }

    /**
     * Build app messages when a permission is permanently denied (Don't ask again).
     */
    private fun permanentlyDeniedMessage(permission: Permission): ChatMessage = when (permission) {
        // The texts for Notifications and Autostart match their plain-denial texts, so the user
        // sees the same message either way. Only isPermanentlyDenied tells the two cases apart.
        Permission.Microphone -> ChatMessage(
            type = MessageType.APP,
            text = "Microphone access was permanently denied. Tap 'Open Settings' below to enable it — then come back to continue.",
            icon = MessageIcon.MIC,
        )

        Permission.Accessibility -> ChatMessage(
            type = MessageType.APP,
            text = "Accessibility permission was permanently denied. Tap 'Open Settings' below to enable it — then come back to continue.",
            icon = MessageIcon.SETTINGS,
        )
        Permission.DisplayOverOtherApps -> ChatMessage(
            type = MessageType.APP,
            text = "Overlay permission was permanently denied. Tap 'Open Settings' below to enable it — then come back to continue.",
            icon = MessageIcon.SETTINGS,
        )
        Permission.Notifications -> ChatMessage(
            type = MessageType.APP,
            text = "No problem — you can enable notifications later in Settings if you change your mind.",
            icon = MessageIcon.SETTINGS,
        )

        Permission.Autostart -> ChatMessage(
            type = MessageType.APP,
            text = "No problem! You can enable Autostart later in your phone's security settings.",
            icon = MessageIcon.SETTINGS,
        )
    }
}
