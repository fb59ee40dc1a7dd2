/*
 * Draws a compass dial on a Compose Canvas: a ring of tick marks, degree labels, N/E/S/W letters,
 * a fixed wedge and arrow pointing up, a destination dot and a centre dot. CompassView turns its
 * two input angles into animated targets that always take the shorter way round, then draws layers
 * inside nested insets. Each private DrawScope helper works out its own radius from the current
 * inset size, so the inset it is called in decides which ring it lands on. Every position is
 * placed with cos/sin after toClockwiseDegrees and toRadians, so 0 means straight up. Later draws
 * cover earlier ones, so the call order sets the layering.
 */
package com.welvavex.kmp.compose.ui.common.compass

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.theme.ModusTheme
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * cos and sin from kotlin.math take radians, so every degree angle passes through here before
 * placing a point.
 */
private fun Double.toRadians(): Double = this * PI / 180

// Shifts the angle so that 0 degrees points up instead of to the right.
private fun Float.toClockwiseDegrees(): Float = this - 90f

/**
 * One full turn, used both for wrapping angle differences and for spacing the tick marks.
 */
private const val circleDegrees = 360f

// Signed difference in the range [-180, 180], so animations take the shorter way round.
private fun calculateAngleDifference(currentAngle: Float, targetAngle: Float): Float {
    // The raw difference is first reduced to less than one full turn, so adding or removing one
    // turn keeps the result in [-180, 180]. A difference of exactly 180 or -180 is returned
    // unchanged.
    val difference = (targetAngle - currentAngle) % circleDegrees
    return when {
        // Example: current 0, target 270 gives 270, which is above 180, so the result is -90, a
        // quarter turn the other way.
        difference > circleDegrees / 2 -> difference - circleDegrees.toInt()
        // Kotlin's % keeps the sign of the dividend, so current 350, target 10 gives -340, which
        // this branch turns into 20.
        difference < -circleDegrees / 2 -> difference + circleDegrees.toInt()
        else -> difference
    }
}

