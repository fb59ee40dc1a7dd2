/*
 * Draws an animated compass on a Canvas: a ring of tick marks and labels that turns opposite to
 * the given heading, an arrow and a translucent beam held at the top, a dot on the ring for the
 * destination angle and a dot at the center. CompassView turns both input angles into continuous
 * targets with calculateAngleDifference, animates them and hands the animated values to the
 * private DrawScope helpers. Each helper takes its radius from the current draw size, so the
 * nested insets decide which ring each element lands on. Angles pass through toClockwiseDegrees,
 * so 0 points up and values grow clockwise on screen.
 */
package com.welvavex.kmp.compose.ui.common.compass

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvavex.kmp.compose.theme.ModusTheme

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Both angles are in degrees clockwise from north and may be any value, since each recomposition
 * moves the stored target only by the shortest signed step toward them.
 */
@Composable
fun CompassView(
    modifier: Modifier = Modifier,
    rotationDegrees: Float, // Clockwise ° North rotation
    destinationPointDegrees: Float, // Clockwise ° North
) {
    // One remembered measurer is shared by both label helpers, which measure each label and then
    // draw it with it.
    val textMeasurer = rememberTextMeasurer()

    // theme colors
    val tickMarksColor = ModusTheme.colors.onSurface
    // The arrow, the beam and the destination dot all use this primary color.
    val destinationDotColor = ModusTheme.colors.primary
    val currentLocationDotColor = ModusTheme.colors.tertiary

    // theme typography
    val cardinalDirectionTextStyle = ModusTheme.typography.caption1
    val intercardinalDirectionTextStyle =
        ModusTheme.typography.mini.copy(
            fontSize = 8.sp,
            fontWeight = FontWeight.W400,
        )

    // Rotate canvas counterclockwise, opposite of given rotation degrees
    val canvasRotationDegrees = -rotationDegrees
    // Holds the last unwrapped canvas angle across recompositions. Adding the shortest signed step
    // keeps the target continuous, so the ring never spins the long way round when the heading
    // crosses north. Example: stored 170 and heading 170 give a canvas angle of -170, a raw
    // difference of -340, corrected to 20, so the target becomes 190.
    val prevRotationDegrees = remember { mutableStateOf(0f) }
    val rotationDifference = calculateAngleDifference(prevRotationDegrees.value, canvasRotationDegrees)
    val newRotationDegrees = prevRotationDegrees.value + rotationDifference
    prevRotationDegrees.value = newRotationDegrees
    val animatedRotationDegrees by animateFloatAsState(targetValue = newRotationDegrees)

    // The destination angle is unwrapped the same way in its own state. The dot is drawn in screen
    // frame and is not turned by the heading rotation.
    val prevDestinationDegrees = remember { mutableStateOf(0f) }
    val destinationRotationDifference = calculateAngleDifference(prevDestinationDegrees.value, destinationPointDegrees)
    val newDestinationDegrees = prevDestinationDegrees.value + destinationRotationDifference
    prevDestinationDegrees.value = newDestinationDegrees
    val animatedDestinationPointDegrees by animateFloatAsState(targetValue = newDestinationDegrees)

    Canvas(modifier = modifier.fillMaxSize()) {
        // The outer 8dp inset bounds the numeric degree labels. The further 16dp inset gives the
        // ticks, arrow, beam and dots a radius 16dp smaller, so the numbers sit just outside the
        // ticks.
        inset(8.dp.toPx()) {
            inset(16.dp.toPx()) {
                // Using the smaller side keeps the ring inside non-square canvases.
                val radius = min(size.width, size.height) / 2

                // Compass tick marks
                val tickMarkSize = Size(width = radius * 0.1f, height = radius * 0.01f)
                // After rotation a tick's width runs along the radius. Clipping everything inside
                // radius minus half a width matches the inner edge of a normal tick, so only the
                // longer big ticks and the arrow are trimmed and they extend outward only.
                val clipRadius = radius - tickMarkSize.width / 2
                clipContentWithCircle(radius = clipRadius) {
                    // Direction arrow at the top of the compass
                    drawDirectionArrow(color = destinationDotColor)

                    // Only the ticks turn with the heading; the arrow drawn above stays fixed at
                    // the top.
                    rotate(degrees = animatedRotationDegrees, pivot = center) {
                        drawCompassTickMarks(color = tickMarksColor, tickMarkSize = tickMarkSize)
                    }
                }

                // The extra 16dp inset puts the cardinal letters on a circle inside the tick ring.
                inset(16.dp.toPx()) {
                    drawCompassCardinalDirections(
                        textMeasurer = textMeasurer,
                        textStyle = cardinalDirectionTextStyle,
                        rotationDegrees = animatedRotationDegrees,
                    )
                }

                // Direction beam from the center of the compass
                drawDirectionBeam(color = destinationDotColor)

                // Destination location dot on compass circle
                drawDestinationDot(angleDegrees = animatedDestinationPointDegrees, color = destinationDotColor)

                // Current location dot in center of compass
                drawCurrentLocationDot(color = currentLocationDotColor)
            }

            // Drawn last and in the outer inset, so the numbers lie on a circle 16dp outside the
            // ticks and above all other content.
            drawCompassIntercardinalDirections(
                textMeasurer = textMeasurer,
                textStyle = intercardinalDirectionTextStyle,
                rotationDegrees = animatedRotationDegrees,
            )
        }
    }
}

