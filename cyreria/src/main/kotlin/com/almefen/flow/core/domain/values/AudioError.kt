/*
 * Lists audio failures as AppError cases; only PlayingError carries data, which is the throwable
 * behind it.
 */
package com.almefen.flow.core.domain.values

sealed interface AudioError : AppError {
    data object RecordingNotStarted : AudioError
    data object FilePathNotFound : AudioError
    data object MicrophoneNotFound : AudioError
    data object ProcessingError : AudioError
    data class PlayingError(val throwable: Throwable) : AudioError
}
