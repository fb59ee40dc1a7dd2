/*
 * Draws a targeting reticle centred in a Box. It has a rounded square outline with an open gap at
 * the middle of each side, and four light-gray crosshair arms with black edges around a small
 * central square. Every length comes from the smaller canvas side, so the figure stays square and
 * centred at any aspect ratio, while the outline stroke and arm borders stay fixed at 2 pixels.
 * The outline is built as one Path and stroked first, then the arms are painted as filled
 * rectangles.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * Extension on BoxScope, so it can only be called inside a Box, where its centre alignment
 * applies; the caller's modifier determines the canvas size.
 */
@Composable
fun BoxScope.Reticle(
    modifier: Modifier = Modifier
) {
    // Canvas has no intrinsic size, so without a size from the modifier the canvas is zero and
    // every derived length below is zero.
    Canvas(modifier.align(Alignment.Center)) {
        val canvasWidth = size.width
        val canvasHeight = size.height
        // The smaller side keeps the frame square; for example, a 200 by 100 canvas gives
        // canvasMinDim 100, squareSize 75, corner radius 7.5 and gap 15.
        val canvasMinDim = minOf(canvasWidth, canvasHeight)

        // Dynamic sizing based on design proportions
        val squareSize = canvasMinDim * 0.75f
        val cornerRadiusValue = squareSize * 0.1f // Rounded corners as per design
        val gapSize = squareSize * 0.2f

        // Outer border stroke width to match the design
        val outerBorderStrokeWidthPx = 2f

        // Centres the square in the canvas; in the 200 by 100 example offsetX is (200 - 75) / 2 =
        // 62.5 and offsetY is 12.5.
        val offsetX = (canvasWidth - squareSize) / 2f
        val offsetY = (canvasHeight - squareSize) / 2f

        val sLeft = offsetX
        val sTop = offsetY
        val sRight = offsetX + squareSize
        val sBottom = offsetY + squareSize

        // Outer Square with rounded corners and gaps
        val path = Path().apply {
            // Top side with gap
            moveTo(sLeft + cornerRadiusValue, sTop)
            // Each side stops half a gap before its midpoint, and moveTo resumes half a gap after
            // it, leaving an undrawn gap of gapSize centred on the side; with squareSize 75 and
            // gap 15 the top gap spans 30 to 45 from sLeft.
            lineTo(sLeft + squareSize / 2 - gapSize / 2, sTop)
            moveTo(sLeft + squareSize / 2 + gapSize / 2, sTop)
            // The straight run stops one radius short of the corner, so the arc below starts
            // exactly at the current point and arcTo with forceMoveTo false adds no extra
            // connecting segment.
            lineTo(sRight - cornerRadiusValue, sTop)

            // Top-right corner
            arcTo(
                rect = Rect(sRight - 2 * cornerRadiusValue, sTop, sRight, sTop + 2 * cornerRadiusValue),
                startAngleDegrees = -90f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )

            // Right side with gap
            lineTo(sRight, sTop + squareSize / 2 - gapSize / 2)
            moveTo(sRight, sTop + squareSize / 2 + gapSize / 2)
            lineTo(sRight, sBottom - cornerRadiusValue)

            // Bottom-right corner
            arcTo(
                rect = Rect(sRight - 2 * cornerRadiusValue, sBottom - 2 * cornerRadiusValue, sRight, sBottom),
                startAngleDegrees = 0f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )

            // Bottom side with gap
            lineTo(sLeft + squareSize / 2 + gapSize / 2, sBottom)
            // The bottom side is traced right to left, so the gap is skipped by jumping from the
            // right half to the left half.
            moveTo(sLeft + squareSize / 2 - gapSize / 2, sBottom)
            lineTo(sLeft + cornerRadiusValue, sBottom)

            // Bottom-left corner
            arcTo(
                rect = Rect(sLeft, sBottom - 2 * cornerRadiusValue, sLeft + 2 * cornerRadiusValue, sBottom),
                startAngleDegrees = 90f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )

            // Left side with gap
            lineTo(sLeft, sTop + squareSize / 2 + gapSize / 2)
            // The left side is traced bottom to top, mirroring the right side's gap in the
            // opposite direction.
            moveTo(sLeft, sTop + squareSize / 2 - gapSize / 2)
            // The closing top-left arc ends at the starting point, but the path is never closed,
            // so that corner meets the top edge as two butt ends rather than a join.
            lineTo(sLeft, sTop + cornerRadiusValue)

            // Top-left corner
            arcTo(
                rect = Rect(sLeft, sTop, sLeft + 2 * cornerRadiusValue, sTop + 2 * cornerRadiusValue),
                startAngleDegrees = 180f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
        }
        // The stroke is centred on the path, so half of the 2-pixel width lies outside the square;
        // the width is in raw pixels and is not scaled by density.
        drawPath(
            path = path,
            color = Color.Black,
            style = Stroke(width = outerBorderStrokeWidthPx, cap = StrokeCap.Butt, join = StrokeJoin.Miter)
        )


        // This matches the canvas centre, because the square itself was centred.
        val targetCenterX = offsetX + squareSize / 2
        val targetCenterY = offsetY + squareSize / 2

        // Crosshair dimensions
        val redSquareActualSize = squareSize * 0.12f
        // With squareSize 75 the central square is 9 and each arm is 8.1 long, of which 1.215 lies
        // inside the central square and 6.885 reaches outward.
        val crosshairArmTotalLength = redSquareActualSize * 0.9f
        val crosshairArmOverlapAmount = crosshairArmTotalLength * 0.15f
        val crosshairArmOuterLength = crosshairArmTotalLength - crosshairArmOverlapAmount

        // In the same example the gray is 1.08 thick, so the fixed 2-pixel borders can be wider
        // than the gray strip at small sizes.
        val crosshairGrayThickness = redSquareActualSize * 0.12f
        val crosshairBlackBorderThicknessPx = 2f // Black outline for crosshair arms

        // The central square's edges are the anchors from which each arm is placed.
        val redLeft = targetCenterX - redSquareActualSize / 2
        val redTop = targetCenterY - redSquareActualSize / 2
        val redRight = targetCenterX + redSquareActualSize / 2
        val redBottom = targetCenterY + redSquareActualSize / 2

        // Central square, drawn transparent
        drawRect(color = Color.Transparent, topLeft = Offset(redLeft, redTop), size = Size(redSquareActualSize, redSquareActualSize))


        // Crosshair arms
        val crosshairGrayColor = Color(0xFFD9D9D9) // Light gray fill of the arms
        val crosshairColor = Color.Black // Color for the black border around gray arms

        // Top Arm
        val topArmGrayPartTopY = redTop - crosshairArmOuterLength
        val topArmGrayPartLeftX = targetCenterX - crosshairGrayThickness / 2
        // The top arm starts the outer length above redTop and runs the full length, so its last
        // overlap amount reaches into the central square.
        drawRect(color = crosshairGrayColor, topLeft = Offset(topArmGrayPartLeftX, topArmGrayPartTopY), size = Size(crosshairGrayThickness, crosshairArmTotalLength))
        // Draw black border around the gray part of the arm
        drawRect(color = crosshairColor, topLeft = Offset(topArmGrayPartLeftX - crosshairBlackBorderThicknessPx, topArmGrayPartTopY), size = Size(crosshairBlackBorderThicknessPx, crosshairArmTotalLength))
        // Each border is a separate 2-pixel strip just outside a long side of the gray strip,
        // drawn after it; the arm ends get no border.
        drawRect(color = crosshairColor, topLeft = Offset(topArmGrayPartLeftX + crosshairGrayThickness, topArmGrayPartTopY), size = Size(crosshairBlackBorderThicknessPx, crosshairArmTotalLength))

        // Bottom Arm
        val bottomArmGrayPartTopY = redBottom - crosshairArmOverlapAmount
        val bottomArmGrayPartLeftX = targetCenterX - crosshairGrayThickness / 2
        // The bottom arm starts the overlap amount above redBottom, mirroring the top arm about
        // the centre.
        drawRect(color = crosshairGrayColor, topLeft = Offset(bottomArmGrayPartLeftX, bottomArmGrayPartTopY), size = Size(crosshairGrayThickness, crosshairArmTotalLength))
        // Draw black border around the gray part of the arm
        drawRect(color = crosshairColor, topLeft = Offset(bottomArmGrayPartLeftX - crosshairBlackBorderThicknessPx, bottomArmGrayPartTopY), size = Size(crosshairBlackBorderThicknessPx, crosshairArmTotalLength))
        drawRect(color = crosshairColor, topLeft = Offset(bottomArmGrayPartLeftX + crosshairGrayThickness, bottomArmGrayPartTopY), size = Size(crosshairBlackBorderThicknessPx, crosshairArmTotalLength))


        // Left Arm
        val leftArmGrayPartLeftX = redLeft - crosshairArmOuterLength
        val leftArmGrayPartTopY = targetCenterY - crosshairGrayThickness / 2
        // The left arm repeats the top arm with the axes swapped, with its borders above and below
        // the gray strip.
        drawRect(color = crosshairGrayColor, topLeft = Offset(leftArmGrayPartLeftX, leftArmGrayPartTopY), size = Size(crosshairArmTotalLength, crosshairGrayThickness))
        // Draw black border around the gray part of the arm
        drawRect(color = crosshairColor, topLeft = Offset(leftArmGrayPartLeftX, leftArmGrayPartTopY - crosshairBlackBorderThicknessPx), size = Size(crosshairArmTotalLength, crosshairBlackBorderThicknessPx))
        drawRect(color = crosshairColor, topLeft = Offset(leftArmGrayPartLeftX, leftArmGrayPartTopY + crosshairGrayThickness), size = Size(crosshairArmTotalLength, crosshairBlackBorderThicknessPx))

        // Right Arm
        val rightArmGrayPartLeftX = redRight - crosshairArmOverlapAmount
        val rightArmGrayPartTopY = targetCenterY - crosshairGrayThickness / 2
        // The right arm starts the overlap amount left of redRight, mirroring the left arm.
        drawRect(color = crosshairGrayColor, topLeft = Offset(rightArmGrayPartLeftX, rightArmGrayPartTopY), size = Size(crosshairArmTotalLength, crosshairGrayThickness))
        // Draw black border around the gray part of the arm
        drawRect(color = crosshairColor, topLeft = Offset(rightArmGrayPartLeftX, rightArmGrayPartTopY - crosshairBlackBorderThicknessPx), size = Size(crosshairArmTotalLength, crosshairBlackBorderThicknessPx))
        drawRect(color = crosshairColor, topLeft = Offset(rightArmGrayPartLeftX, rightArmGrayPartTopY + crosshairGrayThickness), size = Size(crosshairArmTotalLength, crosshairBlackBorderThicknessPx))
    }

}
