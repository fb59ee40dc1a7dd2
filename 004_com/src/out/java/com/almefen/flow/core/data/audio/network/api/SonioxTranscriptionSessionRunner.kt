package com.almefen.flow.core.data.audio.network.api

/**
 * Runs the transcription session for the given session id
 * by calling [startTranscriptionSession].
 */
internal suspend fun SonioxSpeechToTextApi.runTranscriptionSession(sessionId: String) {
    // Delegates with the same id; no other work happens here.
    startTranscriptionSession(sessionId)
}
