package com.almefen.flow.core.data.audio.platform

import com.almefen.flow.core.domain.audio.entities.Microphone

/** Finds the audio input devices of this machine. */
interface MicrophoneDetector {
    fun getAvailableMicrophones(): List<Microphone>
    fun getDefaultMicrophone(): Microphone?
}
