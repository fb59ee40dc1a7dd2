package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.values.Result

interface AudioPlayerRepository {
    /** Plays the user's recording [fileName], local copy first; returns when playback ends. */
    suspend fun play(userId: String, fileName: String): Result<Unit>

    fun stop()
}
