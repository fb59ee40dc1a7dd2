/*
 * Plays one saved recording at a time. Each playAudio call stops the current playback, announces
 * Playing, looks up the user and waits for the repository to finish, then reports Stopped or
 * Error. A generation counter lets only the newest call report its outcome, so playback cut short
 * by a later call sends no late event.
 */
package com.almefen.flow.core.domain.audio.manager

import com.almefen.flow.core.domain.audio.player.AudioPlaybackEvent
import com.almefen.flow.core.domain.audio.repository.AudioPlayerRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.util.concurrent.atomic.AtomicLong

/**
 * Plays one saved recording at a time and reports what happens on [playbackEvents].
 */
class AudioPlayerManager(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val audioPlayerRepository: AudioPlayerRepository,
) {
    /**
     * Up to 16 events wait for slow collectors before emit suspends; with no collector at all,
     * events are dropped, since nothing is replayed.
     */
    private val _playbackEvents = MutableSharedFlow<AudioPlaybackEvent>(extraBufferCapacity = 16)
    val playbackEvents: SharedFlow<AudioPlaybackEvent> = _playbackEvents.asSharedFlow()

    private val playGeneration = AtomicLong(0)

    /** Stops what plays, then plays [fileName]; returns when it has finished. */
    suspend fun playAudio(id: String, fileName: String) {
        val generation = playGeneration.incrementAndGet()
        audioPlayerRepository.stop()
        _playbackEvents.emit(AudioPlaybackEvent.Playing(id))
        val result = getUserIdUseCase().flatMap { userId -> audioPlayerRepository.play(userId, fileName) }
        // A later playAudio has raised the counter, so this outcome is stale and that newer call
        // reports instead.
        if (playGeneration.get() != generation) return
        _playbackEvents.emit(
            when (result) {
                is Result.Success -> AudioPlaybackEvent.Stopped
                is Result.Failure -> AudioPlaybackEvent.Error(result.error)
            }
        )
    }

    suspend fun stopAudio() {
        audioPlayerRepository.stop()
        _playbackEvents.emit(AudioPlaybackEvent.Stopped)
    }
}
