/*
 * Holds the onboarding screen's state in a StateFlow and its one-shot navigation in a SharedFlow,
 * and routes UI events from onEvent to private handlers. The welcome step hands control to a
 * PermissionFlowDelegate. That delegate's completion callback loads microphones and either shows a
 * picker or goes straight to the test. A chosen microphone is saved to local config before the
 * test step. Starting the test switches transcription to LOCAL mode and subscribes to
 * transcription events, which add messages to the chat as recording starts, completes or fails.
 * Finishing saves the onboarding flag, checks referral use and emits a navigation effect, and
 * clearing the view model switches transcription back to GLOBAL.
 */
package com.almefen.flow.core.presentation.features.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.StartOnboardingTest
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.chat.ChatMessage
import com.almefen.flow.core.presentation.features.chat.MessageIcon
import com.almefen.flow.core.presentation.features.chat.MessageType
import com.almefen.flow.core.presentation.features.permission.flow.PermissionFlowDelegate
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.platform.audio.AudioTranscriptionManager
import com.almefen.flow.core.presentation.platform.capabilities.PlatformCapabilities
import com.almefen.flow.core.presentation.platform.keyboard.KeyNameResolver
import com.almefen.flow.core.presentation.platform.permission.PermissionOrchestrator
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the onboarding chat through PERMISSIONS, MICROPHONE_SELECTION, FIRST_TEST and COMPLETED.
 * Handlers append to messages, so the chat history grows; the only removal is the listening message
 * once its transcription completes or fails.
 */
