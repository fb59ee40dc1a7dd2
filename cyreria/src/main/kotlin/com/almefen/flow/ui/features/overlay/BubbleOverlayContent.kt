/*
 * Draws the floating recording indicator as its own small desktop window. The window's place is
 * worked out once from the screen's usable bounds, and the bubble's colour and size come from the
 * state passed in. Every click or close request goes back through onEvent instead of being handled
 * here.
 */
package com.almefen.flow.ui.features.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayEvent
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayState
import java.awt.GraphicsEnvironment

/**
 * The floating bubble: a small always-on-top window without frame near the bottom of the screen.
 * Red while recording (it grows with the input level), amber while processing, grey when idle; a
 * click is handed on as [BubbleOverlayEvent.HandleTap].
 */
@Composable
fun BubbleOverlayContent(state: BubbleOverlayState, onEvent: (BubbleOverlayEvent) -> Unit) {
    // Remembered, so the screen is read once and later screen changes do not move the window. The
    // left edge sits 32 left of centre, half the 64 dp width, and the top sits 112 above the
    // bottom, which leaves 48 under the window.
    val position = remember {
        val screen = GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
        WindowPosition((screen.x + screen.width / 2 - 32).dp, (screen.y + screen.height - 112).dp)
    }
    val windowState = rememberWindowState(size = DpSize(64.dp, 64.dp), position = position)
    // Not focusable, so the window does not take keyboard focus when it is shown or clicked.
    Window(
        onCloseRequest = { onEvent(BubbleOverlayEvent.Dismiss) },
        state = windowState,
        title = "Oravo bubble",
        undecorated = true,
        transparent = true,
        resizable = false,
        focusable = false,
        alwaysOnTop = true,
    ) {
        val color = when {
            state.isRecording -> Color(0xFFD93A3A)
            state.isProcessing -> Color(0xFFE09A2E)
            else -> Color(0xFF6B6B78)
        }
        // Amplitude counts only while recording and is clamped to 0..1, so the bubble ranges from
        // 40 dp to 60 dp and always fits the 64 dp window. For example, 0.5 gives 50 dp, and 1.7
        // is clamped to 60 dp.
        val level = if (state.isRecording) state.amplitude.coerceIn(0f, 1f) else 0f
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Box(
                modifier = Modifier
                    .size(40.dp + 20.dp * level)
                    .clip(CircleShape)
                    .background(color)
                    .clickable { onEvent(BubbleOverlayEvent.HandleTap) },
            )
        }
    }
}
