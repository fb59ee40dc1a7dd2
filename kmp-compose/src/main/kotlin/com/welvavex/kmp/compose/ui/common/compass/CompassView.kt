/*
 * Draws a compass dial on a Canvas. A ring of tick marks and the N/E/S/W letters turn with the
 * animated rotation, and degree labels every 30° sit on an outer ring. A fixed upward arrow and
 * beam, a dot for the destination bearing and a dot at the centre for the current location
 * complete it. CompassView turns the two incoming angles into unwrapped, animated angles and then
 * calls the private DrawScope helpers. Each helper takes its radius from half the smaller side of
 * the scope it is given, so the nested insets decide how far out each layer sits, and helpers that
 * place by angle pass it through toClockwiseDegrees.
 */
package com.welvavex.kmp.compose.ui.common.compass

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.inset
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

private const val circleDegrees = 360f

private fun toRadians(deg: Double): Double = (deg * PI / 180.0)

/**
 * Shifts by a quarter turn because Compose measures 0° at 3 o'clock and grows clockwise, so a
 * compass angle of 0 lands at 12 o'clock; e.g. 90 becomes 0 and points right.
 */
private fun toClockwiseDegrees(deg: Float): Float = deg - 90f

// Shortest signed rotation from currentAngle to targetAngle, in the range [-180, 180]. The raw
// difference is first reduced to less than one full turn, as currentAngle accumulates.
private fun calculateAngleDifference(currentAngle: Float, targetAngle: Float): Float {
  // Kotlin's % keeps the sign of the dividend, so this lies in (-360, 360) and both corrections
  // below are needed; e.g. current 350 and target 10 give -340, corrected to +20.
  val difference = (targetAngle - currentAngle) % circleDegrees
  return when {
    difference > 180f -> difference - circleDegrees
    difference < -180f -> difference + circleDegrees
    else -> difference
  }
}

/**
 * Neither angle has to be normalised, because only its shortest difference from the remembered
 * angle is used.
 */
@Composable
public fun CompassView(
  modifier: Modifier = Modifier,
  rotationDegrees: Float,
  destinationPointDegrees: Float,
) {
  val textMeasurer = rememberTextMeasurer()
  val tickMarksColor = ModusTheme.colors.onSurface
  val destinationDotColor = ModusTheme.colors.primary
  val currentLocationDotColor = ModusTheme.colors.tertiary
  val cardinalDirectionTextStyle = ModusTheme.typography.caption1
  val intercardinalDirectionTextStyle =
    ModusTheme.typography.mini.copy(fontSize = 8.sp, fontWeight = FontWeight.W400)

  // Negated so the dial and its letters turn opposite to rotationDegrees, while the arrow and beam
  // stay fixed.
  val canvasRotationDegrees = -rotationDegrees

  // Holds the last target as an unwrapped angle that may grow past ±360; it starts at 0 and
  // persists across recompositions.
  var prevRotationDegrees by remember { mutableStateOf(0f) }
  val rotationDifference =
    calculateAngleDifference(prevRotationDegrees, canvasRotationDegrees)
  // Adding the shortest difference instead of using the raw value makes the animation take the
  // short way round: from 0, a canvas angle of -350 gives a difference of 10, so the dial animates
  // to 10 rather than spinning almost a full turn.
  val newRotationDegrees = prevRotationDegrees + rotationDifference
  // Written during composition, so the next angle is compared against this unwrapped value.
  prevRotationDegrees = newRotationDegrees
  val animatedRotationDegrees by animateFloatAsState(newRotationDegrees)

  // Same unwrapping for the destination bearing, kept in its own state so the two animations run
  // independently.
  var prevDestinationDegrees by remember { mutableStateOf(0f) }
  val destinationRotationDifference =
    calculateAngleDifference(prevDestinationDegrees, destinationPointDegrees)
  val newDestinationDegrees = prevDestinationDegrees + destinationRotationDifference
  prevDestinationDegrees = newDestinationDegrees
  val animatedDestinationPointDegrees by animateFloatAsState(newDestinationDegrees)

  Canvas(modifier.fillMaxSize()) {
    // The outer 8dp inset frames the degree labels drawn last; the inner 16dp inset sets the
    // radius of the ticks, arrow, beam and dots.
    inset(8.dp.toPx()) {
      inset(16.dp.toPx()) {
        val radius = min(size.width, size.height) / 2
        // Both tick sizes scale with the radius: the width, which becomes the radial length after
        // rotation, is 10% of it, and the thickness is 1%.
        val tickMarkSize = Size(radius * 0.1f, radius * 0.01f)

        // Difference clipping keeps only what lies outside a circle half a tick inside the radius,
        // so each tick shows just its outer half and only the outer tip of the arrow bar is drawn.
        clipContentWithCircle(radius = radius - tickMarkSize.width / 2) {
          // Drawn outside the rotation, so the arrow stays at the top whatever the rotation.
          drawDirectionArrow(destinationDotColor)
          withTransform({
            rotate(animatedRotationDegrees, center)
          }) {
            drawCompassTickMarks(tickMarksColor, tickMarkSize)
          }
        }

        // A further 16dp inset puts the letters inside the tick ring.
        inset(16.dp.toPx()) {
          drawCompassCardinalDirections(
            textMeasurer,
            cardinalDirectionTextStyle,
            animatedRotationDegrees,
          )
        }
        // The beam and both dots are drawn after the letters, so they paint over them.
        drawDirectionBeam(destinationDotColor)
        // Uses its own animated angle, not the dial rotation, so the dot is placed relative to the
        // top of the view.
        drawDestinationDot(animatedDestinationPointDegrees, destinationDotColor)
        drawCurrentLocationDot(currentLocationDotColor)
      }

      // Drawn in the 8dp scope only, so its radius is 16dp larger than the ticks and the labels
      // sit outside the ring.
      drawCompassIntercardinalDirections(
        textMeasurer,
        intercardinalDirectionTextStyle,
        animatedRotationDegrees,
      )
    }
  }
}

