/*
 * Desktop audio built on javax.sound. DesktopAudioFormat fixes one 16 kHz mono 16-bit format, and
 * DesktopMicrophoneDetector lists the input mixers that can record in it. DesktopAudioRecorder
 * reads the chosen line and publishes AudioEvents, while DesktopAudioFileWriter stores raw PCM
 * chunks in the recordings folder. Microphone ids from the detector are mixer names, or "default",
 * and start() matches against them. A recording runs from start() until stop() with the same
 * session id, or until cleanup().
 */
package com.almefen.flow.core.data.audio.platform

import com.almefen.flow.core.data.utils.AppDirectories
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.service.AudioEvent
import com.almefen.flow.core.domain.audio.service.AudioFileWriter
import com.almefen.flow.core.domain.audio.service.AudioRecorder
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.utils.FileSystem
import io.github.jan.supabase.SupabaseClient
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.Mixer
import javax.sound.sampled.TargetDataLine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.almefen.flow.core.domain.audio.entities.AudioFormat as RecordingFormat
import javax.sound.sampled.AudioFormat as LineFormat

/** What the app records in: signed 16-bit little-endian PCM, 16 kHz, mono ("linear16"). */
internal object DesktopAudioFormat {
    val recording = RecordingFormat(encoding = "linear16", sampleRate = 16000, channels = 1)
    /**
     * Signed, little-endian (last argument false) 16-bit mono at 16000 Hz, so one frame is 2
     * bytes.
     */
    val line = LineFormat(16000f, 16, 1, true, false)
    const val DEFAULT_DEVICE_ID = "default"
}

/** Lists the javax.sound mixers that can record in [DesktopAudioFormat]. */
class DesktopMicrophoneDetector : MicrophoneDetector {
    private val lineInfo = DataLine.Info(TargetDataLine::class.java, DesktopAudioFormat.line)

    /**
     * The default entry comes first when the system supports the format, then every mixer that
     * does. A mixer whose check throws is left out.
     */
    override fun getAvailableMicrophones(): List<Microphone> =
        listOfNotNull(getDefaultMicrophone()) + AudioSystem.getMixerInfo()
            .filter { runCatching { AudioSystem.getMixer(it).isLineSupported(lineInfo) }.getOrDefault(false) }
            .map { Microphone(id = it.name, name = it.name, description = it.description, audioFormat = DesktopAudioFormat.recording) }

    override fun getDefaultMicrophone(): Microphone? =
        if (AudioSystem.isLineSupported(lineInfo)) {
            Microphone(
                id = DesktopAudioFormat.DEFAULT_DEVICE_ID,
                name = "System default",
                isDefault = true,
                audioFormat = DesktopAudioFormat.recording,
            )
        } else {
            null
        }
}

/**
 * Records from a javax.sound input line (the mixer named by the device id, or the system default)
 * and emits its audio in chunks of 100 ms.
 */
class DesktopAudioRecorder : AudioRecorder, Loggeable {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The 256 spare slots hold about 25 s of 100 ms chunks for a slow collector, and they leave
     * room for the non-suspending tryEmit in cleanup().
     */
    private val events = MutableSharedFlow<AudioEvent>(extraBufferCapacity = 256)
    private var line: TargetDataLine? = null
    private var readJob: Job? = null
    private var sessionId: String? = null

    override val audioFlow: Flow<AudioEvent> = events.asSharedFlow()

    @Synchronized
    override fun start(sessionId: String, deviceId: String) {
        cleanup()
        val format = DesktopAudioFormat.line
        val info = DataLine.Info(TargetDataLine::class.java, format)
        // Device ids are mixer names; with no match, as for "default", the system default line is
        // opened.
        val mixer: Mixer.Info? = AudioSystem.getMixerInfo().firstOrNull { it.name == deviceId }
        val opened = (if (mixer != null) AudioSystem.getMixer(mixer).getLine(info) else AudioSystem.getLine(info)) as TargetDataLine
        // If opening or starting throws, the exception reaches the caller and no line or session
        // is stored.
        opened.open(format)
        opened.start()
        line = opened
        this.sessionId = sessionId
        readJob = scope.launch {
            // The session collects audioFlow only after start() returns; nothing is emitted before.
            events.subscriptionCount.first { it > 0 }
            events.emit(AudioEvent.RecordingStarted)
            // 2 bytes per frame × 16000 frames / 10 = 3200 bytes, which is 100 ms of audio.
            val buffer = ByteArray(format.frameSize * format.sampleRate.toInt() / 10)
            while (isActive) {
                val read = opened.read(buffer, 0, buffer.size)
                // cleanup() stops and closes the line, which ends a blocking read; a count of zero
                // or less then ends the loop.
                if (read <= 0) break
                // The buffer is reused on each turn, so each event gets its own copy, cut to the
                // bytes actually read.
                events.emit(AudioEvent.AudioData(buffer.copyOf(read)))
            }
        }
        debug { "Recording $sessionId from ${mixer?.name ?: "the default input"}" }
    }

    @Synchronized
    override fun stop(sessionId: String) {
        // A stop for an earlier session leaves the current recording running.
        if (this.sessionId != sessionId) return
        cleanup()
    }

    @Synchronized
    override fun cleanup() {
        // Without a line there is nothing to stop and no RecordingStopped is sent, so repeated
        // calls emit it only once.
        val current = line ?: return
        current.stop()
        current.close()
        readJob?.cancel()
        readJob = null
        line = null
        sessionId = null
        events.tryEmit(AudioEvent.RecordingStopped)
    }
}

/** Writes a recording as raw PCM to a new file in the recordings folder. */
class DesktopAudioFileWriter : AudioFileWriter {
    private var output: FileOutputStream? = null
    private var file: File? = null

    override val filePath: String? get() = file?.absolutePath
    override val fileName: String? get() = file?.name
    override var fileSize: Long = 0
        private set

    @Synchronized
    override fun start() {
        // Closes a stream still open from the previous recording; that file stays on disk.
        close()
        val newFile = File(AppDirectories.getRecordingsDirectory(), "recording-${UUID.randomUUID()}.pcm")
        output = FileOutputStream(newFile)
        file = newFile
        fileSize = 0
    }

    @Synchronized
    override fun writeChunk(data: ByteArray) {
        // Chunks that arrive before start() or after close() are dropped.
        val stream = output ?: return
        stream.write(data)
        fileSize += data.size
    }

    @Synchronized
    override fun close() {
        // Only the stream is closed; filePath and fileName keep naming the last recording until
        // the next start().
        output?.close()
        output = null
    }
}

/** Local files of this machine. */
class DesktopFileSystem(
    @Suppress("unused") private val supabaseClient: SupabaseClient,
) : FileSystem {
    /** A path on this machine, or the name of a recording in the recordings folder. */
    override fun exists(path: String): Boolean = File(path).exists() || AppDirectories.getRecordingPath(path) != null
}