@Composable
fun CompassView(
    modifier: Modifier = Modifier, rotationDegrees: Float, destinationPointDegrees: Float,
) {
    val textMeasurer = rememberTextMeasurer()

    val tickMarksColor = ModusTheme.colors.onSurface
    val destinationDotColor = ModusTheme.colors.primary
    val currentLocationDotColor = ModusTheme.colors.tertiary
    val cardinalDirectionTextStyle = ModusTheme.typography.caption1
    val intercardinalDirectionTextStyle = ModusTheme.typography.mini.copy(
        fontSize = 8.sp, fontWeight = FontWeight.W400
    )

    // The dial turns opposite to rotationDegrees: with rotationDegrees 90, the label for 90 sits
    // at 90 + (-90) = 0, the top.
    val canvasRotationDegrees = -rotationDegrees
    // The target is a running, unwrapped angle rather than the raw input. Example: heading 359
    // gives canvas -359, reduced against the stored 0 to a target of 1. Heading 1 then gives
    // canvas -1, difference -2, target -1, so the dial moves 2 degrees instead of 358. Over many
    // turns the target can grow past ±360, which draws the same.
    val animatedRotationDegrees = animateFloatAsState(
        targetValue = canvasRotationDegrees.let { newCanvasRotationDegrees ->
            var prevRotationDegrees by remember { mutableStateOf(0f) }
            val rotationDifference =
                calculateAngleDifference(prevRotationDegrees, newCanvasRotationDegrees)
            val newRotationDegrees = prevRotationDegrees + rotationDifference
            prevRotationDegrees = newRotationDegrees
            newRotationDegrees
        }
    )
    // Same unwrapping for the destination. This angle is not negated, and the dot is drawn outside
    // the rotated block, so it is measured from the top of the view, not from the dial.
    val animatedDestinationPointDegrees = animateFloatAsState(
        targetValue = destinationPointDegrees.let { newDestinationPointDegrees ->
            var prevDestinationDegrees by remember { mutableStateOf(0f) }
            val rotationDifference =
                calculateAngleDifference(prevDestinationDegrees, newDestinationPointDegrees)
            val newDestinationDegrees = prevDestinationDegrees + rotationDifference
            prevDestinationDegrees = newDestinationDegrees
            newDestinationDegrees
        }
    )

    Canvas(
        modifier = modifier.fillMaxSize()
    ) {
        // These paddings give three rings: degree labels in the area inset 8dp, ticks, arrow,
        // wedge and dots at 24dp, and cardinal letters at 40dp.
        val outerPadding = 8.dp.toPx()
        val innerPadding = 16.dp.toPx()

        inset(horizontal = outerPadding, vertical = outerPadding) {

            inset(horizontal = innerPadding, vertical = innerPadding) {
                val sideLength = min(size.width, size.height)
                val radius = sideLength / 2

                // After rotation, width becomes the radial length and height the thickness along
                // the rim; both scale with the radius.
                val tickMarkSize = Size(
                    width = radius * 0.1f,
                    height = radius * 0.01f
                )

                // The clip circle at 0.95r matches the inner edge of the small ticks, which span
                // 0.95r to 1.05r. Big ticks span 0.92r to 1.08r and lose their inner part, so all
                // inner edges line up and big ticks only reach further out. The arrow is clipped
                // the same way.
                clipContentWithCircle(
                    radius = radius - tickMarkSize.width / 2
                ) {
                    // Drawn before the rotate block, so the arrow stays at the top while the dial
                    // turns.
                    drawDirectionArrow(
                        color = destinationDotColor
                    )
                    // Only the ticks are turned by rotating the canvas. The labels instead add the
                    // angle to their positions, so their text stays upright.
                    rotate(
                        degrees = animatedRotationDegrees.value,
                        pivot = center
                    ) {
                        drawCompassTickMarks(
                            color = tickMarksColor, tickMarkSize = Size(
                                width = tickMarkSize.width,
                                height = tickMarkSize.height
                            )
                        )
                    }
                }

                // A further 16dp inset puts the letters inside the tick ring.
                inset(
                    horizontal = innerPadding,
                    vertical = innerPadding
                ) {
                    drawCompassCardinalDirections(
                        textMeasurer = textMeasurer,
                        textStyle = cardinalDirectionTextStyle,
                        rotationDegrees = animatedRotationDegrees.value
                    )
                }

                // Drawn after the letters, so the half-transparent wedge lies over any letter at
                // the top.
                drawDirectionBeam(
                    color = destinationDotColor
                )

                drawDestinationDot(
                    angleDegrees = animatedDestinationPointDegrees.value, color = destinationDotColor
                )

                drawCurrentLocationDot(
                    color = currentLocationDotColor
                )
            }

            // Called in the outer 8dp area, whose larger radius puts the numbers outside the tick
            // ring.
            drawCompassIntercardinalDirections(
                textMeasurer = textMeasurer,
                textStyle = intercardinalDirectionTextStyle,
                rotationDegrees = animatedRotationDegrees.value
            )
        }
    }
}

// Draws content only outside the circle of the given radius around the center.
private fun DrawScope.clipContentWithCircle(
    radius: Float, content: DrawScope.() -> Unit
) {
    // A 360-degree arc on a square of side 2 × radius traces a full circle around the centre.
    val path = Path().apply {
        addArc(
            oval = Rect(
                left = center.x - radius, top = center.y - radius,
                right = center.x + radius, bottom = center.y + radius,
            ),
            startAngleDegrees = 0f,
            sweepAngleDegrees = 360f
        )
    }
    withTransform({
        // Difference keeps only what lies outside the circle path.
        clipPath(path, clipOp = ClipOp.Difference)
    }) {
        content()

    }
}