/**
 * Serves as the full turn for angle wrapping, the tick spacing and the clip circle's sweep.
 */
private const val circleDegrees = 360f

private fun toRadians(deg: Double): Double = deg * kotlin.math.PI / 180.0

/**
 * Converts a compass bearing to a drawing angle, where 0 points right and y grows downward.
 * Example: 0 becomes -90 (up), and 90 becomes 0 (right, east).
 */
private fun toClockwiseDegrees(deg: Float): Float = deg - 90

/**
 * Reduces the raw difference to within one full turn, then corrects by at most one more turn, so
 * the result always lies within ±180.
 */
private fun calculateAngleDifference(
    currentAngle: Float,
    targetAngle: Float,
): Float {
    // Kotlin's % keeps the sign of the dividend, so this lies strictly between -360 and 360 before
    // correction. Example: current 10 and target 350 give 340, which is above 180 and becomes -20.
    val difference = (targetAngle - currentAngle) % circleDegrees
    return when {
        difference > circleDegrees / 2 -> difference - circleDegrees
        difference < -circleDegrees / 2 -> difference + circleDegrees
        else -> {
            difference
        }
    }
}

/**
 * ClipOp.Difference removes the disc of the given radius around the scope center, so content draws
 * only outside that circle.
 */
private fun DrawScope.clipContentWithCircle(
    radius: Float,
    content: DrawScope.() -> Unit,
) {
    val center = this.center

    val path = Path()
    val rect =
        Rect(
            left = center.x - radius,
            top = center.y - radius,
            right = center.x + radius,
            bottom = center.y + radius,
        )

    path.addArc(
        oval = rect,
        startAngleDegrees = 0.0f,
        sweepAngleDegrees = circleDegrees,
    )
    clipPath(path, clipOp = ClipOp.Difference) {
        content()
    }
}

private fun DrawScope.drawCompassTickMarks(
    color: Color,
    tickMarkSize: Size,
) {
    // Draw compass tick mark rectangles at degree intervals around the circle

    val numberOfTickMarks = 180
    val bigTickDegreeStep = 30
    // 360 / 180 gives one tick every 2 degrees.
    val smallTickDegreeStep = circleDegrees / numberOfTickMarks
    val radius = min(size.width, size.height) / 2
    val bigTickMarkSize =
        Size(width = tickMarkSize.width * 1.6f, height = tickMarkSize.height * 3)

    for (tickIndex in 0..numberOfTickMarks) {
        val angleDegrees = smallTickDegreeStep * tickIndex
        val clockwiseAngleDegrees = toClockwiseDegrees(angleDegrees)

        // Big ticks fall where the drawing angle is a multiple of 30. The -90 shift is itself a
        // multiple of 30, so they line up with the 0 to 330 labels. Example: index 15 gives 30,
        // drawing angle -60, a big tick; index 1 gives -88, a small one.
        val rectSize =
            if (clockwiseAngleDegrees.toInt() % bigTickDegreeStep == 0) {
                bigTickMarkSize
            } else {
                tickMarkSize
            }

        val angleRad = toRadians(clockwiseAngleDegrees.toDouble()).toFloat()
        // The tick's center lies on the ring; with y growing downward, negative drawing angles
        // land above the center.
        val center =
            Offset(
                x = size.center.x + radius * cos(angleRad),
                y = size.center.y + radius * sin(angleRad),
            )

        // Rotating about the tick's own center by its drawing angle turns the rectangle's width
        // along the radius.
        rotate(degrees = clockwiseAngleDegrees, pivot = center) {
            drawRect(
                color = color,
                topLeft =
                    Offset(
                        x = center.x - rectSize.width / 2,
                        y = center.y - rectSize.height / 2,
                    ),
                size = rectSize,
            )
        }
    }
}

private fun DrawScope.drawCompassCardinalDirections(
    textMeasurer: TextMeasurer,
    textStyle: TextStyle,
    rotationDegrees: Float,
) {
    // Draw compass cardinal direction texts at degree intervals around the circle

    val degreeStep = 90
    val cardinalDirections = listOf("N", "E", "S", "W")
    val radius = min(size.width, size.height) / 2

    for ((index, direction) in cardinalDirections.withIndex()) {
        // N lands at rotationDegrees and E, S and W follow at 90-degree steps. Example: heading 90
        // makes rotationDegrees -90, so N is drawn at drawing angle -180, on the left.
        val angleDegrees = degreeStep * index + rotationDegrees
        val clockwiseAngleDegrees = toClockwiseDegrees(angleDegrees)

        val angleRad = toRadians(clockwiseAngleDegrees.toDouble()).toFloat()
        val center =
            Offset(
                x = size.center.x + radius * cos(angleRad),
                y = size.center.y + radius * sin(angleRad),
            )

        // The measured size is halved to center each label on its ring point.
        val textLayoutResult = textMeasurer.measure(text = direction, style = textStyle)
        val textSize = textLayoutResult.size
        drawText(
            textMeasurer = textMeasurer,
            text = direction,
            topLeft =
                Offset(
                    x = center.x - textSize.width / 2,
                    y = center.y - textSize.height / 2,
                ),
            style = textStyle,
            overflow = TextOverflow.Visible,
            softWrap = false,
        )
    }
}

