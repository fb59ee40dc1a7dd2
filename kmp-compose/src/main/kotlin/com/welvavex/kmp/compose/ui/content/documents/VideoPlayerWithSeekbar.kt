/*
 * Plays a local video file inside a Compose Desktop layout by hosting a JavaFX MediaView in a
 * JFXPanel, which SwingPanel embeds, with a centred play/pause button and a progress bar below. A
 * DisposableEffect keyed on the path builds the Media, MediaPlayer and Scene, and disposes the
 * player when the path changes or the composable leaves. A LaunchedEffect keyed on isPlaying plays
 * or pauses. Player callbacks write Compose state (ready, progress, isPlaying), and that state
 * drives the panel size, the icon and the bar. If creating the media or the player throws
 * MediaException, a video file icon is drawn instead.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
fun VideoPlayerWithSeekbar(modifier: Modifier, videoPath: String) {
    var isPlaying by remember { mutableStateOf(false) }
    // Progress is kept in thousandths (0 to 1000) and divided back by 1000 for the indicator.
    var progress by remember { mutableStateOf(0f) }
    var media by remember { mutableStateOf<Media?>(null) }
    var mediaPlayer by remember { mutableStateOf<MediaPlayer?>(null) }
    var mediaView by remember { mutableStateOf<MediaView?>(null) }
    // The media's size is known only once the player is ready; the panel is sized again then.
    var ready by remember(videoPath) { mutableStateOf(false) }

    // One panel lives as long as the composable; a new path gives it a new scene rather than a new
    // panel.
    val jfxPanel = remember { JFXPanel() }

    // Playing and progress are reset first, so a new path starts paused at zero.
    DisposableEffect(videoPath) {
        isPlaying = false
        progress = 0f
        try {
            media = Media(File(videoPath).toURI().toString())
        } catch (e: MediaException) {
            media = null
            info("Error creating media: ${e.message} $videoPath")
        }
        media?.let {
            mediaPlayer = try {
                MediaPlayer(it).apply {
                    onError = Runnable {
                        info("MediaPlayer error ${error?.message}")
                    }
                    // Setting ready grows the SwingPanel from 0 to 800x600 dp.
                    onReady = Runnable { ready = true }
                }
            } catch (e: MediaException) {
                // A player that cannot be created shows the fallback icon, as a media that cannot.
                info("Error creating media player: ${e.message} $videoPath")
                media = null
                mediaPlayer = null
                // Returning here skips building the view and scene, so the panel keeps any scene
                // it already had.
                return@let
            }
            mediaView = MediaView(mediaPlayer).apply {
                isPreserveRatio = true
                // These fit bounds match the 800x600 scene and panel. With the ratio preserved, a
                // video of another shape is fitted inside them, and the black background fills the
                // rest.
                fitWidth = 800.0
                fitHeight = 600.0
            }
            val root = StackPane().apply {
                children.addAll(mediaView)
                style = "-fx-background-color:black;"
            }
            val scene = Scene(root, 800.0, 600.0)
            jfxPanel.scene = scene

            // A click anywhere on the video toggles isPlaying, as the overlay button does; the
            // LaunchedEffect then plays or pauses.
            scene.setOnMouseClicked {
                isPlaying = !isPlaying
            }


            // Progress is current time over total duration times 1000. For example, 30 s into a
            // 120 s video gives 30 / 120 * 1000 = 250, and the bar shows 0.25.
            mediaPlayer?.currentTimeProperty()?.addListener { _, _, newValue ->
                mediaPlayer?.totalDuration?.let { duration ->
                    progress = (newValue.toSeconds() / duration.toSeconds() * 1000).toFloat()
                }
            }

            // At the end the player rewinds to zero, so the next play starts from the beginning.
            // Clearing isPlaying reruns the LaunchedEffect, which pauses.
            mediaPlayer?.onEndOfMedia = Runnable {
                progress = 0f
                isPlaying = false
                mediaPlayer?.seek(Duration.seconds(0.0))
            }
        }

        onDispose {
            mediaPlayer?.dispose()
        }
    }

    // This reruns on each toggle. play() is called only when the status is not already PLAYING.
    LaunchedEffect(isPlaying) {
        if (isPlaying) {
            if (mediaPlayer?.status != MediaPlayer.Status.PLAYING) {
                mediaPlayer?.apply {
                    play()
                }
            }

        } else {
            mediaPlayer?.pause()
        }
    }

    // Media is null after either MediaException branch, so both failures lead to the fallback
    // image.
    if (media != null) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = modifier,
                contentAlignment = Alignment.Center
            ) {

                // The panel has zero size until onReady fires. The IconButton, aligned to the same
                // centre, overlays the video.
                SwingPanel(
                    background = Color.Black,
                    factory = { jfxPanel },
                    modifier = Modifier.align(Alignment.Center)
                        .height(if (ready) 600.dp else 0.dp)
                        .width(if (ready) 800.dp else 0.dp)
                )
                IconButton(
                    onClick = { isPlaying = !isPlaying },
                    modifier = Modifier.align(Alignment.Center).size(40.dp),
                ) {
                    Icon(
                        painter = if (isPlaying)
                            painterResource(SharedRes.images.video_pause)
                        else
                            painterResource(SharedRes.images.video_play),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = ModusTheme.colors.onPrimary
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            LinearProgressIndicator(
                progress = { progress / 1000f },
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 3.dp),
            )
        }
    } else {
        Image(
            painter = painterResource(SharedRes.images.file_video_icon),
            contentDescription = "Video not supported",
            modifier = modifier.fillMaxSize()
        )
    }
}

/**
 * Builds a row of 20 snapshots at equal steps of totalDuration / 20. A 100 s video gives frames at
 * 0, 5, and so on up to 95 s, each fitted to 60 wide with its ratio kept.
 */
private fun createThumbnailImage(mediaPlayer: MediaPlayer, mediaView: MediaView): HBox {
    val duration = mediaPlayer.totalDuration
    val thumbnailCount = 20
    val interval = duration.toSeconds() / thumbnailCount

    val imagesContainer = HBox()

    (0 until thumbnailCount).forEach { i ->
        mediaPlayer.seek(Duration.seconds(interval * i))
        val snapshot = mediaView.snapshot(null, null)
        val imageView = ImageView(snapshot)
        info("Image at ${Duration.seconds(interval * i)} is created: $imageView")
        imageView.isPreserveRatio = true
        imageView.fitWidth = 60.0
        imagesContainer.children.add(imageView)
    }

    // The seeks above leave the player near the last snapshot time, so it is moved back to the
    // start.
    mediaPlayer.seek(Duration.seconds(0.0)) // Reset player position
    return imagesContainer
}
