/*
 * Events AudioPlayerManager emits: Playing when a recording starts, Stopped when it ends or is
 * stopped, Error when playback fails.
 */
package com.almefen.flow.core.domain.audio.player

import com.almefen.flow.core.domain.values.AppError

sealed interface AudioPlaybackEvent {
    /** The recording [id] started playing. */
    data class Playing(val id: String) : AudioPlaybackEvent

    data object Stopped : AudioPlaybackEvent

    data class Error(val error: AppError) : AudioPlaybackEvent
}