private fun DrawScope.drawCompassTickMarks(
    color: Color,
    tickMarkSize: Size
) {
    // At 2 degrees per tick, index runs 0..180 inclusive, so the last index lands on 360, the same
    // spot as index 0.
    val numberOfTickMarks = 180
    val bigTickDegreeStep = 30
    val smallTickDegreeStep = circleDegrees / numberOfTickMarks

    val sideLength = min(size.width, size.height)
    val radius = sideLength / 2f

    // Big ticks are 1.6 times longer and 3 times thicker than small ones.
    val multi = 1.6f

    val bigTickMarkSize = Size(
        width = tickMarkSize.width * multi,
        height = tickMarkSize.height * 3f
    )

    for (tickIndex in 0..numberOfTickMarks) {
        val angleDegrees = smallTickDegreeStep * tickIndex
        val clockwiseAngleDegrees = angleDegrees.toClockwiseDegrees()
        // Because 90 is a multiple of 30, the shifted angle is a multiple of 30 exactly when the
        // tick angle is. Example: 30 gives -60, remainder 0, a big tick; 2 gives -88, remainder
        // -28, a small tick. Only 0 is tested, so the negative remainders from Kotlin's % do no
        // harm.
        val size = when (clockwiseAngleDegrees.toInt() % bigTickDegreeStep) {
            0 -> bigTickMarkSize
            else -> tickMarkSize
        }
        val angleRad = clockwiseAngleDegrees.toDouble().toRadians().toFloat()
        val rectCenter = Offset(
            x = radius * cos(angleRad) + center.x, y = radius * sin(angleRad) + center.y
        )
        // Rotating by the clockwise angle around the tick's own centre turns its width along the
        // radius. At the top, -90, the width becomes vertical.
        rotate(
            degrees = clockwiseAngleDegrees,
            pivot = rectCenter
        ) {
            val topLeft = Offset(
                x = rectCenter.x - size.width / 2,
                y = rectCenter.y - size.height / 2
            )

            drawRect(
                color = color,
                topLeft = topLeft,
                size = size
            )
        }
    }
}

private fun DrawScope.drawCompassCardinalDirections(
    textMeasurer: TextMeasurer, textStyle: TextStyle, rotationDegrees: Float
) {
    // Letters sit at 0, 90, 180 and 270 plus the dial rotation, so they travel with the ticks.
    val degreeStep = 90
    val cardinalDirections = listOf("N", "E", "S", "W")

    val sideLength = min(size.width, size.height)
    val radius = sideLength / 2f

    cardinalDirections.forEachIndexed { index, direction ->
        val angleDegrees = degreeStep * index + rotationDegrees
        val clockwiseAngleDegrees = angleDegrees.toClockwiseDegrees()
        val angleRad = clockwiseAngleDegrees.toDouble().toRadians().toFloat()
        val textCenter = Offset(
            x = radius * cos(angleRad) + center.x, y = radius * sin(angleRad) + center.y
        )
        val textLayoutResult = textMeasurer.measure(direction, textStyle)
        val textSize = textLayoutResult.size
        // Measured size centres each label on its point; the integer size is halved before the
        // subtraction.
        val topLeft = Offset(
            x = textCenter.x - textSize.width / 2,
            y = textCenter.y - textSize.height / 2
        )
        // No wrapping and visible overflow keep each label on one unclipped line, however narrow
        // the space.
        drawText(
            textMeasurer = textMeasurer,
            topLeft = topLeft,
            text = direction,
            style = textStyle,
            overflow = TextOverflow.Visible,
            softWrap = false,
        )
    }
}

