/*
 * Recording events: start and stop markers around raw audio byte chunks.
 */
package com.almefen.flow.core.domain.audio.service

sealed interface AudioEvent {
    data object RecordingStarted : AudioEvent
    class AudioData(val data: ByteArray) : AudioEvent
    data object RecordingStopped : AudioEvent
}
