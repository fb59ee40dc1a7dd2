package com.almefen.flow.core.data.audio.platform

import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.logging.Loggeable
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import kotlin.math.PI
import kotlin.math.sin

/**
 * Plays the start and stop sounds through javax.sound: two short tones computed here (rising for
 * start, falling for stop), loaded once into clips. A machine without an output line stays
 * silent; the failure is logged.
 */
class DesktopRecordingSoundPlayer : RecordingSoundPlayer, Loggeable {
    private var startClip: Clip? = null
    private var stopClip: Clip? = null

    @Synchronized
    override fun initialize() {
        if (startClip != null) return
        startClip = openClip(chime(START_NOTES))
        stopClip = openClip(chime(START_NOTES.reversed()))
    }

    override fun playStartSound() = play { startClip }

    override fun playStopSound() = play { stopClip }

    @Synchronized
    override fun cleanup() {
        startClip?.close()
        stopClip?.close()
        startClip = null
        stopClip = null
    }

    private fun play(clip: () -> Clip?) {
        initialize()
        clip()?.run {
            stop()
            framePosition = 0
            start()
        }
    }

    private fun openClip(pcm: ByteArray): Clip? = try {
        AudioSystem.getClip().apply { open(FORMAT, pcm, 0, pcm.size) }
    } catch (e: Exception) {
        warn(e) { "No sound output for the recording sounds" }
        null
    }

    /** Signed 16-bit mono PCM: each note a sine with a short fade in and out. */
    private fun chime(notes: List<Double>): ByteArray {
        val perNote = (SAMPLE_RATE * NOTE_SECONDS).toInt()
        val fade = perNote / 8
        val pcm = ByteArray(notes.size * perNote * 2)
        notes.forEachIndexed { n, frequency ->
            for (i in 0 until perNote) {
                val envelope = minOf(1.0, i.toDouble() / fade, (perNote - i).toDouble() / fade)
                val sample = (sin(2 * PI * frequency * i / SAMPLE_RATE) * envelope * VOLUME * Short.MAX_VALUE).toInt()
                val index = (n * perNote + i) * 2
                pcm[index] = sample.toByte()
                pcm[index + 1] = (sample shr 8).toByte()
            }
        }
        return pcm
    }

    private companion object {
        const val SAMPLE_RATE = 44_100f
        const val NOTE_SECONDS = 0.07
        const val VOLUME = 0.25
        val START_NOTES = listOf(660.0, 880.0)
        val FORMAT = AudioFormat(SAMPLE_RATE, 16, 1, true, false)
    }
}
