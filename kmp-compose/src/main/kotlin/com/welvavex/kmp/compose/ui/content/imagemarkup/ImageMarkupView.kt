/*
 * Provides a full-screen editor for drawing freehand strokes over an image and saving the result
 * as a bitmap. ImageMarkupView owns the list of finished markups, the undo and save buttons and a
 * discard confirmation, and passes the list to the private ImageMarkup composable. ImageMarkup
 * turns pointer presses, moves and releases into paths through startMarkup, moveMarkup,
 * resetMarkup and cancelMarkup. Those helpers share remembered MutableState holders for the stroke
 * start, the drawing mode and the in-progress item. Points are stored in image pixel coordinates
 * and scaled back down only when drawn.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.loadImageBitmap
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.getImageMarkupBackgroundColor
import com.welvavex.kmp.compose.ui.ConfirmDialog
import com.welvavex.kmp.compose.ui.ConfirmDialogProperties
import com.welvavex.kmp.compose.ui.common.ColorPicker
import com.welvavex.kmp.compose.ui.common.MarkupItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Every change to the local markups list is copied to imageMarkupState.markups before anything
 * else reads it: after an undo, after a new stroke, and before save calls generateImage.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageMarkupView(
    modifier: Modifier = Modifier,
    showTopAppBar: Boolean = true,
    imageMarkupState: ImageMarkupState,
    path: String?,
    onBack: () -> Unit = {},
    onSave: (ImageBitmap) -> Unit
) {

    // No keys are given, so loading runs once for this composition. The image stays null until
    // loading finishes, and always when path is null; in that case the canvas fills the whole
    // area.
    val image by produceState<ImageBitmap?>(null) {
        value = path?.let { loadImageBitmap(it) }
    }
    // Remembered here rather than in ImageMarkup, so the undo and save buttons and the drawing
    // surface all work on the same list instance.
    val markups = remember { mutableStateListOf<MarkupItem>() }
    var showDiscardDialog by remember { mutableStateOf(false) }
    // Starts false because the list is empty on first composition. It is recomputed after each
    // undo and each added markup, and it also enables the save button, so saving needs at least
    // one markup.
    var undoButtonEnabled by remember { mutableStateOf(!markups.isEmpty()) }

    Column(
        modifier = modifier.fillMaxSize().background(getImageMarkupBackgroundColor()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        if (showTopAppBar) {
            Surface (shadowElevation = 8.dp){
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = {
                            if (markups.isEmpty()) {
                                // Leaves at once only when nothing has been drawn; otherwise the
                                // user must confirm that the markups will be discarded.
                                onBack()
                            } else {
                                showDiscardDialog = true
                            }
                        }) {
                        }
                    },
                    actions = {
                        ModusButton(
                            text = "Undo",
                            modifier = Modifier.kmpTestTag("undoButton")
                                .padding(horizontal = 8.dp),
                            style = ButtonStyle.OUTLINE_SECONDARY,
                            enabled = undoButtonEnabled,
                            onClick = {
                                if (markups.isNotEmpty()) {
                                    // Undo removes only the most recent stroke, in the order the
                                    // strokes were added by onMarkupAdded.
                                    markups.removeAt(markups.lastIndex)
                                    // Assigns the same list instance again, so the shared state
                                    // keeps pointing at the current markups after the removal.
                                    imageMarkupState.markups.value = markups
                                    undoButtonEnabled = !markups.isEmpty()
                                }
                            }
                        )
                        ModusButton(
                            text = text(SharedRes.strings.save),
                            modifier = Modifier.kmpTestTag("saveButton")
                                .padding(horizontal = 8.dp),
                            style = ButtonStyle.OUTLINE_SECONDARY,
                            enabled = undoButtonEnabled,
                            onClick = {
                                imageMarkupState.markups.value = markups
                                onSave(imageMarkupState.generateImage(image))
                            }
                        )
                    })
            }
        }

        // onMarkupAdded runs once per finished stroke, on pointer release, and keeps the undo and
        // save buttons in step with the list.
        ImageMarkup(imageMarkupState = imageMarkupState,
            image = image,
            markups = markups,
            onMarkupAdded = { markupItem->
                markups.add(markupItem)
                imageMarkupState.markups.value = markups
                undoButtonEnabled = !markups.isEmpty()
            })

    }

    // Confirm clears the flag and then leaves; dismiss only clears the flag and keeps the markups.
    if (showDiscardDialog) {
        ConfirmDialog(modifier = Modifier,
            dialogProperties = ConfirmDialogProperties(
                title = text(SharedRes.strings.markup_confirm_dialog_title),
                message = text(SharedRes.strings.markup_confirm_dialog_text),
                confirmButtonText = text(SharedRes.strings.markup_confirm_dialog_confirm),
                dismissButtonText = text(SharedRes.strings.markup_confirm_dialog_cancel)
            ),
            onConfirmClick = {
                showDiscardDialog = false;
                onBack()
            },
            onDismissCLick = { showDiscardDialog = false })
    }

}

/**
 * Draws the image and a canvas of the same laid-out size on top of it, both centered in one Box,
 * so pointer positions on the canvas line up with the image's top-left corner.
 */
