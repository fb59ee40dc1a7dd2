/*
 * Draws a colored backdrop for the login content: a rectangle that ends in a rounded bottom. It
 * slides in once the caller sets showInitialAnimation to true, then moves up and fades as
 * scrollState grows.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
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

// Lays out a column with an animated canvas panel (56% of the height) above a spacer (44%).
// The panel slides in vertically once showInitialAnimation becomes true and follows the scroll position.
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
                    // Fades linearly with scrolling. For example, with maxHeight at 800px and
                    // 200px scrolled, alpha is 0.75; from 800px of scrolling onward, alpha stays
                    // at 0.
                    val maxHeight = uiStateValue.screenMaxHeight.toPx()
                    // Shifts the panel up by exactly the scrolled pixels, so it moves with the
                    // scrolled content.
                    translationY = -scrollState.value.toFloat()
                    alpha = if (maxHeight > 0f) {
                        1f - (scrollState.value / maxHeight).coerceIn(0f, 1f)
                    } else {
                        // Avoids dividing by zero when screenMaxHeight is zero.
                        1f
                    }
                },
            enter = slideInVertically(animationSpec = tween(durationMillis = 500)),
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Example: width 400 and height 600 give arcHeight 200. The rectangle covers 0 to
                // 500, and the arc's oval spans 400 to 600, so its center line meets the
                // rectangle's bottom edge.
                val arcHeight = size.width / 2
                drawRect(
                    color = canvasColor,
                    size = Size(size.width, (size.height - arcHeight / 2).coerceAtLeast(0f)),
                )
                // Sweeping 180° clockwise from 0° fills the oval's lower half as a pie, which
                // forms the rounded bottom.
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
        Spacer(modifier = Modifier.weight(0.44f))
    }
}
