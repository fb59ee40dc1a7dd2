/*
 * Builds a 32 by 32 vector icon once, on the first read of workOrderTabImage, and keeps it in a
 * private top-level variable that later reads return. Inside the builder, a group holds three
 * paths: one with no paint and two filled with imageVectorFillColorGray. After the group, a gear
 * outline is added at the root level from inside the data block of an otherwise empty path. Paths
 * are drawn in the order they are added, so the gear paints over the group's shapes where they
 * overlap.
 */
package com.welvavex.kmp.compose.ui.common.imagevectors

import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.imageVectorFillColorGray

/**
 * The leading underscore trips the ObjectPropertyName naming inspection, which this annotation
 * silences; the variable stays null until the getter below first runs.
 */
@Suppress("ObjectPropertyName")
private var _workOrderTabImage: ImageVector? = null

/**
 * Each read runs this getter, which hands back the cached vector when one exists and otherwise
 * builds and stores it first.
 */
public val ImageVectors.workOrderTabImage: ImageVector
    get() {
        if (_workOrderTabImage != null) {
            // The non-null assertion is needed even after the check because a mutable top-level
            // var cannot be smart-cast.
            return _workOrderTabImage!!
        }
        // Viewport and default size are both 32, so one path unit is one dp at default size; drawn
        // at 64 dp every coordinate below is doubled.
        _workOrderTabImage = ImageVector.Builder(
            name = "_workOrderTabImage",
            defaultWidth = 32.dp,
            defaultHeight = 32.dp,
            viewportWidth = 32f,
            viewportHeight = 32f
        ).apply {
            // An empty clipPathData list means the group applies no clipping to its paths.
            group(
                clipPathData = emptyList()
            ) {
                // With both fill and stroke null this path paints nothing; its even-odd outline is
                // a rectangle with a round hole cut from it.
                path(
                    fill = null,
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd
                ) {
                    // Rectangle from (-0.77, 0.58) to (27.56, 28.91); the two tiny curves on the
                    // right edge run between y 21.58 and 21.63, the points where the circle below
                    // starts and ends.
                    moveTo(27.5565f, 0.58f)
                    horizontalLineTo(-0.7715f)
                    verticalLineTo(28.9079f)
                    horizontalLineTo(27.5565f)
                    verticalLineTo(21.6342f)
                    curveTo(27.5565f, 21.6259f, 27.5565f, 21.6175f, 27.5565f, 21.6092f)
                    curveTo(27.5565f, 21.6008f, 27.5565f, 21.5925f, 27.5565f, 21.5842f)
                    verticalLineTo(0.58f)
                    close()
                    // Circle of radius about 7.3 around (20.26, 21.61), since 27.56 minus 20.26 is
                    // 7.30; under the even-odd rule it is left unfilled inside the rectangle.
                    moveTo(27.5565f, 21.5842f)
                    curveTo(27.543f, 17.5647f, 24.2804f, 14.3105f, 20.2578f, 14.3105f)
                    curveTo(16.2268f, 14.3105f, 12.9591f, 17.5782f, 12.9591f, 21.6092f)
                    curveTo(12.9591f, 25.6402f, 16.2268f, 28.9079f, 20.2578f, 28.9079f)
                    curveTo(24.2804f, 28.9079f, 27.543f, 25.6537f, 27.5565f, 21.6342f)
                    verticalLineTo(21.5842f)
                    close()
                }
                // Uses the nonzero rule, so the inner subpath becomes a hole only because it is
                // wound opposite to the outer one.
                path(
                    fill = SolidColor(imageVectorFillColorGray),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Outer shape starts at (12, 20), curves down to (1.33, 25.33), drops to y 28,
                    // runs across to x 22.67 and curves back, giving a base 21.33 units wide.
                    moveTo(12.0f, 20.0f)
                    curveTo(8.44f, 20.0f, 1.3334f, 21.7867f, 1.3334f, 25.3333f)
                    verticalLineTo(28.0f)
                    horizontalLineTo(22.6667f)
                    verticalLineTo(25.3333f)
                    curveTo(22.6667f, 21.7867f, 15.56f, 20.0f, 12.0f, 20.0f)
                    close()
                    // This subpath runs left to right over its top, the reverse of the outer one,
                    // so winding numbers +1 and -1 cancel between y 22.67 and 25.33 and that area
                    // stays empty; reversing either subpath would fill it solid.
                    moveTo(4.0f, 25.3333f)
                    curveTo(4.2934f, 24.3733f, 8.4134f, 22.6667f, 12.0f, 22.6667f)
                    curveTo(15.6f, 22.6667f, 19.7334f, 24.3867f, 20.0f, 25.3333f)
                    horizontalLineTo(4.0f)
                    close()
                }
                // Nonzero fill of a lower half-disc of radius 5.33 around (12, 12), a bar with
                // rounded ends from x 5.67 to 18.33 between y 10.67 and 12, and a dome rising to y
                // 5.33.
                path(
                    fill = SolidColor(imageVectorFillColorGray),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(6.3201f, 12.0f)
                    horizontalLineTo(6.6667f)
                    curveTo(6.6667f, 14.9466f, 9.0534f, 17.3333f, 12.0001f, 17.3333f)
                    curveTo(14.9467f, 17.3333f, 17.3334f, 14.9466f, 17.3334f, 12.0f)
                    horizontalLineTo(17.6801f)
                    curveTo(18.0401f, 12.0f, 18.3334f, 11.7066f, 18.3334f, 11.3466f)
                    verticalLineTo(11.32f)
                    curveTo(18.3334f, 10.96f, 18.0401f, 10.6666f, 17.6801f, 10.6666f)
                    horizontalLineTo(17.3334f)
                    // The dome edge carries two rounded notches 1.33 wide, at x 13.33 to 14.67 and
                    // 9.33 to 10.67, whose bottoms reach y 8.
                    curveTo(17.3334f, 8.6933f, 16.2534f, 7.0f, 14.6667f, 6.0666f)
                    verticalLineTo(7.3333f)
                    curveTo(14.6667f, 7.7066f, 14.3734f, 8.0f, 14.0001f, 8.0f)
                    curveTo(13.6267f, 8.0f, 13.3334f, 7.7066f, 13.3334f, 7.3333f)
                    verticalLineTo(5.52f)
                    curveTo(12.9067f, 5.4133f, 12.4667f, 5.3333f, 12.0001f, 5.3333f)
                    curveTo(11.5334f, 5.3333f, 11.0934f, 5.4133f, 10.6667f, 5.52f)
                    verticalLineTo(7.3333f)
                    curveTo(10.6667f, 7.7066f, 10.3734f, 8.0f, 10.0001f, 8.0f)
                    curveTo(9.6267f, 8.0f, 9.3334f, 7.7066f, 9.3334f, 7.3333f)
                    verticalLineTo(6.0666f)
                    curveTo(7.7467f, 7.0f, 6.6667f, 8.6933f, 6.6667f, 10.6666f)
                    horizontalLineTo(6.3201f)
                    curveTo(5.9601f, 10.6666f, 5.6667f, 10.96f, 5.6667f, 11.32f)
                    verticalLineTo(11.36f)
                    curveTo(5.6667f, 11.7066f, 5.9601f, 12.0f, 6.3201f, 12.0f)
                    close()
                    // Inner half-disc of radius 2.67 wound the other way, so the lower half-disc
                    // becomes a band 5.33 minus 2.67, or 2.67, thick.
                    moveTo(14.6667f, 12.0f)
                    curveTo(14.6667f, 13.4666f, 13.4667f, 14.6666f, 12.0001f, 14.6666f)
                    curveTo(10.5334f, 14.6666f, 9.3334f, 13.4666f, 9.3334f, 12.0f)
                    horizontalLineTo(14.6667f)
                    close()
                }
            }
            // The group has closed, so this path and the gear sit at the root. The nested call
            // runs while this path's data is still being collected, so the gear is added to the
            // builder before this enclosing path and after the whole group.
            path(
                fill = null,
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                // The gear is added to the image builder itself; this enclosing path stays empty.
                this@apply.path(
                    fill = SolidColor(imageVectorFillColorGray),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Alternates short curves about 5 units from the centre (22.67, 21.33) with
                    // straight teeth; for example (27.67, 21.33) lies 5.0 to the right, while the
                    // tooth corner (29.11, 19.15) lies about 6.8 away.
                    moveTo(27.6667f, 21.3334f)
                    curveTo(27.6667f, 21.04f, 27.6267f, 20.7734f, 27.5867f, 20.4934f)
                    lineTo(29.1067f, 19.1467f)
                    lineTo(27.7734f, 16.84f)
                    lineTo(25.84f, 17.4934f)
                    curveTo(25.4133f, 17.1334f, 24.9333f, 16.8534f, 24.4f, 16.6534f)
                    lineTo(24.0f, 14.6667f)
                    horizontalLineTo(21.3334f)
                    lineTo(20.9334f, 16.6534f)
                    curveTo(20.4f, 16.8534f, 19.92f, 17.1334f, 19.4934f, 17.4934f)
                    lineTo(17.56f, 16.84f)
                    lineTo(16.2267f, 19.1467f)
                    lineTo(17.7467f, 20.4934f)
                    curveTo(17.7067f, 20.7734f, 17.6667f, 21.04f, 17.6667f, 21.3334f)
                    curveTo(17.6667f, 21.6267f, 17.7067f, 21.8934f, 17.7467f, 22.1734f)
                    lineTo(16.2267f, 23.52f)
                    lineTo(17.56f, 25.8267f)
                    lineTo(19.4934f, 25.1734f)
                    curveTo(19.92f, 25.5334f, 20.4f, 25.8134f, 20.9334f, 26.0134f)
                    lineTo(21.3334f, 28.0f)
                    horizontalLineTo(24.0f)
                    lineTo(24.4f, 26.0134f)
                    curveTo(24.9333f, 25.8134f, 25.4133f, 25.5334f, 25.84f, 25.1734f)
                    lineTo(27.7734f, 25.8267f)
                    lineTo(29.1067f, 23.52f)
                    lineTo(27.5867f, 22.1734f)
                    curveTo(27.6267f, 21.8934f, 27.6667f, 21.6267f, 27.6667f, 21.3334f)
                    close()
                    // Circle of radius 2.67 around the same centre, wound opposite to the outline,
                    // so the nonzero rule leaves it as the gear's hole.
                    moveTo(22.6667f, 24.0f)
                    curveTo(21.2f, 24.0f, 20.0f, 22.8f, 20.0f, 21.3334f)
                    curveTo(20.0f, 19.8667f, 21.2f, 18.6667f, 22.6667f, 18.6667f)
                    curveTo(24.1334f, 18.6667f, 25.3334f, 19.8667f, 25.3334f, 21.3334f)
                    curveTo(25.3334f, 22.8f, 24.1334f, 24.0f, 22.6667f, 24.0f)
                    close()
                }
            }
        }.build()
        // Returns the instance that build() produced and that was stored just above.
        return _workOrderTabImage!!
    }
