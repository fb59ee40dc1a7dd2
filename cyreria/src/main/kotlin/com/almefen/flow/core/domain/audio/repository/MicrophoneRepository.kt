package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.values.Result

interface MicrophoneRepository {
    suspend fun getAvailableMicrophones(): Result<List<Microphone>>

    /** The system's default input, or null when there is none. */
    suspend fun getDefaultMicrophone(): Result<Microphone?>

    /** The microphone with this device id, or null when it is not connected. */
    suspend fun resolveMicrophone(deviceId: String): Result<Microphone?>
}
