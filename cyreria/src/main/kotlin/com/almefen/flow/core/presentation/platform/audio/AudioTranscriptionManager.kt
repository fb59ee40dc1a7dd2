package com.almefen.flow.core.presentation.platform.audio

import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.AudioProcessingConfig
import com.almefen.flow.core.domain.mode.OperationMode
import com.almefen.flow.core.domain.mode.OperationModeSwitcher
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptEvent

/**
 * A dictation driven from a screen (the voice-note editor): the screen switches the transcription
 * mode, starts and stops through the app's transcript coordinator (quota, permissions, sounds and
 * bubble stay in force), and finalizes the last recording when it is kept.
 */
interface AudioTranscriptionManager : TranscriptionEvents {
    val currentMode: OperationMode
    val operationMode: OperationMode

    fun switchTo(mode: OperationMode)

    fun startTranscription()

    fun stopTranscription()

    /** Runs AI enhancement on the last completed transcription. */
    suspend fun enhanceTranscription()

    /** Saves the last completed transcription (upload, session); enhancement already ran. */
    suspend fun finalizeTranscription(audioMetadata: AudioMetadata, config: AudioProcessingConfig)
}

class DefaultAudioTranscriptionManager(
    private val transcriptionManager: TranscriptionManager,
    private val transcriptionModeSwitcher: OperationModeSwitcher,
    private val transcriptCoordinator: TranscriptCoordinator,
) : AudioTranscriptionManager, TranscriptionEvents by transcriptionManager {
    override val currentMode: OperationMode get() = transcriptionModeSwitcher.operationMode
    override val operationMode: OperationMode get() = transcriptionModeSwitcher.operationMode

    override fun switchTo(mode: OperationMode) = transcriptionModeSwitcher.switchTo(mode)

    override fun startTranscription() = transcriptCoordinator.onEvent(TranscriptEvent.StartTranscription)

    override fun stopTranscription() = transcriptCoordinator.onEvent(TranscriptEvent.StopTranscription)

    override suspend fun enhanceTranscription() = transcriptionManager.enhanceTranscription()

    override suspend fun finalizeTranscription(audioMetadata: AudioMetadata, config: AudioProcessingConfig) =
        transcriptionManager.processTranscription(audioMetadata, config.copy(isEnhancementEnabled = false))
}
