package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.audio.entities.AudioFormat
import com.almefen.flow.core.domain.audio.entities.Transcription
import com.almefen.flow.core.domain.config.entity.UserConfig
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow

interface SpeechToTextRepository {
    /**
     * Streams results for one session; a Success may carry a null transcription.
     */
    fun startTranscription(
        sessionId: String,
        userConfig: UserConfig,
        audioFormat: AudioFormat
    ): Flow<Result<Transcription?>>

    suspend fun sendAudio(audio: ByteArray)
    suspend fun stopTranscription(sessionId: String)
    /**
     * One-shot transcription of a whole buffer, outside the streaming session.
     */
    suspend fun  fullTranscription(audio: ByteArray): Result<Transcription?>
}
