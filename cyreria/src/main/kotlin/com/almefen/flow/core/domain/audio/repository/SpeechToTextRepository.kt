package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.audio.entities.AudioFormat
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.UserConfig
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow

interface SpeechToTextRepository {
    /**
     * Streams results for one session, from the provider the user config names.
     */
    fun startTranscription(
        sessionId: String,
        userConfig: UserConfig,
        localConfig: LocalConfig,
        audioFormat: AudioFormat
    ): Flow<Result<TranscriptionFrame>>

    suspend fun sendAudio(audio: ByteArray)
    suspend fun stopTranscription(sessionId: String)
    /**
     * Keeps the current session open through a pause in the audio.
     */
    suspend fun sendKeepAlive()
}
