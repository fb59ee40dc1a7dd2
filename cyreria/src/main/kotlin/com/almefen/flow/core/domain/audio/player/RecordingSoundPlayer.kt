package com.almefen.flow.core.domain.audio.player

/**
 * Plays the short sounds that mark the start and the end of a recording.
 */
interface RecordingSoundPlayer {
    /** Prepares the sounds, so the first one plays without delay. */
    fun initialize()

    fun playStartSound()

    fun playStopSound()

    /** Frees what [initialize] prepared. */
    fun cleanup()
}
