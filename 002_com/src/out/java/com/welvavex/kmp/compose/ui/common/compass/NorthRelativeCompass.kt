/*
 * Draws a round compass dial with sixteen triangular tick marks that turn opposite to the given
 * heading. It also draws a centered letter naming the heading's quadrant. NorthRelativeCompass
 * negates the heading and unwraps it against a remembered angle, so the animation always turns the
 * short way round. Inside the canvas it rotates only the tick layer by the animated angle, then
 * draws the letter upright from the raw heading. drawCompassTickMarks places each triangle on the
 * circle's edge and leaves the shape itself to drawTriangle.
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
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

private fun toRadians(deg: Double): Double = deg * PI / 180

/**
 * Canvas angle 0 points right and angles grow clockwise, so subtracting 90 moves 0 to the top. For
 * example, 90 becomes 0, which places that tick on the right side.
 */
private fun toClockwiseDegrees(deg: Float): Float = deg - 90

private const val circleDegrees = 360f

/**
 * North relative compass that rotates based on the provided angle in degrees and smoothly changes
 * based on rotation angle.
 *
 * @param rotationDegrees - degrees to rotate the compass
 * @param modifier
 */
@Composable
public fun NorthRelativeCompass(modifier: Modifier = Modifier.size(ButtonSize.DEFAULT.height), rotationDegrees: Float) {
    val textMeasurer = rememberTextMeasurer()

    val mainTickMarkColor = ModusTheme.colors.onError
    val bigTickMarksColor = ModusTheme.colors.onSurface
    val tickMarksColor = ModusTheme.colors.tertiary
    val cardinalDirectionTextStyle = ModusTheme.typography.caption1.copy(color = bigTickMarksColor)

    // Negated so the dial turns against the heading: a heading of 90 turns the top tick a quarter
    // turn counterclockwise, to the left.
    val canvasRotationDegrees = -rotationDegrees

    // Kept across recompositions and never wrapped, so it can grow past 360. For example, prev 350
    // and target 10 gives a difference of 20, so the new value is 370 rather than a swing of -340.
    val prevRotationDegrees = remember { mutableStateOf(0f) }
    val newRotationDegrees =
        prevRotationDegrees.value + calculateAngleDifference(prevRotationDegrees.value, canvasRotationDegrees)
    prevRotationDegrees.value = newRotationDegrees

    // Animates from the value used last time to the new accumulated angle with the default
    // animation spec.
    val animatedRotationDegrees by animateFloatAsState(newRotationDegrees)

    Canvas(modifier.fillMaxSize().background(color = ModusTheme.colors.onSecondary, shape = CircleShape)) {
        // innerTickMarkSpace variable is used to create inset so that tick marks are fully visible
        val innerTickMarkSpace = 6.dp.toPx()
        inset(innerTickMarkSpace, innerTickMarkSpace, innerTickMarkSpace, innerTickMarkSpace) {
            val radius = min(size.width, size.height) / 2
            // Tick size scales with the radius: a radius of 40 px gives a 6.8 by 14 px triangle.
            val tickMarkSize = Size(width = radius * 0.17f, height = radius * 0.35f)
            rotate(animatedRotationDegrees, pivot = center) {
                drawCompassTickMarks(mainTickMarkColor, bigTickMarksColor, tickMarksColor, tickMarkSize)
            }
            // Drawn outside the rotate block so the letter stays upright. It uses the raw heading,
            // so the letter changes at once while the ticks are still animating.
            drawCompassDirection(textMeasurer, cardinalDirectionTextStyle, rotationDegrees)
        }
    }
}

