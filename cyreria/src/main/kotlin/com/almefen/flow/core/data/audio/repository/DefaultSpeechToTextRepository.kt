/*
 * Routes speech-to-text sessions to one of two injected API clients according to the user's chosen
 * provider, and remembers which provider and session are active so that later calls reach the same
 * client. startTranscription records that state, builds a provider-specific config from user,
 * local and audio settings, and relays the API's result frames. sendAudio, sendKeepAlive and
 * stopTranscription then find the API through the shared state. Starting a session with another
 * provider or id first cleans up the previous API. The state is cleared when the active session's
 * stream ends or it is stopped, and the two plain vars are not locked.
 */
package com.almefen.flow.core.data.audio.repository

import com.almefen.flow.core.data.audio.network.api.DeepgramConfig
import com.almefen.flow.core.data.audio.network.api.SonioxConfig
import com.almefen.flow.core.data.audio.network.api.SpeechToTextApi
import com.almefen.flow.core.data.audio.network.api.TranslationConfig
import com.almefen.flow.core.domain.audio.entities.AudioFormat
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.audio.enums.SpeechToTextProvider
import com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.UserConfig
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.Result

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DefaultSpeechToTextRepository(
    private val deepgramApi: SpeechToTextApi,
    private val sonioxApi: SpeechToTextApi
) : SpeechToTextRepository, Loggeable {
    /**
     * Set together and cleared together; a non-null provider marks an active session.
     */
    private var currentSessionId: String? = null
    private var currentProvider: SpeechToTextProvider? = null

    /**
     * Returning null instead of throwing lets callers log and skip when no session is active.
     */
    private fun getCurrentApi(): SpeechToTextApi? {
        return when (currentProvider) {
            SpeechToTextProvider.DEEPGRAM -> deepgramApi
            SpeechToTextProvider.SONIOX -> sonioxApi
            null -> null
        }
    }

    /**
     * The returned flow is cold, so the provider switch, state updates and API call run only when
     * it is collected, and each collection starts a session again.
     */
    override fun startTranscription(
        sessionId: String,
        userConfig: UserConfig,
        localConfig: LocalConfig,
        audioFormat: AudioFormat
    ): Flow<Result<TranscriptionFrame>> = flow {
        val newProvider = userConfig.speechToTextProvider

        // CRITICAL: Stop previous session if switching providers or sessions
        if (currentProvider != null && (currentProvider != newProvider || currentSessionId != sessionId)) {
            verbose { "Stopping previous session: provider=$currentProvider, session=$currentSessionId" }
            // Example: with DEEPGRAM session "a" active, a call for DEEPGRAM with "b" triggers
            // cleanup, while the same provider and "a" skips it.
            stopPreviousSession()
        }

        // Assigned before collecting so that sendAudio and sendKeepAlive, called while frames
        // stream, reach the new API.
        currentProvider = newProvider
        currentSessionId = sessionId

        verbose { "Starting new session: provider=$newProvider, session=$sessionId" }

        val config = when (newProvider) {
            SpeechToTextProvider.DEEPGRAM -> createDeepgramConfig(userConfig, localConfig, audioFormat)
            SpeechToTextProvider.SONIOX -> createSonioxConfig(userConfig, localConfig, audioFormat)
        }

        val api = when (newProvider) {
            SpeechToTextProvider.DEEPGRAM -> deepgramApi
            SpeechToTextProvider.SONIOX -> sonioxApi
        }

        // Suspends until the API flow completes; an exception thrown here propagates to the
        // collector and skips the state reset below.
        api.startTranscription(sessionId, config).collect { value ->
            emit(value)
        }

        // Keeps this stream's completion from clearing the state of a different session that
        // started while it was streaming.
        if (currentSessionId == sessionId) {
            verbose { "Transcription flow completed for session: $sessionId" }
            currentProvider = null
            currentSessionId = null
        }
    }

    /**
     * Reads the fields before they are overwritten, so it must run before startTranscription
     * assigns the new provider and session.
     */
    private suspend fun stopPreviousSession() {
        val prevSessionId = currentSessionId
        val prevProvider = currentProvider

        if (prevSessionId != null && prevProvider != null) {
            try {
                val api = when (prevProvider) {
                    SpeechToTextProvider.DEEPGRAM -> deepgramApi
                    SpeechToTextProvider.SONIOX -> sonioxApi
                }
                api.cleanup()
                verbose { "Successfully stopped previous session: $prevSessionId" }
            } catch (e: Exception) {
                warn { "Error stopping previous session $prevSessionId: ${e.message}" }
            }
        }
    }

    /**
     * Without an active session the audio is dropped with only a warning.
     */
    override suspend fun sendAudio(audio: ByteArray) {
        val api = getCurrentApi()
        if (api != null) {
            api.sendAudio(audio)
        } else {
            warn { "Attempted to send audio but no active session" }
        }
    }

    override suspend fun stopTranscription(sessionId: String) {
        // A stop for a stale id is ignored so that it cannot end the session that replaced it.
        if (currentSessionId == sessionId) {
            verbose { "Stopping current session: $sessionId" }
            getCurrentApi()?.stopTranscription(sessionId)
            currentProvider = null
            currentSessionId = null
        } else {
            verbose { "Ignoring stop request for non-current session: $sessionId (current: $currentSessionId)" }
        }
    }

    override suspend fun sendKeepAlive() {
        val api = getCurrentApi()
        if (api != null) {
            api.sendKeepAlive()
        } else {
            verbose { "No active session for keep-alive" }
        }
    }

    private fun createDeepgramConfig(
        userConfig: UserConfig,
        localConfig: LocalConfig,
        audioFormat: AudioFormat
    ): DeepgramConfig {
        val primaryLanguage = userConfig.languages.firstOrNull()?.code
        // Example: autoDetect true gives null and then "multi"; autoDetect false with no languages
        // gives "multi"; otherwise the first language code is used.
        val language = if (userConfig.autoDetect) null else primaryLanguage ?: "multi"

        return DeepgramConfig(
            encoding = audioFormat.encoding,
            sampleRate = audioFormat.sampleRate,
            channels = audioFormat.channels,
            language = language ?: "multi",
            keyterms = localConfig.keyterms,
        )
    }

    private fun createSonioxConfig(
        userConfig: UserConfig,
        localConfig: LocalConfig,
        audioFormat: AudioFormat
    ): SonioxConfig {
        // An empty language list falls back to a single "en" hint.
        val languageHints = userConfig.languages.map { it.code }.ifEmpty { listOf("en") }

        // Translation configuration
        val translation = if (localConfig.enableTranslation && userConfig.translationTargetLanguage != null) {
            // The non-null check in the condition above is what keeps this `!!` from throwing.
            val targetLanguage = userConfig.translationTargetLanguage!!.code
            verbose { "Translation enabled: source=${languageHints.joinToString()}, target=$targetLanguage" }
            TranslationConfig.OneWay(
                targetLanguage = targetLanguage
            )
        } else {
            // Translation enabled without a target language logs a warning and continues without
            // translation.
            if (localConfig.enableTranslation && userConfig.translationTargetLanguage == null) {
                warn { "Translation enabled but no target language selected!" }
            }
            null
        }

        // Matches the first language hint, including the "en" fallback.
        val primaryLanguage = userConfig.languages.firstOrNull()?.code ?: "en"

        val config = SonioxConfig(
            audioFormat = audioFormat.encoding.replace("linear16", "pcm_s16le"),
            sampleRate = audioFormat.sampleRate,
            numChannels = audioFormat.channels,
            language = primaryLanguage,
            model = "stt-rt-v4",
            languageHints = languageHints,
            enableLanguageIdentification = userConfig.autoDetect,
            enableSpeakerDiarization = userConfig.enableSpeakerDiarization,
            enableEndpointDetection = userConfig.autoDetect,
            translation = translation,
            keepAliveEnabled = false,
            keepAliveIntervalMs = 10_000L // 10 seconds
        )
        verbose {
            val summary = buildString {
                append("Soniox config: ")
                append("model=${config.model}, ")
                append("languageHints=${config.languageHints}, ")
                append("translation=${translation != null}, ")
                append("keepAlive=${config.keepAliveEnabled}")
            }
            "$summary, enableLanguageIdentification = ${config.enableLanguageIdentification}"
        }
        return config
    }
}
