/*
 * Coordinates one recording. start plays an optional cue, starts the recorder and file writer, and
 * returns the recorder's event flow with each audio chunk mirrored into the file. stop and cleanup
 * both clear the recording flag and close the writer, but only stop plays a cue and passes the
 * session id. getAudio then describes the written file and fails while the writer reports no path
 * or name.
 */
package com.almefen.flow.core.domain.audio.service

import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.FileError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

class AudioRecordingSession(
    private val recorder: AudioRecorder,
    private val fileWriter: AudioFileWriter,
    private val soundPlayer: RecordingSoundPlayer
) : Loggeable {
    private var isRecording = false

    private var soundEnabled = false

    /**
     * Read at each start and stop call, so a change affects only later cues.
     */
    fun setSoundEnabled(enabled: Boolean) {
        soundEnabled = enabled
    }

    fun start(sessionId: String, deviceId: String): Flow<AudioEvent> {
        isRecording = true
        if (soundEnabled) soundPlayer.playStartSound()
        recorder.start(sessionId, deviceId)
        fileWriter.start()

        // Mirror every recorded chunk into the audio file while passing events through
        return recorder.audioFlow.onEach { event ->
            if (event is AudioEvent.AudioData) {
                // onEach is lazy, so chunks reach the file only while the returned flow is being
                // collected.
                fileWriter.writeChunk(event.data)
            }
        }
    }

    fun stop(sessionId: String) {
        isRecording = false
        if (soundEnabled) soundPlayer.playStopSound()
        recorder.stop(sessionId)
        fileWriter.close()
    }

    fun cleanup() {
        isRecording = false
        recorder.cleanup()
        fileWriter.close()
    }

    fun getAudio(): Result<AudioMetadata> {
        val path = fileWriter.filePath
        val name = fileWriter.fileName
        val size = fileWriter.fileSize

        return if(path == null || name == null)
            Result.Failure(FileError.FileNotFound)
        else
            Result.Success(AudioMetadata(name, path, size))
    }
}