private fun DrawScope.drawCompassTickMarks(
    mainTickMarkColor: Color,
    bigTickMarksColor: Color,
    tickMarksColor: Color,
    tickMarkSize: Size,
) {
    val numberOfTickMarks = 16
    val calculateBigTicksOnDegrees = numberOfTickMarks / 4

    // 360 / 4 = 90, so big ticks fall every 90 degrees. The small step is 360 / 16 = 22.5.
    val bigTickDegreeStep = circleDegrees.toInt() / calculateBigTicksOnDegrees
    val smallTickDegreeStep = circleDegrees / numberOfTickMarks

    val radius = min(size.width, size.height) / 2

    val mainTickMarkSize = Size(tickMarkSize.width * 2.2f, tickMarkSize.height * 1.2f)

    // Draw tick marks in a loop
    for (tickIndex in 0..<numberOfTickMarks) {
        val angleDegrees = smallTickDegreeStep * tickIndex
        val triangleStyle =
            if (angleDegrees.toInt() % bigTickDegreeStep == 0) {
                // Only the tick at 0, the top before rotation, gets the main color and the 2.2x
                // wider, 1.2x taller size.
                if (angleDegrees.toInt() == 0) {
                    TickMarkStyle(mainTickMarkColor, mainTickMarkSize)
                } else {
                    TickMarkStyle(bigTickMarksColor, tickMarkSize)
                }
            } else {
                TickMarkStyle(tickMarksColor, tickMarkSize)
            }

        val clockwiseAngleDegrees = toClockwiseDegrees(angleDegrees)
        val angleRad = toRadians(clockwiseAngleDegrees.toDouble()).toFloat()

        // Calculate triangle position adjusted to center of canvas
        val centerX = radius * cos(angleRad) + size.center.x
        val centerY = radius * sin(angleRad) + size.center.y
        val triangleCenter = Offset(centerX, centerY)

        // Rotate the entire triangle at once around its center
        rotate(angleDegrees, pivot = triangleCenter) {
            drawTriangle(this, triangleStyle.color, triangleStyle.size, triangleCenter)
        }
    }
}

/**
 * Draws an isosceles triangle with its apex at the top-center of the box and its base along the
 * bottom. The box is centered on center.
 */
public fun drawTriangle(drawScope: DrawScope, fillColor: Color, size: Size, center: Offset) {
    // Calculate top-left corner to position triangle so its center aligns with center
    val topLeftX = center.x - (size.width / 2)
    val topLeftY = center.y - (size.height / 2)
    val width = size.width
    val height = size.height

    drawScope.translate(left = topLeftX, top = topLeftY) {
        val triangle = Path().apply {
            moveTo(width / 2f, 0f)
            lineTo(width, height)
            lineTo(0f, height)
            close()
            fillType = PathFillType.EvenOdd
        }

        // The Paint is drawn straight onto the canvas, and the translate and any enclosing rotate
        // still apply because they transform this canvas. The corner effect rounds each corner
        // with a 3 px radius.
        drawContext.canvas.drawOutline(
            outline = Outline.Generic(triangle),
            paint = Paint().apply {
                color = fillColor
                pathEffect = PathEffect.cornerPathEffect(3f)
            },
        )
    }
}

private fun DrawScope.drawCompassDirection(
    textMeasurer: TextMeasurer,
    textStyle: TextStyle,
    rotationDegrees: Float,
) {
    // Determine direction text based on visible ticks
    val direction =
        when {
            // Any value of 315 or more, including those above 360, maps to N, as does any negative
            // value. For example, 200 gives S and 100 gives E.
            rotationDegrees >= 315 || rotationDegrees < 45 -> "N" // NE, N, NW
            rotationDegrees >= 45 && rotationDegrees < 135 -> "E" // E corner
            rotationDegrees >= 135 && rotationDegrees < 225 -> "S" // SE, S, SW
            else -> "W" // W
        }

    val textLayoutResult =
        textMeasurer.measure(
            text = direction,
            style = textStyle,
        )

    // Center the text
    val textSize = textLayoutResult.size
    // textSize is in whole pixels, so width / 2 is integer division. The result is then subtracted
    // from the float center.
    val textX = (center.x - (textSize.width / 2))
    val textY = (center.y - (textSize.height / 2))

    drawText(
        textMeasurer = textMeasurer,
        text = direction,
        topLeft = Offset(textX, textY),
        style = textStyle,
        overflow = TextOverflow.Visible,
    )
}

// Function to calculate the shortest angle difference
private fun calculateAngleDifference(
    currentAngle: Float,
    targetAngle: Float,
): Float {
    // The difference is first reduced modulo 360, then one 360 correction puts the result in
    // [-180, 180]. For example, 170 to -170 gives -340, which becomes 20.
    var difference = (targetAngle - currentAngle) % circleDegrees
    // Kotlin's % keeps the sign of the dividend, so the difference here lies strictly between -360
    // and 360.
    if (difference > 180) {
        difference -= 360
    } else if (difference < -180) {
        difference += 360
    }
    return difference
}
