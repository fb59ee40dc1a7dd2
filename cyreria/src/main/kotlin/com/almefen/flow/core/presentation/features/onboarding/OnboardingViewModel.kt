/*
 * Runs a chat-style onboarding flow that moves through welcome, permissions, microphone selection,
 * a first test recording and completion. UI actions enter through onEvent, and each handler
 * appends ChatMessage entries and advances the step inside one OnboardingState held in a
 * MutableStateFlow. One-shot navigation leaves through the effect SharedFlow. Permission requests
 * are delegated to PermissionFlowDelegate, whose completion callback loads microphones and then
 * shows either the selection step or the first test. Collectors for device changes and app errors
 * start at construction; the transcription collector starts with a test and is cancelled when the
 * test ends.
 */
package com.almefen.flow.core.presentation.features.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.audio.usecase.GetAvailableMicrophonesUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.events.AudioDevicesChanged
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.FinishOnboardingTest
import com.almefen.flow.core.domain.events.OnboardingPermissionsGranted
import com.almefen.flow.core.domain.events.StartOnboardingTest
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.mode.OperationModeSwitcher
import com.almefen.flow.core.domain.referral.usecases.HasUsedReferralCodeUseCase
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter
import com.almefen.flow.core.presentation.features.chat.ChatMessage
import com.almefen.flow.core.presentation.features.chat.MessageIcon
import com.almefen.flow.core.presentation.features.chat.MessageType
import com.almefen.flow.core.presentation.features.permission.flow.PermissionFlowDelegate
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.platform.audio.TranscriptionEvents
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
 * permissionOrchestrator and errorHandlingFactory are plain constructor parameters, not
 * properties, so they are read only while the instance is built: one by the permissionFlow
 * initializer and the other by the errorHandler initializer.
 */
