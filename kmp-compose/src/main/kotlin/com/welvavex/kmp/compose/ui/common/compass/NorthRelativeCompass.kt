/*
 * Draws a round compass dial: sixteen triangular tick marks turn against the given heading, and an
 * upright cardinal letter stays fixed at the center. Each recomposition, the composable adds only
 * the shortest signed turn to a remembered, unbounded target angle, and animates toward that
 * target. The draw lambda insets the canvas, rotates the tick layer about its center by the
 * animated value, then draws the letter outside that rotation. Each tick is placed on the inset
 * radius starting from the top and spun about its own center so its apex points outward.
 */
package com.welvavex.kmp.compose.ui.common.compass

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.height
import com.welvavex.kmp.compose.theme.ModusTheme

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

private val circleDegrees = 360f

@Composable
public fun NorthRelativeCompass(
    modifier: Modifier = Modifier.size(ButtonSize.DEFAULT.height),
    rotationDegrees: Float,
) {
    val textMeasurer = rememberTextMeasurer()
    val primaryColor = ModusTheme.colors.onError
    val outerColor = ModusTheme.colors.onSurface
    val innerColor = ModusTheme.colors.tertiary
    val textStyle = ModusTheme.typography.caption1.copy(color = outerColor)
    val backgroundColor = ModusTheme.colors.onSecondary

    // Negated so the dial turns counterclockwise as the heading grows, keeping the north tick
    // toward real north.
    val canvasRotationDegrees = -rotationDegrees
    // Starts at 0 and is never wrapped, so it can grow past 360 or below -360 after many turns in
    // one direction.
    var prevRotationDegrees by remember {
        mutableStateOf(0f)
    }

    // Example: prev 0 and rotationDegrees 350 give target -350; the raw difference -350 is
    // corrected to +10, so prev becomes 10.
    val rotationDifference = calculateAngleDifference(prevRotationDegrees, canvasRotationDegrees)

    // Accumulate the shortest rotation so the animation never turns the long way round
    prevRotationDegrees += rotationDifference

    val animatedRotationDegrees =
        animateFloatAsState(
            targetValue = prevRotationDegrees,
        )

    // Keyed on the State object, not its value, so the lambda survives animation frames; reading
    // value inside the draw block makes those frames redraw without rebuilding. rotationDegrees is
    // a key because the center letter depends on it.
    val onDraw: DrawScope.() -> Unit =
        remember(
            animatedRotationDegrees,
            primaryColor,
            outerColor,
            innerColor,
            textMeasurer,
            textStyle,
            rotationDegrees,
        ) {
            {
                // The inset shrinks the drawing area so ticks centered on the radius are not cut
                // off as much at the edge.
                val padding = 6.dp.toPx()
                inset(padding, padding) {
                    val canvasRadius = min(size.width, size.height) / 2
                    val tickMarkLength = canvasRadius * 0.17f // triangle base width
                    val primaryTickMarkLength = canvasRadius * 0.35f // triangle height
                    // The pivot is the center of the inset area, so the ring of ticks spins in
                    // place.
                    withTransform(transformBlock = {
                        rotate(
                            degrees = animatedRotationDegrees.value,
                            pivot = size.center,
                        )
                    }, drawBlock = {
                        drawCompassTickMarks(
                            primaryColor = primaryColor,
                            outerColor = outerColor,
                            innerColor = innerColor,
                            tickMarkSize = Size(width = tickMarkLength, height = primaryTickMarkLength),
                        )
                    })
                    // Drawn after and outside the rotation, so the letter stays upright while the
                    // ticks turn.
                    drawCompassDirection(
                        textMeasurer = textMeasurer,
                        textStyle = textStyle,
                        rotationDegrees = rotationDegrees,
                    )
                }
            }
        }

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .background(
                color = backgroundColor,
                shape = CircleShape,
            ),
        onDraw = onDraw,
    )
}

