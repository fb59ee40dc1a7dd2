package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.AudioProcessingConfig
import com.almefen.flow.core.domain.audio.entities.EnhancedTranscription
import com.almefen.flow.core.domain.audio.entities.ProcessingSummary
import com.almefen.flow.core.domain.audio.entities.Transcription
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.utils.currentTimeMillis
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The steps after a recording: upload the audio and save the session. An upload or session
 * failure stops the steps unless [AudioProcessingConfig.continueOnError] is set. The words are
 * added to the statistics and the word usage by TranscriptCoordinator, once for every dictation
 * in any mode (live and meeting dictations are not finalized here), so not here as well.
 */
class FinalizeTranscriptionUseCase(
    private val uploadAudioFileUseCase: UploadAudioFileUseCase,
    private val saveTranscriptionSessionUseCase: SaveTranscriptionSessionUseCase,
    private val updateTranscriptionStatsUseCase: UpdateTranscriptionStatsUseCase,
    private val updateWordUsageUseCase: UpdateWordUsageUseCase,
) {
    operator fun invoke(
        sessionId: String,
        transcription: Transcription,
        audioMetadata: AudioMetadata?,
        enhancedTranscription: EnhancedTranscription? = null,
        config: AudioProcessingConfig = AudioProcessingConfig(),
    ): Flow<FinalizeTranscriptionEvent> = flow {
        emit(FinalizeTranscriptionEvent.Started(sessionId))
        var summary = ProcessingSummary(
            audioMetadata = audioMetadata,
            transcription = transcription,
            enhancedTranscription = enhancedTranscription,
            startedAt = currentTimeMillis(),
        )

        if (config.enableUpload && audioMetadata != null) {
            when (val upload = uploadAudioFileUseCase(audioMetadata)) {
                is Result.Success -> summary = summary.copy(audioFilePath = upload.data)
                is Result.Failure -> if (!config.continueOnError) {
                    emit(FinalizeTranscriptionEvent.Failed(sessionId, ProcessingError.UploadFailed))
                    return@flow
                }
            }
        }

        summary = summary.copy(completedAt = currentTimeMillis())
        if (config.enableSessionSaving) {
            when (val saved = saveTranscriptionSessionUseCase(sessionId, summary)) {
                is Result.Success -> summary = summary.copy(transcriptionSession = saved.data)
                is Result.Failure -> if (!config.continueOnError) {
                    emit(FinalizeTranscriptionEvent.Failed(sessionId, ProcessingError.SessionSaveFailed))
                    return@flow
                }
            }
        }

        emit(FinalizeTranscriptionEvent.Completed(sessionId, summary))
    }
}
