package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.domain.audio.entities.FullTranscription
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow

/**
 * A streaming speech-to-text service. One session runs at a time: [startTranscription] opens it,
 * [sendAudio] feeds it, [stopTranscription] ends the audio, and the flow completes once the
 * service has sent its last results.
 */
interface SpeechToTextApi {
    fun startTranscription(sessionId: String, config: SpeechToTextConfig): Flow<Result<TranscriptionFrame>>

    suspend fun sendAudio(audio: ByteArray)

    suspend fun stopTranscription(sessionId: String)

    /** Transcribes a whole recording at once. */
    suspend fun fullTranscription(audio: ByteArray): FullTranscription

    suspend fun sendKeepAlive()

    /** Ends whatever session runs and frees the connection. */
    suspend fun cleanup()
}

/** The settings of one streaming session; each service has its own kind. */
interface SpeechToTextConfig

/** Live translation of what is said, done by the speech-to-text service. */
sealed interface TranslationConfig {
    /** Everything said is translated into [targetLanguage] (ISO 639-1). */
    data class OneWay(val targetLanguage: String) : TranslationConfig
}
