/*
 * Shows a local video file inside a Compose desktop layout by hosting a JavaFX MediaPlayer in a
 * JFXPanel, which a SwingPanel wraps, with a centered play/pause button and a progress bar below
 * it. A DisposableEffect keyed on the path builds the Media, MediaPlayer, MediaView and Scene, and
 * wires listeners that write into remembered Compose state. A LaunchedEffect keyed on the playing
 * flag then turns that state into play and pause calls. If the media or player cannot be created,
 * a static video icon is shown instead, and a helper can build a strip of frame snapshots.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

import java.io.File

import javafx.embed.swing.JFXPanel
import javafx.event.EventHandler
import javafx.scene.Scene
import javafx.scene.image.ImageView
import javafx.scene.layout.HBox
import javafx.scene.layout.StackPane
import javafx.scene.media.Media
import javafx.scene.media.MediaException
import javafx.scene.media.MediaPlayer
import javafx.scene.media.MediaView
import javafx.util.Duration

@Composable
fun VideoPlayerWithSeekbar(
    modifier: Modifier,
    videoPath: String
) {
    // Both the scene click and the icon button only toggle this flag; the LaunchedEffect below
    // turns each change into a play or pause call.
    val isPlaying = remember { mutableStateOf(false) }
    // Playback progress in thousandths of the total duration
    val progress = remember { mutableStateOf(0f) }
    // Whether this is non-null decides which branch renders: the video UI or the fallback icon.
    val player = remember { mutableStateOf<Media?>(null) }
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val mediaView = remember { mutableStateOf<MediaView?>(null) }
    // Pixel width and height, set when the player is ready; until then it is 0 to 0, so the
    // SwingPanel is sized to zero dp.
    val videoSize = remember { mutableStateOf(0 to 0) }
    // Remembered so the same panel survives recomposition; the effect only replaces its scene when
    // the path changes.
    val panel = remember { JFXPanel() }

    // Keyed on videoPath, so a new path resets the flags, disposes the previous player and builds
    // a fresh pipeline.
    DisposableEffect(videoPath) {
        isPlaying.value = false
        progress.value = 0f
        val file = File(videoPath)

        // On a MediaException the message is logged and player stays null, so the fallback icon is
        // rendered.
        try {
            player.value = Media(file.toURI().toString())
        } catch (e: MediaException) {
            player.value = null
            info("Error creating media: ${e.message} $videoPath")
        }

        player.value?.let { media ->

            mediaPlayer.value = try {
                MediaPlayer(media).apply {
                    setOnError {
                        info("MediaPlayer error ${error?.message}")
                    }
                    setOnReady {
                        videoSize.value = media.width to media.height
                    }
                }
            } catch (e: MediaException) {
                info("Error creating media player: ${e.message} $videoPath")
                mediaPlayer.value = null
                player.value = null
                // Leaves the let block so no view or scene is built for a player that failed; both
                // states are cleared so the fallback renders.
                return@let
            }

            mediaView.value = MediaView(mediaPlayer.value)
            mediaView.value?.apply {
                isPreserveRatio = true
                // The view scales into an 800 by 600 box while keeping its aspect ratio, matching
                // the Scene size below.
                fitWidth = 800.0
                fitHeight = 600.0
            }

            val root = StackPane().apply {
                children.addAll(mediaView.value)
                style = "-fx-background-color:black;"
            }
            val scene = Scene(root, 800.0, 600.0)
            panel.scene = scene

            // Clicks on the video surface reach the JavaFX scene rather than Compose, so this
            // handler toggles the same flag as the button.
            scene.onMouseClicked = EventHandler {
                isPlaying.value = !isPlaying.value
            }

            // Stores progress in thousandths: at 30 s of a 120 s clip, 30 / 120 * 1000 = 250. No
            // update is made while totalDuration is null.
            mediaPlayer.value?.currentTimeProperty()?.addListener { _, _, newValue ->
                mediaPlayer.value?.let { player ->
                    player.totalDuration?.let { totalDuration ->
                        progress.value = (newValue.toSeconds() / totalDuration.toSeconds() * 1000).toFloat()
                    }
                }
            }

            // Seeks back to zero and clears the flag, so the next toggle plays from the start.
            mediaPlayer.value?.setOnEndOfMedia {
                progress.value = 0f
                isPlaying.value = false
                mediaPlayer.value?.seek(Duration.seconds(0.0))
            }
        }

        // Runs when the path changes or the composable leaves composition; the mediaPlayer state
        // itself is not cleared here.
        onDispose {
            mediaPlayer.value?.dispose()
        }
    }

    // Runs again on every flip of the flag; play is skipped when the status is already PLAYING.
    LaunchedEffect(isPlaying.value) {
        if (isPlaying.value) {
            mediaPlayer.value?.let {
                if (it.status != MediaPlayer.Status.PLAYING) {
                    it.play()
                }
            }
        } else {
            mediaPlayer.value?.pause()
        }
    }

    player.value?.let {
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Box(
                modifier = modifier,
                contentAlignment = Alignment.Center
            ) {

                SwingPanel(
                    background = Color.Black,
                    factory = {
                        panel
                    },
                    modifier = Modifier.align(Alignment.Center)
                        .height(videoSize.value.second.dp)
                        .width(videoSize.value.first.dp)
                )

                // Sits in the same Box as the video and is centered over it.
                IconButton(
                    onClick = {
                        isPlaying.value = !isPlaying.value
                    },
                    modifier = Modifier.align(Alignment.Center).size(40.dp)
                ) {
                    Icon(
                        painter = if (isPlaying.value) {
                            painterResource(SharedRes.images.video_pause)
                        } else {
                            painterResource(SharedRes.images.video_play)
                        },
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = ModusTheme.colors.onPrimary
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Dividing by 1000 maps the stored thousandths to the 0 to 1 range, so 250 shows as
            // 0.25.
            LinearProgressIndicator(
                progress = { progress.value / 1000 },
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 3.dp)
            )
        }
    } ?: run {
        Image(
            painter = painterResource(SharedRes.images.file_video_icon),
            contentDescription = "Video not supported",
            modifier = modifier.fillMaxSize()
        )
    }
}

/**
 * Takes 20 evenly spaced frames: a 100 s clip gives a 5 s interval and seeks to 0, 5, ..., 95 s.
 * At each point it snapshots the view and scales the image to 60 wide inside an HBox.
 */
private fun createThumbnailImage(mediaPlayer: MediaPlayer, mediaView: MediaView): HBox {
    val totalDuration = mediaPlayer.totalDuration
    val interval = totalDuration.toSeconds() / 20
    val framesContainer = HBox()

    for (i in 0 until 20) {
        mediaPlayer.seek(Duration.seconds(interval * i))
        val frameImage = mediaView.snapshot(null, null)

        val imageView = ImageView(frameImage)
        info("Image at ${Duration.seconds(interval * i)} is created: $imageView")
        imageView.apply {
            isPreserveRatio = true
            fitWidth = 60.0
        }

        framesContainer.children.add(imageView)
    }
    // Returns the player to the start after sampling.
    mediaPlayer.seek(Duration.seconds(0.0))
    return framesContainer
}
