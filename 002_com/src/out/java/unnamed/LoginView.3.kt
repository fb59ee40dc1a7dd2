/*
 * Builds a decorative login backdrop in which a Compose column splits its height 56/44 between an
 * animated drawing area and empty space. The drawing area slides in over 500 ms once
 * showInitialAnimation becomes true. Its graphics layer reads the scroll position so the shape
 * fades as the user scrolls. The colour comes from the caller, and the minimum height comes from
 * LoginUIState.screenMaxHeight.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import com.welvavex.kmp.compose.ui.content.login.LoginUIState

// Weighted column whose upper part slides in and draws a rectangle topped by an oval arc.
@Composable
private fun RectangeArcCanvas(
    scrollState: ScrollState,
    showInitialAnimation: MutableState<Boolean>,
    canvasColor: Color,
    uiStateValue: LoginUIState
) =
    Column(
        modifier = Modifier.wrapContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Visibility is read from the shared MutableState, so whichever code sets it to true
        // starts the slide.
        AnimatedVisibility(
            visible = showInitialAnimation.value,
            modifier = Modifier
                .fillMaxSize()
                .heightIn(min = uiStateValue.screenMaxHeight)
                .weight(weight = 0.56f)
                .graphicsLayer { rectangeArcGraphicsLayer(scrollState, uiStateValue) },
            enter = slideInVertically(
                animationSpec = tween(durationMillis = 500)
            )
        ) {
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                val width = size.width
                val height = size.height
                // The oval is twice the canvas width and shifted left by half a width, which
                // centres it horizontally with its sides outside the canvas; for a 400 px canvas
                // it spans -200 to 600.
                val ovalWidth = width * 2
                val ovalHeightOffset = width / 2
                val halfHeight = (height / 2)
                // The rectangle fills the top half, and the lower half of the full-height oval
                // then bulges below it as a curved edge.
                drawRect(
                    color = canvasColor,
                    size = Size(width, halfHeight)
                )
                // Clipping to the canvas bounds keeps the overflowing sides of the oval inside
                // this area.
                clipRect(
                    left = 0f,
                    top = 0f,
                    right = size.width,
                    bottom = size.height,
                    clipOp = ClipOp.Intersect
                ) {
                    drawOval(
                        color = canvasColor,
                        topLeft = Offset(-ovalHeightOffset, 0f),
                        size = Size(ovalWidth, height)
                    )
                }
            }
        }
        // Takes the remaining 44% of the column's height.
        Spacer(modifier = Modifier.weight(weight = 0.44f))
    }

// Fades the arc out as the screen scrolls.
private fun GraphicsLayerScope.rectangeArcGraphicsLayer(
    scrollState: ScrollState,
    uiStateValue: LoginUIState
) {
    // Opacity falls twice as fast as the scroll: with a screenMaxHeight value of 800 and a scroll
    // of 200, alpha is 1 - 400/800 = 0.5, and it reaches 0 at a scroll of 400.
    alpha = 1 - ((scrollState.value * 2f) / uiStateValue.screenMaxHeight.value)
}