private fun DrawScope.drawCompassIntercardinalDirections(
    textMeasurer: TextMeasurer,
    textStyle: TextStyle,
    rotationDegrees: Float,
) {
    // Draw compass intercardinal (30° steps) direction texts at degree intervals around the circle

    val degreeStep = 30
    val radius = min(size.width, size.height) / 2

    // Twelve labels, from 0 up to 330.
    for (intercardinalDegrees in 0 until 360 step degreeStep) {
        val angleDegrees = intercardinalDegrees + rotationDegrees
        val clockwiseAngleDegrees = toClockwiseDegrees(angleDegrees)

        val angleRad = toRadians(clockwiseAngleDegrees.toDouble()).toFloat()
        val center =
            Offset(
                x = size.center.x + radius * cos(angleRad),
                y = size.center.y + radius * sin(angleRad),
            )

        // The label shows the unrotated bearing, so each number stays tied to its direction as the
        // ring turns.
        val textLayoutResult = textMeasurer.measure(text = intercardinalDegrees.toString(), style = textStyle)
        val textSize = textLayoutResult.size
        drawText(
            textMeasurer = textMeasurer,
            text = intercardinalDegrees.toString(),
            topLeft =
                Offset(
                    x = center.x - textSize.width / 2,
                    y = center.y - textSize.height / 2,
                ),
            style = textStyle,
            overflow = TextOverflow.Visible,
            softWrap = false,
        )
    }
}

private fun DrawScope.drawDirectionArrow(color: Color) {
    // Draw compass direction arrow pointing North

    val directionAngleDegrees = 0f
    // The arrow is centered on the top point of the ring, and its 0.65r height straddles that
    // point.
    val radius = min(size.width, size.height) / 2
    val rectSize =
        Size(
            width = radius * 0.06f,
            height = radius * 0.65f,
        )

    val clockwiseDirectionAngleDegrees = toClockwiseDegrees(directionAngleDegrees)
    val angleRad = toRadians(clockwiseDirectionAngleDegrees.toDouble()).toFloat()
    val center =
        Offset(
            x = size.center.x + radius * cos(angleRad),
            y = size.center.y + radius * sin(angleRad),
        )

    // With the 0.1r tick width, the clip circle has radius 0.95r, so only the part from 0.95r out
    // to 1.325r above the center stays visible.
    drawRect(
        color = color,
        topLeft =
            Offset(
                x = center.x - rectSize.width / 2,
                y = center.y - rectSize.height / 2,
            ),
        size = rectSize,
    )
}

private fun DrawScope.drawDirectionBeam(color: Color) {
    // Draw compass direction arrow beam arc from center of the circle

    val diameter = min(size.width, size.height)
    val radius = diameter / 2
    val beamStartDegree = -45f
    val beamAngleDegrees = 90f
    // The start becomes -135 and the 90-degree sweep ends at -45, giving a wedge centered on up.
    // useCenter fills it to the center, drawn at half alpha.
    val beamClockwiseStartDegree = toClockwiseDegrees(beamStartDegree)

    drawArc(
        color = color,
        startAngle = beamClockwiseStartDegree,
        sweepAngle = beamAngleDegrees,
        useCenter = true,
        topLeft = Offset(x = size.center.x - radius, y = size.center.y - radius),
        size = Size(diameter, diameter),
        alpha = 0.5f,
    )
}

private fun DrawScope.drawDestinationDot(
    angleDegrees: Float,
    color: Color,
) {
    val radius = min(size.width, size.height) / 2
    // The dot sits on the tick ring's radius. The animated angle may pass 360 or go below 0, which
    // cos and sin handle directly.
    val dotRadius = radius * 0.1f

    val clockwiseAngleDegrees = toClockwiseDegrees(angleDegrees)
    val angleRad = toRadians(clockwiseAngleDegrees.toDouble()).toFloat()

    val center =
        Offset(
            x = size.center.x + radius * cos(angleRad),
            y = size.center.y + radius * sin(angleRad),
        )

    drawCircle(color = color, radius = dotRadius, center = center)
}

private fun DrawScope.drawCurrentLocationDot(color: Color) {
    val radius = min(size.width, size.height) / 2
    // The same 0.1r size as the destination dot, drawn last at the scope center so it sits above
    // the beam.
    val dotRadius = radius * 0.10f
    drawCircle(color = color, radius = dotRadius, center = center)
}