private fun DrawScope.drawCompassIntercardinalDirections(
    textMeasurer: TextMeasurer, textStyle: TextStyle, rotationDegrees: Float
) {
    // Twelve labels, 0 to 330, each showing its own angle in degrees.
    val degreeStep = 30

    val sideLength = min(size.width, size.height)
    val radius = sideLength / 2f

    // 360 is excluded, so the 0 position gets one label.
    for (intercardinalDegrees in 0 until 360 step degreeStep) {
        val angleDegrees = intercardinalDegrees + rotationDegrees
        val clockwiseAngleDegrees = angleDegrees.toClockwiseDegrees()
        val angleRad = clockwiseAngleDegrees.toDouble().toRadians().toFloat()
        val textCenter = Offset(
            x = radius * cos(angleRad) + center.x, y = radius * sin(angleRad) + center.y
        )

        val text = intercardinalDegrees.toString()
        val textLayoutResult = textMeasurer.measure(text, textStyle)
        val textSize = textLayoutResult.size
        val topLeft = Offset(
            x = textCenter.x - textSize.width / 2,
            y = textCenter.y - textSize.height / 2
        )
        drawText(
            textMeasurer = textMeasurer,
            topLeft = topLeft,
            text = text,
            style = textStyle,
            overflow = TextOverflow.Visible,
            softWrap = false
        )
    }
}

private fun DrawScope.drawDirectionArrow(
    color: Color
) {
    val sideLength = min(size.width, size.height)
    val radius = sideLength / 2f

    val widthMultiplier = 0.06f
    val heightMultiplier = 0.65f

    // The rectangle is centred on the top point of the circle, so about 0.325r lies beyond the rim
    // and the same inside. Inside the caller's clip, only the part past 0.95r shows.
    val rectSize = Size(
        width = radius * widthMultiplier,
        height = radius * heightMultiplier
    )

    // Fixed at 0, so the arrow is always at the top.
    val directionAngleDegrees = 0f

    val clockwiseDirectionAngleDegrees = directionAngleDegrees.toClockwiseDegrees()
    val angleRad = clockwiseDirectionAngleDegrees.toDouble().toRadians().toFloat()
    val rectCenter = Offset(
        x = radius * cos(angleRad) + center.x, y = radius * sin(angleRad) + center.y
    )
    val topLeft = Offset(
        x = rectCenter.x - rectSize.width / 2,
        y = rectCenter.y - rectSize.height / 2
    )

    drawRect(
        color = color,
        topLeft = topLeft,
        size = rectSize
    )
}

private fun DrawScope.drawDirectionBeam(color: Color) {
    val sideLength = min(size.width, size.height)
    val radius = sideLength / 2f

    val beamStartDegree = -45f
    val beamAngleDegrees = 90f

    // -45 shifted by -90 gives -135 in drawArc terms, where 0 is three o'clock and angles run
    // clockwise. A 90-degree sweep ends at -45, making a wedge centred on straight up.
    val beamClockwiseStartDegree = beamStartDegree.toClockwiseDegrees()

    val arcSize = Size(
        width = sideLength,
        height = sideLength
    )
    val topLeft = Offset(
        x = center.x - radius,
        y = center.y - radius,
    )
    // useCenter turns the arc into a pie slice, and alpha draws it at half opacity. Its bounding
    // square matches the full circle.
    drawArc(
        color = color,
        startAngle = beamClockwiseStartDegree,
        sweepAngle = beamAngleDegrees,
        useCenter = true,
        topLeft = topLeft,
        size = arcSize,
        alpha = 0.5f
    )
}

private fun DrawScope.drawDestinationDot(angleDegrees: Float, color: Color) {
    val sideLength = min(size.width, size.height)
    val radius = sideLength / 2f

    // The dot is a tenth of the radius and centred on the rim, so it straddles the tick ring.
    val dotRadius = radius * 0.1f

    val clockwiseAngleDegrees = angleDegrees.toClockwiseDegrees()
    val angleRad = clockwiseAngleDegrees.toDouble().toRadians().toFloat()
    val dotCenter = Offset(
        x = radius * cos(angleRad) + center.x, y = radius * sin(angleRad) + center.y
    )

    drawCircle(
        color = color, radius = dotRadius, center = dotCenter
    )
}

private fun DrawScope.drawCurrentLocationDot(color: Color) {
    val sideLength = min(size.width, size.height)
    val radius = sideLength / 2f

    // Same size as the destination dot, but fixed at the centre and drawn last, on top.
    val dotRadius = radius * 0.1f

    drawCircle(
        color = color, radius = dotRadius, center = center
    )
}
