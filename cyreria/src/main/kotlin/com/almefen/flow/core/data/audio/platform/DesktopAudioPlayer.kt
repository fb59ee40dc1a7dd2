/*
 * Plays raw 16 kHz, mono, 16-bit signed little-endian PCM audio. The audio comes either from a
 * local recording file or from a file downloaded from Supabase storage and fed through an
 * in-memory pipe. Both play methods call stop() first, which cancels any earlier playback and
 * download jobs and closes the current output line before new jobs are stored. Both paths end in
 * playAudioStream, which opens the line and records it in sourceDataLine. pause and resume work on
 * that line only and leave the jobs running.
 */
package com.almefen.flow.core.data.audio.platform

import com.almefen.flow.core.data.utils.AppDirectories
import com.almefen.flow.core.domain.logging.Loggeable
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.storage.storage
import java.io.File
import java.io.FileInputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.SourceDataLine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DesktopAudioPlayer(
    private val supabaseClient: SupabaseClient
) : AudioPlayer, Loggeable {
    private val bucketName = "audio-files"
    /**
     * Set by playAudioStream so that stop, pause and resume can reach the line that is currently
     * playing.
     */
    private var sourceDataLine: SourceDataLine? = null
    private var playbackJob: Job? = null
    private var downloadJob: Job? = null

    /**
     * The frame size is 1 channel times 16 / 8 = 2 bytes and the frame rate equals the sample
     * rate, so one second of audio is 32,000 bytes.
     */
    private fun getAudioFormat(): AudioFormat {
        val sampleRate = 16000f
        val sampleSizeInBits = 16
        val channels = 1
        val bigEndian = false
        return AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED,
            sampleRate, sampleSizeInBits, channels,
            channels * (sampleSizeInBits / 8),
            sampleRate, bigEndian,
        )
    }

    override suspend fun playFromFile(
        fileName: String,
        onComplete: suspend () -> Unit,
        onFailure: suspend () -> Unit,
    ) = withContext(Dispatchers.IO) {
        stop()
        val path = AppDirectories.getRecordingPath(fileName)
        if (path != null) {
            val file = File(path)
            val format = getAudioFormat()
            // The file's bytes are read as raw PCM in this format, so the frame count is the byte
            // length divided by 2. For example, a 64,000-byte file gives 32,000 frames, or two
            // seconds.
            val audioInputStream = AudioInputStream(
                FileInputStream(file),
                format,
                file.length() / format.frameSize
            )

            // Launched in its own scope, so this returns once playback starts. onFailure covers
            // a missing path and playback errors.
            playbackJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    playAudioStream(audioInputStream, format)
                    onComplete()
                } catch (e: CancellationException) {
                    // Cancellation from stop() is rethrown so that it ends the job without calling
                    // onFailure.
                    throw e
                } catch (e: Exception) {
                    error(e) { "Failed to play $fileName" }
                    onFailure()
                }
            }
        } else {
            onFailure()
        }
    }

    /**
     * Starts the download and playback concurrently and returns once the download job ends, while
     * playback may still be running.
     */
    override suspend fun playWithStreamingDownload(
        userId: String,
        fileName: String,
        onProgress: suspend (Float) -> Unit,
        onComplete: suspend () -> Unit,
        onFailure: suspend () -> Unit,
    ) = withContext(Dispatchers.IO) {
        stop()
        val format = getAudioFormat()
        val pipeOutputStream = PipedOutputStream()
        // The pipe holds up to 65,536 bytes. The single write below therefore returns only after
        // playback has read all but at most that many bytes.
        val pipeInputStream = PipedInputStream(pipeOutputStream, 65536)

        val localFile = File(AppDirectories.getRecordingsDirectory(), fileName)
        // Read by the playback job to tell a finished download from a pipe that was closed early
        // by a failed download.
        var isDownloadComplete = false

        // Downloads the file, keeps a local copy and feeds the bytes to the playback pipe
        downloadJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // The whole file is fetched in one call, so progress is reported only once, as 1f,
                // after the local copy and the pipe write.
                val bytes = supabaseClient.storage.from(bucketName).downloadAuthenticated(fileName)
                localFile.writeBytes(bytes)
                pipeOutputStream.write(bytes)
                isDownloadComplete = true
                onProgress(1f)
            } catch (e: Exception) {
                error(e) { "Failed to download $fileName" }
            } finally {
                // Closing the pipe in every case gives the reader an end of stream, so playback
                // ends even when the download throws.
                pipeOutputStream.close()
            }
        }

        playbackJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val audioInputStream = AudioInputStream(
                    pipeInputStream,
                    format,
                    AudioSystem.NOT_SPECIFIED.toLong()
                )
                playAudioStream(audioInputStream, format)
                // Reaching the end of the stream also happens after a failed download, so the flag
                // decides between onComplete and onFailure.
                if (isDownloadComplete) onComplete() else onFailure()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error(e) { "Streaming playback failed" }
                onFailure()
            }
        }

        downloadJob?.join()
    }

    /**
     * Opens an output line for the format and copies the stream to it in 4,096-byte chunks. Each
     * chunk is 2,048 frames, about 128 ms. The copy runs until the end of the stream or until the
     * coroutine is cancelled. use closes the stream even when opening or writing the line throws.
     */
    suspend fun playAudioStream(audioInputStream: AudioInputStream, format: AudioFormat) {
        withContext(Dispatchers.IO) {
            audioInputStream.use { stream ->
                val line = AudioSystem.getLine(DataLine.Info(SourceDataLine::class.java, format)) as SourceDataLine
                sourceDataLine = line
                line.open(format)
                line.start()
                val buffer = ByteArray(4096)
                var bytesRead = stream.read(buffer)
                // Cancellation is checked only between chunks, which is why stop() also stops and
                // closes the line directly.
                while (isActive && bytesRead != -1) {
                    line.write(buffer, 0, bytesRead)
                    bytesRead = stream.read(buffer)
                }
                // drain lets the audio still buffered in the line finish playing before the line
                // is stopped and closed.
                line.drain()
                line.stop()
                line.close()
            }
        }
    }

    /**
     * Safe to call when nothing is playing, since every step is null-guarded. The jobs and the
     * line are cleared so that later pause or resume calls have no effect.
     */
    override fun stop() {
        playbackJob?.cancel()
        downloadJob?.cancel()
        playbackJob = null
        downloadJob = null

        sourceDataLine?.stop()
        sourceDataLine?.close()
        sourceDataLine = null
    }

    /**
     * Stops only the output line and keeps the jobs and the stream position, so resume continues
     * from the same point.
     */
    override fun pause() {
        sourceDataLine?.stop()
    }

    override fun resume() {
        sourceDataLine?.start()
    }
}