@Composable
private fun ImageMarkup(
    imageMarkupState: ImageMarkupState,
    image: ImageBitmap?,
    markups:List<MarkupItem>,
    onMarkupAdded: (MarkupItem) -> Unit = {}
) {
    // A counter that is bumped on every path change. The canvas reads it so that mutating a Path,
    // which Compose does not observe, still triggers a redraw.
    val invalidations = remember { imageMarkupState.invalidations }
    val properties = imageMarkupState.markupProperties
    // Holds the press point while no move has happened yet, so a dot can be shown under the
    // finger; moveMarkup clears it.
    val start = remember { mutableStateOf<Offset?>(null) }
    // 0: idle, 1: drawing
    val mode = remember { mutableStateOf(0) }
    val markupItem = remember { mutableStateOf<MarkupItem?>(null) }
    // Seeded from the properties only on first composition; after that only the internal color
    // picker changes it, and it applies to strokes started later.
    val markupColor = remember { mutableStateOf(properties.color) }
    // Null until the canvas has drawn once. A press before the first draw starts a stroke with
    // width 0.
    val strokeWidth = remember { mutableStateOf<Float?>(null) }
    val pressCount = remember { mutableStateOf(0) }
    // The ratio of image pixels to laid-out pixels, never below 1; it maps touch points into image
    // coordinates and back.
    val imageScale = remember { mutableStateOf(1f) }
    val showColorPicker = remember { mutableStateOf(false) }
    val fixedStrokeWidthNoUnits = properties.strokeWidth
    // Width and height are stored in dp because Modifier.size on the canvas takes dp.
    val imageHeight = remember { mutableStateOf(0.dp) }
    val imageWidth = remember { mutableStateOf(0.dp) }
    // Used to convert the laid-out image size from pixels to dp
    val density = LocalDensity.current

    Column(
        modifier = Modifier.fillMaxSize().kmpTestTag("imageMarkup"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {

            image?.let {
                Image(
                    bitmap = image,
                    contentDescription = "Image to markup",
                    modifier = Modifier.kmpTestTag("imageMarkupBackgroundImage")
                        .onSizeChanged { size ->
                            /*
                             * The size is used here to scale the point so that when
                             * it is drawn on the canvas it can be mapped back to the image.
                             */
                            var newScale = 1f
                            // Picks the larger of the width and height ratios, and only when the
                            // image is bigger than its slot. For example, a 2000x1000 image laid
                            // out at 1000x500 gives 2, and a 400x300 image shown at full size
                            // stays at 1.
                            if (image.width > size.width) {
                                newScale = image.width.toFloat() / size.width.toFloat()
                            }
                            if (image.height > size.height) {
                                val heightScale = image.height.toFloat() / size.height.toFloat()
                                if (heightScale> newScale) newScale = heightScale
                            }
                            println("Image" +
                                    " (${image.width}, ${image.height})" +
                                    " Window (${size.width}, ${size.height})" +
                                    " newScale $newScale")
                            imageScale.value = newScale
                        }
                        .onGloballyPositioned { coordinates ->
                            // Track the laid-out image size so the canvas can match it.
                            imageHeight.value = with(density) {
                                coordinates.size.height.toDp()
                            }
                            imageWidth.value = with(density) {
                                coordinates.size.width.toDp()
                            }
                        }
                )
            }

            // The canvas copies the image's laid-out size while an image exists; without an image
            // it fills the box so drawing still works.
            Canvas(modifier = (if (image != null) {
                Modifier.size(width = imageWidth.value, height = imageHeight.value)
            } else {
                Modifier.fillMaxSize()
            }).kmpTestTag("imageMarkupCanvas")
                .pointerInput(Unit) {
                    // pointerInput(Unit) is never restarted, so the loop reads everything through
                    // the remembered State holders instead of captured values.
                    awaitPointerEventScope {
                        while (true) {
                            val event = awaitPointerEvent()
                            when (event.type) {
                                // Only the first pointer's position starts a stroke, converted to
                                // image coordinates by the current scale.
                                PointerEventType.Press -> {
                                    pressCount.value += 1
                                    val position = event.changes.first().position
                                    startMarkup(
                                        start,
                                        mode,
                                        markupItem,
                                        invalidations,
                                        position.x,
                                        position.y,
                                        imageScale.value,
                                        markupColor.value,
                                        strokeWidth.value ?: 0f
                                    )
                                }
                                // Move events are ignored unless a press put the mode into
                                // drawing, so hovering never extends a path.
                                PointerEventType.Move -> {
                                    if (mode.value == 1) {
                                        moveMarkup(start, markupItem, invalidations, event.changes, imageScale.value)
                                    }
                                }
                                // A release commits the in-progress item if there is one, even a
                                // tap with no movement, whose path holds only its start point.
                                // Then all stroke state is cleared.
                                PointerEventType.Release -> {
                                    markupItem.value?.let { onMarkupAdded(it) }
                                    resetMarkup(mode, markupItem, start)
                                }
                                // Leaving the canvas drops the current stroke without committing
                                // it, so a later release adds nothing.
                                PointerEventType.Exit -> {
                                    cancelMarkup(mode, markupItem, start)
                                }
                            }
                        }
                    }
                }
            ) {
                // Recomputed on every draw, so new strokes look the same width on screen whatever
                // the scale. For example, 4 dp at density 2 is 8 px; times a scale of 2 that is 16
                // in image units, which is drawn back at 8 px.
                strokeWidth.value = fixedStrokeWidthNoUnits.dp.toPx() * imageScale.value

                // Keep markups from being drawn outside the canvas area.
                clipRect(left = 0f, top = 0f,
                    right = size.width, bottom = size.height,
                    clipOp = ClipOp.Intersect) {

                    /*
                     * Markup points are stored in image coordinates, while the image is scaled
                     * to fit the layout, so all drawing is scaled down by the image scale.
                     *
                     * Reading invalidations here makes the canvas redraw whenever a path changes.
                     */
                    invalidations.value
                    // Scaling by 1/imageScale around the origin turns stored image coordinates
                    // back into canvas pixels, so a point stored at (200, 100) with scale 2 is
                    // drawn at (100, 50).
                    scale((1/imageScale.value),
                        (1/imageScale.value),
                        pivot = Offset.Zero) {

                        // Finished markups are drawn in list order, so later strokes cover earlier
                        // ones. Each keeps the width and color it was started with.
                        markups.forEach {
                            drawPath(
                                path = it.path,
                                color = it.color,
                                style = Stroke(it.strokeWidth, it.strokeWidth, cap = StrokeCap.Round)
                            )
                        }
                    }

                    if (start.value != null) {
                        scale((1/imageScale.value),
                            (1/imageScale.value),
                            pivot = Offset.Zero) {
                            // The radius is half the scaled stroke width, so after the 1/scale
                            // drawing the dot's diameter equals the fixed stroke width on screen.
                            drawCircle(
                                color = markupColor.value,
                                radius = fixedStrokeWidthNoUnits.dp.toPx() * imageScale.value / 2f,
                                center = start.value!!
                            )
                        }
                    }

                    // The in-progress stroke is drawn last, on top of all finished markups.
                    if (markupItem.value != null && !markupItem.value!!.path.isEmpty) {
                        scale((1/imageScale.value),
                            (1/imageScale.value),
                            pivot = Offset.Zero) {
                            drawPath(
                                path = markupItem.value!!.path,
                                color = markupItem.value!!.color,
                                style = Stroke(
                                    markupItem.value!!.strokeWidth,
                                    markupItem.value!!.strokeWidth,
                                    cap = StrokeCap.Round
                                )
                            )
                        }
                    }
                }
            }

            // The floating button shows the current markup color and opens the picker; it appears
            // only when the properties ask for internal buttons.
            if (properties.showInternalButtons) {
                FloatingActionButton(
                    onClick = {
                        showColorPicker.value = true
                    },
                    modifier = Modifier.kmpTestTag("imageMarkupInternalColorPickerButton")
                        .align(Alignment.BottomEnd)
                        .padding(28.dp),
                    shape = CircleShape,
                    containerColor = markupColor.value,
                    elevation = FloatingActionButtonDefaults.elevation(
                        defaultElevation = 24.dp
                    )
                ) { }
            }
        }
    }

    // Picking a color both sets it for the next strokes and closes the dialog; dismissing keeps
    // the old color.
    if (showColorPicker.value) {
        Dialog(
            onDismissRequest = { showColorPicker.value = false },
        ) {
            ColorPicker(
                colorOptions = ColorPicker.getColorOptions(),
                onPick = { color ->
                    markupColor.value = color
                    showColorPicker.value = false
                },
                modifier = Modifier.kmpTestTag("imageMarkupColorPicker")
            )
        }
    }
}

/**
 * Begins a stroke: stores the scaled press point, switches the mode to drawing, and creates a new
 * item whose path starts at that point, with the given width and color. For example, a press at
 * (100, 50) with scale 2 starts at (200, 100).
 */
internal fun startMarkup(
    start: MutableState<Offset?>,
    mode: MutableState<Int>,
    markupItem: MutableState<MarkupItem?>,
    invalidations: MutableState<Int>,
    x: Float,
    y: Float,
    scale: Float,
    color: Color,
    strokeWidth: Float
) {
    val startOffset = Offset(x * scale, y * scale)
    start.value = startOffset
    // drawing
    mode.value = 1

    val markupDrawItem = MarkupItem(Path(), strokeWidth, color)
    markupDrawItem.path.moveTo(startOffset.x, startOffset.y)
    markupItem.value = markupDrawItem

    // The path has already been mutated, so the counter bump is what makes the canvas redraw with
    // the new dot.
    invalidations.value += 1
}

/**
 * Returns to idle and forgets the in-progress item and the start point; the committed list is not
 * touched.
 */
internal fun resetMarkup(
    mode: MutableState<Int>,
    markupItem: MutableState<MarkupItem?>,
    start: MutableState<Offset?>
) {
    mode.value = 0
    markupItem.value = null
    start.value = null
}

/**
 * Has the same effect as a reset. The difference lies in the callers: release passes the item on
 * before resetting, exit does not.
 */
internal fun cancelMarkup(
    mode: MutableState<Int>,
    markupItem: MutableState<MarkupItem?>,
    start: MutableState<Offset?>
) {
    resetMarkup(mode, markupItem, start)
}

/**
 * Extends the in-progress path with every change in the event. Changes from other pointers extend
 * the same path too.
 */
internal fun moveMarkup(start: MutableState<Offset?>,
                       markupItem: MutableState<MarkupItem?>,
                       invalidations: MutableState<Int>,
                       changes: List<PointerInputChange>,
                       scale: Float) {
    // Clearing the start point hides the press dot as soon as the stroke begins to move.
    start.value = null
    changes.forEach {
        // Positions are scaled the same way as in startMarkup, so all points of a path share image
        // coordinates.
        val point = Offset(it.position.x * scale, it.position.y * scale)
        markupItem.value?.path?.lineTo(point.x, point.y)
        // Bumped once per appended point, so each lineTo triggers a redraw.
        invalidations.value += 1
    }
}