class OnboardingViewModel(
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val getTriggerHotkeysUseCase: GetTriggerHotkeysUseCase,
    private val audioTranscriptionManager: AudioTranscriptionManager,
    private val hasUsedReferralCodeUseCase: HasUsedReferralCodeUseCase,
    private val platformCapabilities: PlatformCapabilities,
    private val keyNameResolver: KeyNameResolver,
    private val getAvailableMicrophonesUseCase: GetAvailableMicrophonesUseCase,
    private val eventBus: EventBus,
    permissionOrchestrator: PermissionOrchestrator,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {

    /**
     * Every writer, including the permission delegate and the transcription collector, changes
     * this through update, which retries on contention, so appends from different coroutines do
     * not overwrite each other.
     */
    private val _state = MutableStateFlow(OnboardingState())
    val state: StateFlow<OnboardingState> = _state.asStateFlow()

    /**
     * With no replay and no buffer, emit waits for current collectors and drops the value if none
     * is subscribed, so a navigation effect sent while the screen is not collecting is lost.
     */
    private val _effect = MutableSharedFlow<OnboardingEffect>()
    val effect: SharedFlow<OnboardingEffect> = _effect

    /**
     * Passed as a context element to the launches that fetch microphones, complete onboarding and
     * collect transcription events.
     */
    private val errorHandler = errorHandlingFactory.handler()

    /**
     * Kept so a repeated test start cancels the earlier collector instead of stacking a second
     * one, and so a completed transcription can stop listening.
     */
    private var observeTranscriptionEventsJob: Job? = null

    /**
     * The delegate appends its own chat messages with the same update pattern and calls
     * completePermissionFlow when it finishes; it runs in viewModelScope, so its work ends when
     * the view model is cleared.
     */
    val permissionFlow = PermissionFlowDelegate(
        permissions = permissionOrchestrator.permissions(),
        permissionOrchestrator = permissionOrchestrator,
        addChatMessage = { msg -> _state.update { it.copy(messages = it.messages + msg) } },
        onFlowComplete = { completePermissionFlow() },
        coroutineScope = viewModelScope,
    )

    fun onEvent(event: OnboardingEvent) {
        when (event) {
            OnboardingEvent.ContinueWelcome -> handleContinueWelcome()
            // The three permission events are forwarded to the delegate, which tracks which
            // permission is current.
            OnboardingEvent.RequestCurrentPermission -> permissionFlow.requestCurrent()
            OnboardingEvent.OpenSettings -> permissionFlow.openSettings()
            OnboardingEvent.SkipCurrentPermission -> permissionFlow.skipCurrent()
            is OnboardingEvent.SelectMicrophone -> handleSelectMicrophone(event.microphone)
            OnboardingEvent.ContinueMicrophoneSelection -> handleContinueMicrophoneSelection()
            OnboardingEvent.StartTest -> handleStartTest()
            OnboardingEvent.CompleteOnboarding -> handleCompleteOnboarding()
        }
    }

    // --- Event Handlers ---

    private fun handleContinueWelcome() {
        // The user's reply is appended before the delegate starts, so it appears above the first
        // permission prompt.
        _state.update {
            it.copy(
                step = OnboardingStep.PERMISSIONS,
                messages = it.messages +
                        listOfNotNull(
                            ChatMessage(MessageType.USER, "Let's get started!"),
                        ),
            )
        }
        // Must follow the state update; starting the delegate first could put its prompt ahead of
        // the user's reply.
        permissionFlow.start()
    }

    /**
     * Called by [PermissionFlowDelegate] when the permission flow completes.
     * Loads the available microphones and advances to the MICROPHONE_SELECTION
     * step, unless the platform allows skipping it and at most one microphone
     * is available. Otherwise proceeds to the test step.
     */
    private fun completePermissionFlow() {
        // The loading flag is set before the fetch and cleared on every path: the picker branch
        // and the failure branch clear it directly, and proceedToTest clears it on the skip path.
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isLoadingMicrophones = true) }

            val result = getAvailableMicrophonesUseCase()
            // Example: with the skip capability on and one microphone, the picker is skipped; with
            // two microphones, or with the capability off and zero microphones, the picker is
            // shown, possibly with an empty list.
            result.onSuccess { mics ->
                val shouldSkip = shouldSkipMicrophoneSelection(mics)

                if (shouldSkip) {
                    proceedToTest()
                } else {
                    _state.update {
                        it.copy(
                            step = OnboardingStep.MICROPHONE_SELECTION,
                            messages = it.messages +
                                    ChatMessage(
                                        MessageType.APP,
                                        "Almost there! Which microphone should Oravo listen to?",
                                        MessageIcon.MIC,
                                    ),
                            availableMicrophones = mics,
                            isLoadingMicrophones = false,
                        )
                    }
                }
            }

            // A failed fetch shows no error message; the flow moves on to the test.
            result.onFailure {
                _state.update { it.copy(isLoadingMicrophones = false) }
                // If we fail to fetch microphones, proceed to test anyway
                proceedToTest()
            }
        }
    }

    private fun shouldSkipMicrophoneSelection(mics: List<Microphone>): Boolean {
        // Both conditions must hold: size 0 or 1 skips only when the platform allows it.
        return platformCapabilities.skipMicrophoneSelection && mics.size <= 1
    }

    private fun handleSelectMicrophone(microphone: Microphone?) {
        // Null is allowed and is treated as the default microphone in the confirmation text and
        // the saved config.
        _state.update { it.copy(selectedMicrophone = microphone) }
    }

    private fun handleContinueMicrophoneSelection() {
        val selectedMic = _state.value.selectedMicrophone
        // Read once here so the message text and the saved id come from the same selection.
        val displayName = selectedMic?.name ?: "the default microphone"

        _state.update {
            it.copy(
                messages = it.messages +
                        ChatMessage(MessageType.USER, "I'll use $displayName"),
            )
        }

        // proceedToTest runs only when the config update succeeds; otherwise the step stays at
        // MICROPHONE_SELECTION and the user's message remains in the chat.
        viewModelScope.launch {
            val updateResult = updateLocalConfigUseCase {
                it.copy(microphoneId = selectedMic?.id)
            }

            updateResult.onSuccess {
                proceedToTest()
            }
        }
    }

    private fun proceedToTest() {
        // Also clears isLoadingMicrophones, because the skip path in completePermissionFlow
        // reaches this point without clearing it.
        _state.update {
            it.copy(
                step = OnboardingStep.FIRST_TEST,
                messages = it.messages +
                        ChatMessage(
                            MessageType.APP,
                            "Perfect! Everything is set up. Now let's test Oravo to make sure it's working perfectly for you.",
                            MessageIcon.CHECK,
                        ),
                isLoadingMicrophones = false,
            )
        }
    }

    private fun handleStartTest() {
        // Order matters: the test event is emitted, the mode is switched to LOCAL and the
        // collector is subscribed before any instructions appear, so a recording started from the
        // instructions is observed.
        viewModelScope.launch {
            eventBus.emit(StartOnboardingTest)

            // Switch to LOCAL for onboarding testing
            audioTranscriptionManager.switchTo(OperationMode.LOCAL)
            observeGenerateTranscriptionEvents()

            // Example: hotkey support alone gives the hotkey-only text. If neither capability is
            // present, no instructions are added and isTestRunning stays false, although the
            // collector is still running.
            if (platformCapabilities.supportsHotkeyTrigger &&
                platformCapabilities.supportsBubbleOverlay
            ) {
                // Both hotkey and bubble are available - show both options
                showTestWithHotkeyAndBubble()
            } else if (platformCapabilities.supportsHotkeyTrigger) {
                // Only hotkey available
                showTestWithHotkeyOnly()
            } else if (platformCapabilities.supportsBubbleOverlay) {
                // Only bubble available
                showTestWithBubbleOnly()
            }
        }
    }

    private suspend fun showTestWithHotkeyAndBubble() {
        // A user-set hold hotkey list takes precedence over the defaults. If the lookup fails, no
        // messages are added and isTestRunning stays false.
        val result = getTriggerHotkeysUseCase()
        result.onSuccess { triggerHotkeys ->
            val holdHotkeys = triggerHotkeys.holdHotkeys ?: triggerHotkeys.defaultHoldHotkeys

            _state.update {
                it.copy(
                    messages = it.messages +
                            listOf(
                                ChatMessage(MessageType.USER, "Start test recording"),
                                ChatMessage(
                                    type = MessageType.APP,
                                    text = "Use the bubble on your screen or hold the hotkey combination below to start speaking.",
                                    icon = MessageIcon.MIC,
                                    keys = holdHotkeys.map { key ->
                                        keyNameResolver.resolve(key)
                                    },
                                ),
                            ),
                    isTestRunning = true,
                )
            }
        }
    }

    /**
     * Same lookup and fallback as the combined variant; only the instruction text differs.
     */
    private suspend fun showTestWithHotkeyOnly() {
        val result = getTriggerHotkeysUseCase()
        result.onSuccess { triggerHotkeys ->
            val holdHotkeys = triggerHotkeys.holdHotkeys ?: triggerHotkeys.defaultHoldHotkeys

            _state.update {
                it.copy(
                    messages = it.messages +
                            listOf(
                                ChatMessage(MessageType.USER, "Start test recording"),
                                ChatMessage(
                                    type = MessageType.APP,
                                    text = "Hold the hotkey combination below and start speaking. Release when you're done.",
                                    icon = MessageIcon.MIC,
                                    keys = holdHotkeys.map { key ->
                                        keyNameResolver.resolve(key)
                                    },
                                ),
                            ),
                    isTestRunning = true,
                )
            }
        }
    }

    /**
     * Needs no hotkey lookup, so it does not suspend and its message carries no keys.
     */
    private fun showTestWithBubbleOnly() {
        _state.update {
            it.copy(
                messages = it.messages +
                        listOf(
                            ChatMessage(MessageType.USER, "Start test recording"),
                            ChatMessage(
                                type = MessageType.APP,
                                text = "Tap the bubble that appears on your screen and start speaking. Tap again when you're done.",
                                icon = MessageIcon.MIC,
                            ),
                        ),
                isTestRunning = true,
            )
        }
    }

    /**
     * This loading message is removed when the transcription completes or fails.
     */
    internal fun handleRecordingStarted() {
        // The isLoading flag is what the completion and failure handlers filter on to remove this
        // message.
        _state.update {
            it.copy(
                messages = it.messages +
                        ChatMessage(
                            type = MessageType.APP,
                            text = "Listening... Say something!",
                            isLoading = true,
                        ),
            )
        }
    }

    internal fun handleTranscriptionCompleted(event: GenerateTranscriptionEvent.TranscriptionCompleted) {
        // Called from inside the collector's own coroutine; cancel only marks the job, and the
        // code below has no suspension point, so the state update still runs before the collector
        // stops.
        observeTranscriptionEventsJob?.cancel()
        observeTranscriptionEventsJob = null

        _state.update {
            it.copy(
                step = OnboardingStep.COMPLETED,
                messages = it.messages.filterNot { msg -> msg.isLoading } +
                        listOf(
                            ChatMessage(
                                type = MessageType.USER,
                                text = event.transcription.transcript,
                                isTranscript = true,
                            ),
                            ChatMessage(
                                type = MessageType.APP,
                                text = "🎉 Perfect! Oravo is ready to transform your voice into text. Start speaking, and watch the magic happen!",
                                icon = MessageIcon.CHECK,
                            ),
                        ),
                isTestRunning = false,
            )
        }
    }

    /**
     * The collector is not cancelled and the step stays FIRST_TEST, so the next recording's events
     * are still handled as a retry.
     */
    internal fun handleTranscriptionFailed() {
        _state.update {
            it.copy(
                messages = it.messages.filterNot { msg -> msg.isLoading } +
                        ChatMessage(
                            type = MessageType.USER,
                            text = "Transcription failed, please try again",
                            isError = true,
                        ),
                isTestRunning = false,
            )
        }
    }

    private fun handleCompleteOnboarding() {
        // The referral check is chained after saving the completion flag, and its Boolean is what
        // reaches onSuccess.
        viewModelScope.launch(errorHandler) {
            val result = updateLocalConfigUseCase { it.copy(isOnboardingComplete = true) }
                .flatMap { hasUsedReferralCodeUseCase() }

            // Example: hasUsed false navigates to Referral; true navigates to Main.
            result.onSuccess { hasUsed ->
                _effect.emit(
                    OnboardingEffect.NavigateTo(
                        if (!hasUsed) Destination.Root.Referral
                        else Destination.Root.Main,
                    ),
                )
            }
        }
    }

    // --- Helper Methods ---

    private fun observeGenerateTranscriptionEvents() {
        // Cancelling first keeps at most one collector alive across repeated test starts.
        observeTranscriptionEventsJob?.cancel()
        observeTranscriptionEventsJob = viewModelScope.launch(errorHandler) {
            // Other event types are ignored.
            audioTranscriptionManager.generateTranscriptionEvents.collect { event ->
                when (event) {
                    is GenerateTranscriptionEvent.RecordingStarted -> handleRecordingStarted()

                    is GenerateTranscriptionEvent.TranscriptionCompleted ->
                        handleTranscriptionCompleted(event)

                    is GenerateTranscriptionEvent.Failed -> handleTranscriptionFailed()

                    else -> {}
                }
            }
        }
    }

    override fun onCleared() {
        // Restores GLOBAL mode, undoing the LOCAL switch from handleStartTest; it also runs when
        // the test was never started.
        audioTranscriptionManager.switchTo(OperationMode.GLOBAL)

        super.onCleared()
    }
}