class OnboardingViewModel(
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val getTriggerHotkeysUseCase: GetTriggerHotkeysUseCase,
    private val transcriptionEvents: TranscriptionEvents,
    private val transcriptionModeSwitcher: OperationModeSwitcher,
    private val hasUsedReferralCodeUseCase: HasUsedReferralCodeUseCase,
    private val platformCapabilities: PlatformCapabilities,
    private val keyNameResolver: KeyNameResolver,
    private val getAvailableMicrophonesUseCase: GetAvailableMicrophonesUseCase,
    private val eventBus: EventBus,
    private val errorReporter: ErrorReporter,
    permissionOrchestrator: PermissionOrchestrator,
    errorHandlingFactory: ErrorHandlingFactory
) : ViewModel() {

    /**
     * Every change goes through update with copy, which retries against the latest value, so
     * coroutines writing at once do not drop each other's changes to messages or step.
     */
    private val _state = MutableStateFlow(OnboardingState())
    val state: StateFlow<OnboardingState> = _state.asStateFlow()

    /**
     * With the default MutableSharedFlow settings there is no replay and no buffer, so a
     * NavigateTo emitted while nothing collects effect is lost rather than delivered later.
     */
    private val _effect = MutableSharedFlow<OnboardingEffect>()
    val effect: SharedFlow<OnboardingEffect> = _effect

    /**
     * Passed as the coroutine context to some launches (permission completion, microphone refresh,
     * onboarding completion, the transcription collector) but not to the others.
     */
    private val errorHandler = errorHandlingFactory.handler()

    /**
     * Only the transcription job is ever cancelled or replaced; the device and error jobs stay
     * alive until viewModelScope ends.
     */
    private var observeTranscriptionEventsJob: Job? = null
    private var observeAudioDevicesJob: Job? = null
    private var observeErrorsJob: Job? = null

    /**
     * Property initializers and init blocks run in the order they appear, so this runs after
     * _state exists but before permissionFlow is assigned; neither observer touches
     * permissionFlow.
     */
    init {
        observeAudioDeviceChanges()
        observeAppErrors()
    }

    /**
     * addMessage appends whatever the delegate produces to the shared message list, and
     * onAllCompleted hands control back here once every permission has been dealt with.
     */
    val permissionFlow = PermissionFlowDelegate(
        permissions = permissionOrchestrator.permissions(),
        permissionOrchestrator = permissionOrchestrator,
        addMessage = { message -> _state.update { it.copy(messages = it.messages + message) } },
        onAllCompleted = { completePermissionFlow() },
        scope = viewModelScope
    )

    /**
     * Permission-related events are forwarded unchanged to the delegate; all the others are
     * handled by this class's private handlers.
     */
    fun onEvent(event: OnboardingEvent) {
        when (event) {
            OnboardingEvent.ContinueWelcome -> handleContinueWelcome()
            OnboardingEvent.RequestCurrentPermission -> permissionFlow.requestCurrent()
            OnboardingEvent.ContinuePermissionFlow -> permissionFlow.continueAfterMessage()
            OnboardingEvent.OpenSettings -> permissionFlow.openSettings()
            OnboardingEvent.AcceptPermissionDisclosure -> permissionFlow.acceptProminentDisclosure()
            OnboardingEvent.DismissPermissionDisclosure -> permissionFlow.dismissProminentDisclosure()
            OnboardingEvent.SkipCurrentPermission -> permissionFlow.skipCurrent()
            is OnboardingEvent.SelectMicrophone -> handleSelectMicrophone(event.microphone)
            OnboardingEvent.ContinueMicrophoneSelection -> handleContinueMicrophoneSelection()
            OnboardingEvent.StartTest -> handleStartTest()
            OnboardingEvent.CompleteOnboarding -> handleCompleteOnboarding()
        }
    }

    /**
     * The step and the user's reply are set before permissionFlow.start(), so any messages the
     * delegate adds appear after "Let's get started!". listOfNotNull with one non-null value
     * yields a one-element list.
     */
    private fun handleContinueWelcome() {
        val userMessage = ChatMessage(
            type = MessageType.USER,
            text = "Let's get started!"
        )

        _state.update {
            it.copy(step = OnboardingStep.PERMISSIONS, messages = it.messages + listOfNotNull(userMessage))
        }

        permissionFlow.start()
    }

    /**
     * Emits OnboardingPermissionsGranted first, then shows a processing state while microphones
     * load. If the microphone lookup fails, the selection step is skipped and the flow still moves
     * on to the first test rather than stopping.
     */
    private fun completePermissionFlow() {
        viewModelScope.launch(errorHandler) {
            eventBus.emit(OnboardingPermissionsGranted)

            _state.update { it.copy(isProcessing = true) }

            when (val result = getAvailableMicrophonesUseCase()) {
                is Result.Success -> {
                    val mics = result.data

                    if (shouldSkipMicrophoneSelection(mics)) {
                        // proceedToTest also resets isProcessing, which was set to true above.
                        proceedToTest()
                    } else {
                        val message = ChatMessage(
                            type = MessageType.APP,
                            text = "Almost there! Which microphone should Oravo listen to?",
                            icon = MessageIcon.MIC,
                            sectionHeader = "Microphone setup"
                        )
                        _state.update {
                            it.copy(
                                step = OnboardingStep.MICROPHONE_SELECTION,
                                messages = it.messages + message,
                                availableMicrophones = mics,
                                isProcessing = false
                            )
                        }
                    }
                }

                is Result.Failure -> {
                    _state.update { it.copy(isProcessing = false) }
                    proceedToTest()
                }
            }
        }
    }

    /**
     * The step is read when each event arrives, so device changes during any other step are
     * ignored.
     */
    private fun observeAudioDeviceChanges() {
        // Re-fetch the device list when audio devices change during microphone selection.
        observeAudioDevicesJob = viewModelScope.launch {
            eventBus.events.collect { event ->
                if (event is AudioDevicesChanged && _state.value.step == OnboardingStep.MICROPHONE_SELECTION) {
                    refreshAvailableMicrophones()
                }
            }
        }
    }

    /**
     * Only MonthlyQuotaExceeded is acted on, and only during FIRST_TEST; the same error at any
     * other step, and every other error, is dropped.
     */
    private fun observeAppErrors() {
        observeErrorsJob = viewModelScope.launch {
            errorReporter.errors.collect { error ->
                when (error) {
                    ProcessingError.MonthlyQuotaExceeded -> {
                        if (_state.value.step == OnboardingStep.FIRST_TEST) {
                            handleMonthlyQuotaExceeded()
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Example: when skipMicrophoneSelection is false, selection is always shown. When it is true,
     * a list of 0 or 1 microphones skips it and a list of 2 shows it.
     */
    private fun shouldSkipMicrophoneSelection(mics: List<Microphone>): Boolean =
        platformCapabilities.skipMicrophoneSelection && mics.size <= 1

    /**
     * On failure the previously loaded list stays in state unchanged.
     */
    private fun refreshAvailableMicrophones() {
        viewModelScope.launch(errorHandler) {
            when (val result = getAvailableMicrophonesUseCase()) {
                is Result.Success -> {
                    _state.update { it.copy(availableMicrophones = result.data) }
                }

                is Result.Failure -> Unit
            }
        }
    }

    /**
     * A null microphone stands for the default device, as the reply text and stored id below
     * reflect.
     */
    private fun handleSelectMicrophone(microphone: Microphone?) {
        _state.update { it.copy(selectedMicrophone = microphone) }
    }

    /**
     * The reply is appended before the config write. If the write does not succeed, the reply
     * stays visible but the step remains MICROPHONE_SELECTION. A null selection stores a null
     * selectedMic.
     */
    private fun handleContinueMicrophoneSelection() {
        val selected = _state.value.selectedMicrophone

        val userMessage = ChatMessage(
            type = MessageType.USER,
            text = "I'll use ${selected?.name ?: "the default microphone"}"
        )

        _state.update { it.copy(messages = it.messages + userMessage) }

        viewModelScope.launch {
            val result = updateLocalConfigUseCase { it.copy(selectedMic = selected?.id) }
            if (result is Result.Success) {
                proceedToTest()
            }
        }
    }

    /**
     * Shared by the skip path, the failure path and manual selection; it also clears isProcessing,
     * so callers need not reset it.
     */
    private fun proceedToTest() {
        val message = ChatMessage(
            type = MessageType.APP,
            text = "Perfect! Everything is set up. Now let's test Oravo to make sure it's working perfectly for you.",
            icon = MessageIcon.CHECK,
            sectionHeader = "First test"
        )

        _state.update {
            it.copy(step = OnboardingStep.FIRST_TEST, messages = it.messages + message, isProcessing = false)
        }
    }

    /**
     * Announces the test, switches to LOCAL mode, and launches the transcription collector before
     * any prompt is shown. If the platform supports neither hotkeys nor the bubble, no prompt
     * appears and isTestActive stays false, but the collector is still running.
     */
    private fun handleStartTest() {
        viewModelScope.launch {
            eventBus.emit(StartOnboardingTest)

            transcriptionModeSwitcher.switchTo(OperationMode.LOCAL)

            observeGenerateTranscriptionEvents()

            val hasHotkey = platformCapabilities.supportsHotkeyTrigger
            val hasBubble = platformCapabilities.supportsBubbleOverlay

            when {
                hasHotkey && hasBubble -> showTestWithHotkeyAndBubble()
                hasHotkey -> showTestWithHotkeyOnly()
                hasBubble -> showTestWithBubbleOnly()
            }
        }
    }

    /**
     * Saved hold hotkeys win, with defaults used when they are null; each keycode is turned into a
     * display name for the message. On failure nothing is appended and the test is not marked
     * active.
     */
    private suspend fun showTestWithHotkeyAndBubble() {
        when (val result = getTriggerHotkeysUseCase()) {
            is Result.Success -> {
                val recommendedHotkeys = result.data.holdHotkeys ?: result.data.defaultHoldHotkeys

                val formattedHotkeys = recommendedHotkeys.map { keycode ->
                    keyNameResolver.resolve(keycode)
                }

                val userMessage = ChatMessage(
                    type = MessageType.USER,
                    text = "Start test recording"
                )

                val appMessage = ChatMessage(
                    type = MessageType.APP,
                    text = "Use the bubble on your screen or hold the hotkey combination below to start speaking.",
                    icon = MessageIcon.MIC,
                    holdHotkeys = formattedHotkeys
                )

                _state.update {
                    it.copy(messages = it.messages + listOf(userMessage, appMessage), isTestActive = true)
                }
            }

            is Result.Failure -> Unit
        }
    }

    /**
     * Same hotkey lookup and fallback as the combined case, with wording that tells the user to
     * hold and release the keys.
     */
    private suspend fun showTestWithHotkeyOnly() {
        when (val result = getTriggerHotkeysUseCase()) {
            is Result.Success -> {
                val recommendedHotkeys = result.data.holdHotkeys ?: result.data.defaultHoldHotkeys

                val formattedHotkeys = recommendedHotkeys.map { keycode ->
                    keyNameResolver.resolve(keycode)
                }

                val userMessage = ChatMessage(
                    type = MessageType.USER,
                    text = "Start test recording"
                )

                val appMessage = ChatMessage(
                    type = MessageType.APP,
                    text = "Hold the hotkey combination below and start speaking. Release when you're done.",
                    icon = MessageIcon.MIC,
                    holdHotkeys = formattedHotkeys
                )

                _state.update {
                    it.copy(messages = it.messages + listOf(userMessage, appMessage), isTestActive = true)
                }
            }

            is Result.Failure -> Unit
        }
    }

    /**
     * Needs no hotkey lookup, so it runs without suspending and always marks the test active.
     */
    private fun showTestWithBubbleOnly() {
        val userMessage = ChatMessage(
            type = MessageType.USER,
            text = "Start test recording"
        )

        val appMessage = ChatMessage(
            type = MessageType.APP,
            text = "Tap the bubble that appears on your screen and start speaking. Tap again when you're done.",
            icon = MessageIcon.MIC
        )

        _state.update {
            it.copy(messages = it.messages + listOf(userMessage, appMessage), isTestActive = true)
        }
    }

    /**
     * Appended once per RecordingStarted, so several starts within one test add several
     * "Listening" messages.
     */
    private fun handleRecordingStarted() {
        val listeningMessage = ChatMessage(
            type = MessageType.APP,
            text = "Listening... Say something!",
            isListening = true
        )

        _state.update { it.copy(messages = it.messages + listeningMessage) }
    }

    /**
     * Runs inside the collector it cancels. Cancellation only takes effect at a later suspension
     * point, and none follows, so the message and state updates below still run. After this, no
     * further transcription events are collected.
     */
    private fun handleTranscriptionCompleted(event: GenerateTranscriptionEvent.TranscriptionCompleted) {
        observeTranscriptionEventsJob?.cancel()
        observeTranscriptionEventsJob = null

        val userMessage = ChatMessage(
            type = MessageType.USER,
            text = event.transcription.transcript,
            isTranscribed = true
        )

        // The transcript is shown as the user's own message, followed by the completion message,
        // and the step becomes COMPLETED.
        val appMessage = ChatMessage(
            type = MessageType.APP,
            text = "🎉 Perfect! Oravo is ready to transform your voice into text. Start speaking, and watch the magic happen!",
            icon = MessageIcon.CHECK,
            sectionHeader = "Ready"
        )

        _state.update {
            it.copy(
                step = OnboardingStep.COMPLETED,
                messages = it.messages + listOf(userMessage, appMessage),
                isTestActive = false
            )
        }
    }

    /**
     * Ends onboarding as COMPLETED without a transcript, so the user can still finish setup when
     * the quota blocks the test.
     */
    private fun handleMonthlyQuotaExceeded() {
        observeTranscriptionEventsJob?.cancel()
        observeTranscriptionEventsJob = null

        val appMessage = ChatMessage(
            type = MessageType.APP,
            text = "You've already used your free transcription quota for this month, so we can't run the test right now. Your setup is complete and you can continue to the app.",
            icon = MessageIcon.CHECK,
            sectionHeader = "Ready"
        )

        _state.update {
            it.copy(
                step = OnboardingStep.COMPLETED,
                messages = it.messages + appMessage,
                isTestActive = false
            )
        }
    }

    /**
     * Unlike completion, the step stays FIRST_TEST and only isTestActive is cleared, so a new
     * StartTest can run the test again and resubscribe.
     */
    private fun handleTranscriptionFailed() {
        observeTranscriptionEventsJob?.cancel()
        observeTranscriptionEventsJob = null

        val finalUserMessage = ChatMessage(
            type = MessageType.USER,
            text = "Transcription failed, please try again",
            isError = true
        )

        _state.update { it.copy(messages = it.messages + finalUserMessage, isTestActive = false) }
    }

    /**
     * Navigates only if both the onboarded flag is saved and the referral lookup succeeds.
     * Example: true leads to Main, false leads to Referral. Either failure leaves the user on this
     * screen with no effect emitted.
     */
    private fun handleCompleteOnboarding() {
        viewModelScope.launch(errorHandler) {
            val updateResult = updateLocalConfigUseCase { it.copy(onboarded = true) }

            if (updateResult is Result.Success) {
                val hasUsedCodeResult = hasUsedReferralCodeUseCase()
                if (hasUsedCodeResult is Result.Success) {
                    val hasUsedCode = hasUsedCodeResult.data
                    val destination = if (hasUsedCode) {
                        Destination.Root.Main
                    } else {
                        Destination.Root.Referral
                    }
                    _effect.emit(OnboardingEffect.NavigateTo(destination))
                }
            }
        }
    }

    /**
     * Cancelling any earlier job first means repeated StartTest events leave only one collector
     * running, so each event is handled once. Event types other than the three listed are ignored.
     */
    private fun observeGenerateTranscriptionEvents() {
        observeTranscriptionEventsJob?.cancel()

        observeTranscriptionEventsJob = viewModelScope.launch(errorHandler) {
            transcriptionEvents.generateTranscriptionEvents.collect { event ->
                when (event) {
                    is GenerateTranscriptionEvent.RecordingStarted -> handleRecordingStarted()

                    is GenerateTranscriptionEvent.TranscriptionCompleted -> handleTranscriptionCompleted(event)

                    is GenerateTranscriptionEvent.Failed -> handleTranscriptionFailed()

                    else -> Unit
                }
            }
        }
    }

    override fun onCleared() {
        // viewModelScope is already cancelled here, so emit directly.
        eventBus.emit(FinishOnboardingTest)
        // Returns the operation mode to GLOBAL whether or not a test switched it to LOCAL.
        transcriptionModeSwitcher.switchTo(OperationMode.GLOBAL)
        super.onCleared()
    }
}
