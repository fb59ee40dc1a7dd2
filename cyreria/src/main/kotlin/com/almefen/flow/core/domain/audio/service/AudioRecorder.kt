package com.almefen.flow.core.domain.audio.service

import kotlinx.coroutines.flow.Flow

/**
 * Records from an input device. While a recording runs, [audioFlow] gives its events, the audio
 * data in the device's format among them.
 */
interface AudioRecorder {
    val audioFlow: Flow<AudioEvent>

    fun start(sessionId: String, deviceId: String)

    fun stop(sessionId: String)

    /** Stops whatever runs and frees the device. */
    fun cleanup()
}
