package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import com.welvavex.kmp.compose.ui.content.login.LoginUIState

private const val ANIMATION_DURATION_IN_MILLIS = 500

// Animated canvas filling the upper part of the login screen; the remaining space is left empty.
@Composable
private fun RectangeArcCanvas(
    scrollState: ScrollState,
    showInitialAnimation: MutableState<Boolean>,
    canvasColor: Color,
    uiStateValue: LoginUIState,
) {
    Column(modifier = Modifier.wrapContentSize()) {
        AnimatedVisibility(
            visible = showInitialAnimation.value,
            modifier = Modifier
                .fillMaxSize()
                .heightIn(min = uiStateValue.screenMaxHeight)
                .weight(0.56f)
                .graphicsLayer {
                    // Fade the canvas out as the content scrolls up.
                    val maxHeightPx = uiStateValue.screenMaxHeight.toPx()
                    // A zero height would divide by zero, so the canvas stays fully opaque then.
                    alpha = if (maxHeightPx > 0f) {
                        // With an 800 px height and 200 px scrolled, alpha is 0.75. Past 800 px it
                        // stays at 0.
                        1f - (scrollState.value / maxHeightPx).coerceIn(0f, 1f)
                    } else {
                        1f
                    }
                },
            enter = slideInVertically(animationSpec = tween(ANIMATION_DURATION_IN_MILLIS)),
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The arc band is the bottom quarter. The rectangle stops halfway into that band,
                // at the arc's horizontal centre line, so the lower half-oval continues it without
                // a gap. For a 400 px tall canvas: the band is 100 px, the rectangle is 350 px
                // tall, and the arc spans 300 to 400.
                val arcHeight = size.height / 4f
                drawRect(
                    color = canvasColor,
                    size = Size(size.width, size.height - arcHeight / 2f),
                )
                drawArc(
                    color = canvasColor,
                    startAngle = 0f,
                    sweepAngle = 180f,
                    useCenter = true,
                    topLeft = Offset(0f, size.height - arcHeight),
                    size = Size(size.width, arcHeight),
                )
            }
        }
        // Takes the 44% of the height not claimed by the canvas's 0.56 weight.
        Spacer(modifier = Modifier.weight(0.44f))
    }
}
