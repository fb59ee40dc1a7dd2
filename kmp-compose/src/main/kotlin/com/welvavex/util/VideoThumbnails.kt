/*
 * Grabs one video frame as a Compose image by playing the file with JavaFX media on the FX
 * application thread. The caller posts that work with Platform.runLater, then blocks on a latch
 * until the paused handler has taken a snapshot, an error fired, or the timeout passed. The frame
 * comes back as an AWT image and is re-encoded as PNG for Skia. startJavaFx must succeed first,
 * and it starts the toolkit at most once.
 */
package com.welvavex.util

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.welvavex.kmp.util.errorLog
import javafx.application.Platform
import javafx.embed.swing.SwingFXUtils
import javafx.scene.Group
import javafx.scene.Scene
import javafx.scene.media.Media
import javafx.scene.media.MediaPlayer
import javafx.scene.media.MediaView
import javafx.util.Duration
import java.awt.GraphicsEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import javax.imageio.ImageIO

/**
 * Width in pixels for thumbnails; videos narrower than this keep their own width.
 */
private const val THUMBNAIL_WIDTH = 320.0
private const val TIMEOUT_SECONDS = 10L

/**
 * A frame of the video at [path] (one second in, or the first frame of a shorter video), decoded by JavaFX
 * media: at the video's own size when [fullResolution], else [THUMBNAIL_WIDTH] wide. Null when the file is
 * missing, JavaFX cannot decode it, or there is no display to decode on.
 */
fun getVideoThumbnailBitmap(path: String, fullResolution: Boolean = false): ImageBitmap? {
    val file = File(path)
    if (!file.isFile || GraphicsEnvironment.isHeadless()) return null
    if (!startJavaFx()) return null
    // Set on the FX thread and read by the caller after the latch, so it is an AtomicReference.
    val frame = AtomicReference<java.awt.image.BufferedImage?>()
    val done = CountDownLatch(1)
    val playerRef = AtomicReference<MediaPlayer?>()
    Platform.runLater {
        try {
            val player = MediaPlayer(Media(file.toURI().toString()))
            playerRef.set(player)
            val view = MediaView(player)
            Scene(Group(view))
            player.setOnError {
                player.dispose()
                done.countDown()
            }
            player.setOnReady {
                val media = player.media
                if (!fullResolution && media.width > THUMBNAIL_WIDTH) {
                    view.fitWidth = THUMBNAIL_WIDTH
                    view.isPreserveRatio = true
                }
                // For example, a 0.6 s clip seeks to zero and a 5 s clip seeks to one second.
                val at = if (media.duration.toSeconds() > 1.0) Duration.seconds(1.0) else Duration.ZERO
                player.seek(at)
                // Registered before play and pause, so the snapshot is taken once playback stops
                // at the sought position.
                player.setOnPaused {
                    frame.set(SwingFXUtils.fromFXImage(view.snapshot(null, null), null))
                    player.dispose()
                    done.countDown()
                }
                player.play()
                player.pause()
            }
        } catch (e: Exception) {
            errorLog("No thumbnail for $path: ${e.message}")
            done.countDown()
        }
    }
    // On timeout the player is disposed on the FX thread; the frame check below then returns null
    // unless a snapshot arrived meanwhile.
    if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) Platform.runLater { playerRef.get()?.dispose() }
    val image = frame.get() ?: return null
    // Round-trips through PNG bytes so that Skia can decode the AWT image.
    val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    return org.jetbrains.skia.Image.makeFromEncoded(png).toComposeImageBitmap()
}

/**
 * Read and written only inside the synchronized startJavaFx; once it is true it stays true.
 */
private var javaFxStarted = false

@Synchronized
private fun startJavaFx(): Boolean {
    if (javaFxStarted) return true
    javaFxStarted = try {
        Platform.startup { }
        Platform.setImplicitExit(false)
        true
    } catch (e: IllegalStateException) {
        true // already started by the map or web view
    } catch (e: Throwable) {
        errorLog("JavaFX could not start: ${e.message}")
        // Any other failure leaves the flag false, so a later call tries again.
        false
    }
    return javaFxStarted
}