/**
 * Builds a full-circle path around the scope's centre and runs content with that disc clipped out.
 */
private fun DrawScope.clipContentWithCircle(radius: Float, content: DrawScope.() -> Unit) {
  val path =
    Path().apply {
      addArc(
        oval =
          Rect(
            left = (center.x - radius),
            top = (center.y - radius),
            right = center.x + radius,
            bottom = center.y + radius,
          ),
        startAngleDegrees = 0f,
        sweepAngleDegrees = circleDegrees,
      )
    }
  clipPath(path, ClipOp.Difference) { content() }
}

private fun DrawScope.drawCompassTickMarks(color: Color, tickMarkSize: Size) {
  val numberOfTickMarks = 180
  val bigTickDegreeStep = 30
  // 180 marks over 360 degrees gives one every 2 degrees.
  val smallTickDegreeStep = circleDegrees / numberOfTickMarks

  val radius = min(size.width, size.height) / 2
  val bigTickMarkSize = Size(tickMarkSize.width * 1.6f, tickMarkSize.height * 3f)

  for (i in 0..numberOfTickMarks) {
    // compute tick mark position
    val angleDegrees = smallTickDegreeStep * i
    // Since 90 is a multiple of 30, the big-tick test on the shifted angle still hits every 30
    // degrees of the dial; e.g. i = 15 gives 30 - 90 = -60 with remainder 0, while i = 1 gives -88
    // with remainder -28.
    val clockwiseAngleDegrees = toClockwiseDegrees(angleDegrees)

    // compute tick mark size
    val rectSize =
      if (clockwiseAngleDegrees.toInt() % bigTickDegreeStep == 0) bigTickMarkSize
      else tickMarkSize

    val angleRad = toRadians(clockwiseAngleDegrees.toDouble()).toFloat()

    // compute tick mark center
    val rectCenter =
      Offset(center.x + radius * cos(angleRad), center.y + radius * sin(angleRad))

    // Rotating each rect by its own angle around its centre lays its width along the radius; e.g.
    // the top mark at -90 becomes a vertical bar.
    withTransform({ rotate(clockwiseAngleDegrees, rectCenter) }) {
      drawRect(
        color,
        topLeft =
          Offset(rectCenter.x - rectSize.width / 2, rectCenter.y - rectSize.height / 2),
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

  // 90-degree spacing places N, E, S, W clockwise from the top, each shifted by the rotation.
  val degreeStep = (circleDegrees / 4).toInt()
  val cardinalDirections = listOf("N", "E", "S", "W")

  val radius = min(size.width, size.height) / 2

  cardinalDirections.forEachIndexed { i, direction ->
    val angleDegrees = degreeStep * i + rotationDegrees
    val clockwiseAngleDegrees = toClockwiseDegrees(angleDegrees)
    val angleRad = toRadians(clockwiseAngleDegrees.toDouble()).toFloat()
    val textCenter =
      center + Offset(radius * cos(angleRad), y = radius * sin(angleRad))

    // Measured only to centre the label on its point on the circle.
    val textLayoutResult = textMeasurer.measure(direction, textStyle)
    val textSize = textLayoutResult.size

    drawText(
      textMeasurer,
      direction,
      topLeft = (Offset(textCenter.x - textSize.width / 2, textCenter.y - textSize.height / 2)),
      style = textStyle,
      overflow = TextOverflow.Visible,
    )
  }
}

private fun DrawScope.drawCompassIntercardinalDirections(
  textMeasurer: TextMeasurer,
  textStyle: TextStyle,
  rotationDegrees: Float,
) {

  val degreeStep = 30

  val radius = min(size.width, size.height) / 2

  // Yields 12 labels, 0 to 330, each showing its own angle and turning with the dial.
  for (i in 0 until circleDegrees.toInt() step degreeStep) {
    val angleDegrees = i + rotationDegrees
    val clockwiseAngleDegrees = toClockwiseDegrees(angleDegrees)
    val angleRad = toRadians(clockwiseAngleDegrees.toDouble()).toFloat()
    val textCenter =
      center + Offset(radius * cos(angleRad), y = radius * sin(angleRad))

    val directionText = i.toString()
    val textLayoutResult = textMeasurer.measure(directionText, textStyle)
    val textSize = textLayoutResult.size

    drawText(
      textMeasurer,
      directionText,
      topLeft = (Offset(textCenter.x - textSize.width / 2, textCenter.y - textSize.height / 2)),
      style = textStyle,
      overflow = TextOverflow.Visible,
    )
  }
}

private fun DrawScope.drawDirectionArrow(color: Color) {
  val radius = min(size.width, size.height) / 2
  val rectSize = Size(radius * 0.06f, radius * 0.65f)
  // Angle 0 puts the bar's centre on the circle at the top; being 65% of the radius tall, it
  // straddles the rim until clipping cuts it.
  val directionAngleDegrees = 0f
  val clockwiseDirectionAngleDegrees = toClockwiseDegrees(directionAngleDegrees)
  // compute arrow position
  val angleRad = toRadians(clockwiseDirectionAngleDegrees.toDouble()).toFloat()
  val rectCenter = Offset(center.x + radius * cos(angleRad), center.y + radius * sin(angleRad))

  drawRect(
    color,
    topLeft = Offset(rectCenter.x - rectSize.width / 2, rectCenter.y - rectSize.height / 2),
    size = rectSize,
  )
}

private fun DrawScope.drawDirectionBeam(color: Color) {
  val diameter = min(size.width, size.height)
  val radius = diameter / 2
  // A 90-degree wedge from -45 to 45 around the top, filled to the centre at half alpha; Compose
  // receives a start of -135.
  val beamStartDegree = -45f
  val beamAngleDegrees = 90f
  val beamClockwiseStartDegree = toClockwiseDegrees(beamStartDegree)

  drawArc(
    color,
    beamClockwiseStartDegree,
    beamAngleDegrees,
    useCenter = true,
    alpha = 0.5f,
    topLeft = Offset(center.x - radius, center.y - radius),
    size = Size(diameter, diameter),
  )
}

/**
 * Places a dot of 10% of the radius on the circle at angleDegrees clockwise from the top; e.g. 90
 * shifts to 0 and lands at the right edge.
 */
private fun DrawScope.drawDestinationDot(angleDegrees: Float, color: Color) {
  val radius = min(size.width, size.height) / 2
  val dotRadius = radius * 0.1f

  // compute dot position
  val clockwiseAngleDegrees = toClockwiseDegrees(angleDegrees)
  val angleRad = toRadians(clockwiseAngleDegrees.toDouble()).toFloat()
  val dotCenter = Offset(center.x + radius * cos(angleRad), center.y + radius * sin(angleRad))

  drawCircle(color, radius = dotRadius, center = dotCenter)
}

private fun DrawScope.drawCurrentLocationDot(color: Color) {
  val radius = min(size.width, size.height) / 2
  val dotRadius = radius * 0.1f

  // Same dot size as the destination dot, fixed at the centre.
  drawCircle(color, radius = dotRadius, center = center)
}