private fun DrawScope.drawCompassTickMarks(
    primaryColor: Color,
    outerColor: Color,
    innerColor: Color,
    tickMarkSize: Size,
) {
    val tickCount = 16
    val bigTickStep = 90
    // 360 / 16 gives 22.5 degrees between ticks.
    val degreesPerIteration = circleDegrees / tickCount
    val canvasRadius = min(size.width, size.height) / 2
    // The north tick mark is drawn larger than the others
    val primaryTickMarkSize = Size(
        width = tickMarkSize.width * 2.2f,
        height = tickMarkSize.height * 1.2f,
    )

    for (i in 0 until tickCount) {
        val degrees = degreesPerIteration * i
        // Only i = 0, 4, 8 and 12 give 0, 90, 180 and 270, which pass the modulo test; values such
        // as 67.5 truncate to 67 and fail it. Index 0 alone takes the primary color and enlarged
        // size, e.g. 17 x 35 becomes 37.4 x 42.
        val tickMarkStyle =
            if (degrees.toInt() % bigTickStep == 0) {
                if (degrees.toInt() == 0) {
                    TickMarkStyle(primaryColor, primaryTickMarkSize)
                } else {
                    TickMarkStyle(outerColor, tickMarkSize)
                }
            } else {
                TickMarkStyle(innerColor, tickMarkSize)
            }
        // The 90 degree shift puts tick 0 at the top: -90 degrees gives cos 0 and sin -1, and
        // screen y grows downward.
        val radians = toClockwiseDegrees(degrees).toDouble().toRadians().toFloat()

        val offset =
            Offset(
                x = canvasRadius * cos(radians) + size.center.x,
                y = canvasRadius * sin(radians) + size.center.y,
            )
        // Rotating by the tick's own angle about its center turns the upward-pointing triangle to
        // face outward, e.g. 90 points it right at the east tick.
        withTransform(
            transformBlock = {
                rotate(
                    degrees = degrees,
                    pivot = offset,
                )
            },
            drawBlock = {
                drawTriangle(this, tickMarkStyle.color, tickMarkStyle.size, offset)
            },
        )
    }
}

/**
 * Fills a triangle whose bounding box is centered on center, with its apex at the top middle and
 * its base along the bottom.
 */
public fun drawTriangle(
    drawScope: DrawScope,
    fillColor: Color,
    size: Size,
    center: Offset,
) {
    val x = center.x - (size.width / 2)
    val y = center.y - (size.height / 2)
    // Translating to the box's top-left lets the path use local coordinates from 0 to the size.
    drawScope.translate(left = x, top = y, block = {
        val path =
            Path().apply {
                moveTo(x = size.width / 2, y = 0f)
                lineTo(x = size.width, y = size.height)
                lineTo(x = 0f, y = size.height)
                close()
                fillType = PathFillType.EvenOdd
            }

        drawIntoCanvas { canvas ->
            canvas.drawOutline(
                outline = Outline.Generic(path = path),
                paint = Paint().apply {
                    color = fillColor
                    // Rounds each triangle corner with a 3 pixel radius.
                    pathEffect =
                        PathEffect.cornerPathEffect(
                            radius = 3f,
                        )
                },
            )
        }
    })
}

private fun DrawScope.drawCompassDirection(
    textMeasurer: TextMeasurer,
    textStyle: TextStyle,
    rotationDegrees: Float,
) {
    // Ranges assume 0 to 360; any negative value or any value of 360 or more lands in the first
    // branch and shows N.
    val direction =
        when {
            rotationDegrees >= 315f || rotationDegrees < 45f -> {
                "N"
            }

            rotationDegrees >= 45f && rotationDegrees < 135f -> {
                "E"
            }

            rotationDegrees >= 135f && rotationDegrees < 225f -> {
                "S"
            }

            else -> {
                "W"
            }
        }

    val measuredText = textMeasurer.measure(direction, style = textStyle)
    val textSize = measuredText.size

    // Subtracting half the measured size centers the letter in the inset area.
    val offset =
        Offset(
            x = size.center.x - textSize.width / 2,
            y = size.center.y - textSize.height / 2,
        )

    drawText(
        textMeasurer = textMeasurer,
        text = direction,
        topLeft = offset,
        style = textStyle,
        overflow = TextOverflow.Visible,
        softWrap = false,
    )
}

private fun Double.toRadians(): Double {
    val doublePi: Double = Math.PI
    // Example: 180 degrees gives pi.
    return this * doublePi / 180.0
}

private fun toClockwiseDegrees(deg: Float): Float {
    return (deg - 90f)
}

// Shortest signed rotation from currentAngle to targetAngle
private fun calculateAngleDifference(
    currentAngle: Float,
    targetAngle: Float,
): Float {
    // The raw difference is first reduced modulo 360, so correcting one wrap gives the shortest
    // turn. For example, 10 to 350 gives -20.
    val difference = (targetAngle - currentAngle) % circleDegrees
    // Kotlin's % keeps the sign of the dividend, so the difference lies strictly between -360 and
    // 360 and one correction suffices. Example: 350 to 10 gives -340, then +20; a difference of
    // exactly 180 is kept as +180.
    return when {
        difference > 180f -> difference - circleDegrees.toInt()
        difference < -180f -> difference + circleDegrees.toInt()
        else -> difference
    }
}
