package com.almefen.flow.core.data.audio.platform

/**
 * Plays saved recordings (raw 16 kHz mono PCM). Playback runs in the background; the callbacks
 * tell when it ends.
 */
interface AudioPlayer {
    /** Plays the recording kept on this machine; [onFailure] when there is no such file or it cannot be played. */
    suspend fun playFromFile(fileName: String, onComplete: suspend () -> Unit, onFailure: suspend () -> Unit)

    /** Downloads the user's recording from storage, keeps a local copy and plays it; [onFailure] when either fails. */
    suspend fun playWithStreamingDownload(
        userId: String,
        fileName: String,
        onProgress: suspend (Float) -> Unit,
        onComplete: suspend () -> Unit,
        onFailure: suspend () -> Unit,
    ): Unit?

    fun stop()
    fun pause()
    fun resume()
}
