package com.almefen.flow.core.presentation.features.root.coordinator

import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.mode.OperationMode

/** What a hotkey combination asks of the recorder. */
enum class TriggerEvent { START, STOP, TOGGLE }

sealed interface TranscriptEvent {
    data object Initialize : TranscriptEvent
    data object EnableHotkeys : TranscriptEvent
    data object DisableHotkeys : TranscriptEvent
    data object ToggleRecording : TranscriptEvent
    data object StartTranscription : TranscriptEvent
    data object StopTranscription : TranscriptEvent
    data object CancelRecording : TranscriptEvent
    data object EnhanceTranscription : TranscriptEvent
    data object Complete : TranscriptEvent
    data object Discard : TranscriptEvent

    /** Onboarding's first test: the hotkeys work before the user is marked onboarded. */
    data object StartOnboardingTest : TranscriptEvent
}

sealed interface TranscriptEffect {
    data object MissingPermissions : TranscriptEffect
}

/** Told by a flow handler when the text of a session has been handled (pasted, saved or failed). */
fun interface ProcessingCallback {
    fun onProcessingCompleted()
}

enum class DiscardAction { NONE, CANCEL_ACTIVE_SESSION }

/**
 * What one operation mode does with a dictation's events. Every step defaults to nothing, so a
 * mode overrides only the steps it cares about.
 */
interface TranscriptFlowHandler {
    val mode: OperationMode get() = OperationMode.LOCAL

    fun bindProcessingCallback(callback: ProcessingCallback) {}
    fun initialize() {}
    fun onStartTranscription() {}
    fun onStopTranscription() {}
    fun onRecordingStarted() {}
    fun onRecordingCompleted() {}
    fun onRecordingCancelled() {}
    fun onTranscriptionStarted() {}
    fun onTranscriptionSegment(event: GenerateTranscriptionEvent.TranscriptionSegment) {}
    fun onTranscriptionEmpty() {}
    fun onTranscriptionCompleted(event: GenerateTranscriptionEvent.TranscriptionCompleted) {}
    fun onGenerateTranscriptionFailed(event: GenerateTranscriptionEvent.Failed) {}
    fun onProcessingTimeout() {}
    fun onDiscard(): DiscardAction = DiscardAction.NONE
    fun onComplete() {}
    fun onEnhancementCompleted(event: EnhanceTranscriptionEvent.Completed) {}
    fun onEnhanceTranscriptionFailed(event: EnhanceTranscriptionEvent.Failed) {}
    fun onFinalizeTranscriptionFailed(event: FinalizeTranscriptionEvent.Failed) {}

    fun onEnhancementTranscriptionEvent(event: EnhanceTranscriptionEvent) {
        when (event) {
            is EnhanceTranscriptionEvent.Completed -> onEnhancementCompleted(event)
            is EnhanceTranscriptionEvent.Failed -> onEnhanceTranscriptionFailed(event)
            else -> Unit
        }
    }

    fun onFinalizeTranscriptionEvent(event: FinalizeTranscriptionEvent) {
        if (event is FinalizeTranscriptionEvent.Failed) onFinalizeTranscriptionFailed(event)
    }

    fun cleanup() {}
}

sealed interface ThemeEvent {
    data object Initialize : ThemeEvent
}

sealed interface WindowEvent {
    data object Initialize : WindowEvent
}

sealed interface WindowEffect {
    /** A command failed: the main window comes to the front to show the error. */
    data object BringToFront : WindowEffect

    companion object {
        /** The name the window coordinator emits; the same effect as [BringToFront]. */
        val OpenErrorView: WindowEffect get() = BringToFront
    }
}
