package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageBitmapConfig
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.graphics.Canvas as GraphicsCanvas

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.loadImageBitmap
import com.welvavex.kmp.compose.theme.imageMarkupBackgroundColor
import com.welvavex.kmp.compose.ui.ConfirmDialog
import com.welvavex.kmp.compose.ui.ConfirmDialogProperties
import com.welvavex.kmp.compose.ui.common.ColorPicker
import com.welvavex.kmp.compose.ui.common.MarkupItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Shows the image with freehand markups drawn over it. Saving renders the image and all markups
 * into a new bitmap at the image's own pixel size and passes it to onSave.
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
    // With no keys, the load runs once when the view enters the composition. image is null while
    // loading and stays null when path is null.
    val image: ImageBitmap? by produceState<ImageBitmap?>(null) {
        value = path?.let { loadImageBitmap(it) }
    }
    // state of the image markups.
    val markups = remember { mutableStateListOf<MarkupItem>() }
    // This mirrors markups.isNotEmpty() as separate state. It must be updated after every add and
    // undo, because it decides whether both the undo button and the save button are shown.
    val undoButtonEnabled = remember { mutableStateOf(markups.isNotEmpty()) }
    var showDiscardDialog by remember { mutableStateOf(false) }

    Column(
            modifier = modifier
                .fillMaxSize()
                .background(imageMarkupBackgroundColor)
    ) {
        if (showTopAppBar) {
            Surface(shadowElevation = 8.dp) {
                TopAppBar(
                        title = { Text("Mark Up") },
                        navigationIcon = {
                            // The back button shows the confirm dialog if there are unsaved markups
                            IconButton(
                                onClick = {
                                    if (markups.isEmpty()) {
                                        // With no markups there is nothing to lose, so it leaves
                                        // without asking.
                                        onBack()
                                    } else {
                                        showDiscardDialog = true
                                    }
                                },
                                modifier = Modifier.kmpTestTag("imageMarkupBackButton"),
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.ArrowBack,
                                    contentDescription = "Back",
                                )
                            }
                        },
                        actions = {
                            // The undo button, only visible if there are markup items on the image
                            if (undoButtonEnabled.value) {
                                IconButton(
                                    onClick = {
                                        if (markups.isNotEmpty()) {
                                            markups.removeLastOrNull()
                                            undoButtonEnabled.value = markups.isNotEmpty()
                                            // Passes the current list to the shared markup state
                                            // after an undo.
                                            imageMarkupState.markups.value = markups
                                        }
                                    },
                                    modifier = Modifier.padding(10.dp),
                                ) {
                                    Icon(
                                        imageVector = Icons.AutoMirrored.Filled.Reply,
                                        contentDescription = "Undo Markup",
                                        tint = MaterialTheme.colorScheme.onSurface,
                                    )
                                }
                            }
                            // Save if there are markups and an image loaded
                            val itemImage = image
                            if (undoButtonEnabled.value && itemImage != null) {
                                // Shown only while there is at least one markup and the image has
                                // loaded.
                                IconButton(
                                    onClick = {
                                        // create a bitmap to draw the markups into
                                        val imageBitmap =
                                            ImageBitmap(
                                                itemImage.width,
                                                itemImage.height,
                                                ImageBitmapConfig.Argb8888,
                                                hasAlpha = false,
                                            )

                                        // Get a canvas for drawing onto the bitmap
                                        val canvas = GraphicsCanvas(imageBitmap)

                                        // Create an empty draw scope
                                        val drawScope = CanvasDrawScope()
                                        val size = Size(itemImage.width.toFloat(), itemImage.height.toFloat())
                                        drawScope.draw(Density(1f), LayoutDirection.Ltr, canvas, size) {
                                            // The image has to be drawn first so the markups land
                                            // on top of it.
                                            drawImage(itemImage)
                                            markups.forEach { markup ->
                                                drawPath(
                                                    color = markup.color,
                                                    path = markup.path,
                                                    style = Stroke(markup.strokeWidth, markup.strokeWidth, StrokeCap.Round)
                                                )
                                            }
                                        }
                                        onSave(imageBitmap)
                                    },
                                    modifier = Modifier.kmpTestTag("imageMarkupSaveButton"),
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Save,
                                        contentDescription = "Save Markup",
                                        tint = Color.White,
                                    )
                                }
                            }
                        },
                )
            }
        }
        ImageMarkup(
            imageMarkupState = imageMarkupState,
            image = image,
            markups = markups,
            onMarkupAdded = {
                markups.add(it)
                imageMarkupState.markups.value = markups
                undoButtonEnabled.value = markups.isNotEmpty()
            }
        )
    }

    if (showDiscardDialog) {
        // if they are trying to navigate away and they have
        // made changes to the image markups then we show
        // an alert asking if they want to discard changes
        val confirmDialogProperties =
            ConfirmDialogProperties(
                title = SharedRes.strings.markup_confirm_dialog_title.text(),
                message = SharedRes.strings.markup_confirm_dialog_text.text(),
                confirmButtonText = SharedRes.strings.markup_confirm_dialog_confirm.text(),
                dismissButtonText = SharedRes.strings.markup_confirm_dialog_cancel.text(),
            )

        ConfirmDialog(
            modifier = Modifier,
            properties = confirmDialogProperties,
            onConfirm = {
                showDiscardDialog = false
                onBack()
            },
            onDismiss = { showDiscardDialog = false },
        )
    }
}

/**
 * Draws the image and its markups, and turns single-pointer drags into new markup items that are
 * passed to onMarkupAdded.
 */
@Composable
private fun ImageMarkup(imageMarkupState: ImageMarkupState, image: ImageBitmap?, markups: List<MarkupItem>, onMarkupAdded: (MarkupItem) -> Unit = {}) {
    // counter bumped whenever the markup in progress changes, read by the canvas to redraw
    val invalidations = remember { imageMarkupState.invalidations }
    // properties is read on each composition, but defaultColor and the stroke width fallback
    // remember values from the first one.
    val properties = imageMarkupState.markupProperties

    // store start/end points for markups
    val start = remember { mutableStateOf<Offset?>(null) }
    // store the operation in progress
    val mode = remember { mutableStateOf(MODE_NONE) }
    // store the current markup line
    val madeItem = remember { mutableStateOf<MarkupItem?>(null) }
    // store the default markup color
    val defaultColor = remember { mutableStateOf(properties.color) }
    // store the stroke width in pixels, adjusted for the image scale
    val strokeWidth = remember { mutableStateOf<Float?>(null) }
    // count of the pointers currently pressed
    val touched = remember { mutableStateOf(0) }
    // the scale factor of the image.
    val imageScale = remember { mutableStateOf(1f) }
    // This is a dp count. It is converted to pixels and multiplied by imageScale when drawn, so 4
    // at density 2 with scale 2 gives 16px.
    val fixedStrokeWidthNoUnits = properties.strokeWidth
    // Show the color picker
    val showColorPicker = remember { mutableStateOf(false) }
    // store the dimensions of the image
    val imageHeight = remember { mutableStateOf(0.dp) }
    // Both sizes stay 0.dp until the image is first positioned, so the canvas has no area on the
    // first frame that shows an image.
    val imageWidth = remember { mutableStateOf(0.dp) }

    val density = LocalDensity.current

    Column(modifier = Modifier.fillMaxSize().kmpTestTag("imageMarkup")) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (image != null) {
                Image(
                    bitmap = image,
                    contentDescription = "Image to markup",
                    modifier =
                        Modifier.kmpTestTag("imageMarkupBackgroundImage").onSizeChanged {
                                windowSize ->
                            var scale = 1f
                            // The scale is the larger of the width and height ratios, and never
                            // below 1. For example, a 3000x1000 image laid out at 1500x800 gives
                            // ratios 2 and 1.25, so the scale is 2.
                            if (image.width > windowSize.width) {
                                scale = image.width.toFloat() / windowSize.width.toFloat()
                            }
                            if (image.height > windowSize.height) {
                                if (image.height.toFloat() / windowSize.height.toFloat() > scale) {
                                    scale = image.height.toFloat() / windowSize.height.toFloat()
                                }
                            }
                            // Writes every size change to standard output.
                            println(
                                "Image (${image.width}, ${image.height}) Window (${windowSize.width}, ${windowSize.height}) newScale $scale"
                            )
                            // keep track of the scale factor so that
                            // we can correctly adjust the scale of the
                            // background image and the markup strokes
                            imageScale.value = scale
                        }.onGloballyPositioned {
                            imageHeight.value = with(density) { it.size.height.toDp() }
                            imageWidth.value = with(density) { it.size.width.toDp() }
                        },
                )
            }

            // Canvas to draw the markups on, over the background image
            val canvasModifier =
                Modifier.let {
                    // The image and the canvas are both centred in the Box, so giving them equal
                    // sizes makes the canvas cover exactly the image.
                    if (image != null) {
                        // if there is a background image then size the canvas to the same
                        // size as the background image
                        it.size(imageWidth.value, imageHeight.value)
                    } else {
                        // if there isn't a background image then just fill the
                        // available space
                        it.fillMaxSize()
                    }
                }.kmpTestTag("imageMarkupCanvas").pointerInput(Unit) {
                    // The key Unit means this block never restarts, so plain values read inside
                    // it, such as properties and onMarkupAdded, stay those of the first
                    // composition. The MutableState holders are read through .value, so they stay
                    // current.
                    awaitPointerEventScope {
                        // This loop ends only when the pointer input coroutine is cancelled, which
                        // happens when the canvas leaves the composition.
                        while (true) {
                            val event = awaitPointerEvent()
                            when (event.type) {
                                PointerEventType.Press -> {
                                    // Reset strokeWidth by forcing it to initialise again
                                    // on each new gesture
                                    if (touched.value == 0) {
                                        // Only the first pointer down clears it. Until the canvas
                                        // draws again, startMarkup falls back to
                                        // properties.strokeWidth converted to pixels and
                                        // multiplied by the image scale.
                                        strokeWidth.value = null
                                    }
                                    touched.value++
                                }

                                // Press and Release must stay paired for the count to return to 0.
                                PointerEventType.Release -> {
                                    // after all touch points are lifted, reset the touched count
                                    touched.value--
                                    if (touched.value == 0) {
                                        // With the mode back to none, the next single-pointer Move
                                        // starts a fresh markup through startMarkup instead of
                                        // extending the old path.
                                        mode.value = MODE_NONE
                                    }
                                }

                                PointerEventType.Move -> {
                                    when {
                                        // This is checked before the touch count, so any event
                                        // carrying two pointers drops the markup in progress even
                                        // if touched still reads 1.
                                        event.changes.size == 2 -> {
                                            // when we switch to pinch zoom the markup gesture has been
                                            // cancelled
                                            cancelMarkup(mode, madeItem, start)
                                        }

                                        touched.value == 1 -> {
                                            // single touch point indicates a markup operation
                                            when (mode.value) {
                                                MODE_ADD -> {
                                                    moveMarkup(
                                                        start,
                                                        madeItem,
                                                        invalidations,
                                                        event.changes,
                                                        imageScale.value,
                                                    )
                                                }

                                                else -> {
                                                    startMarkup(
                                                        start,
                                                        mode,
                                                        madeItem,
                                                        invalidations,
                                                        event.changes[0].position.x,
                                                        event.changes[0].position.y,
                                                        imageScale.value,
                                                        defaultColor.value,
                                                        strokeWidth.value
                                                            ?: (properties.strokeWidth.dp.toPx() * imageScale.value),
                                                    )
                                                }
                                            }
                                        }

                                        else -> {
                                            // End of the drag action, hand over the finished markup
                                            // and reset the markup data
                                            val currentMarkup = madeItem.value
                                            // A finished stroke is handed over here, on the first
                                            // Move that arrives while one pointer is not the only
                                            // one down, such as the pointer moving after all are
                                            // released. Release itself only resets the mode and
                                            // keeps madeItem.
                                            if (currentMarkup != null) {
                                                // start is cleared before the handover so the dot is
                                                // not drawn again. resetMarkup then clears it
                                                // regardless.
                                                start.value = null
                                                onMarkupAdded(currentMarkup)
                                            }
                                            resetMarkup(mode, madeItem, start)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            // strokeWidth is only written here during drawing, so a value exists only after a draw
            // pass has run.
            Canvas(canvasModifier) {
                // update the stroke width to take into account any background image scaling
                strokeWidth.value = fixedStrokeWidthNoUnits.dp.toPx() * imageScale.value

                // Clips to the canvas bounds, so strokes that run past the image are not painted
                // outside it.
                clipRect() {
                    // read the counter so that the canvas redraws when the markup in progress changes
                    invalidations.value
                    // Scale the drawing so that it lines up with the background image when the
                    // image is larger than the screen
                    scale(1 / imageScale.value, 1 / imageScale.value, Offset.Zero) {
                        // draw previous markups, if any
                        markups.forEach { markupItem ->
                            drawPath(
                                path = markupItem.path,
                                color = markupItem.color,
                                style =
                                    Stroke(
                                        width = markupItem.strokeWidth,
                                        miter = markupItem.strokeWidth,
                                        cap = StrokeCap.Round,
                                    ),
                            )
                        }
                    }

                    // mark the start point of a markup that has no line yet
                    val startPointValid = start.value
                    if (startPointValid != null) {
                        scale(1 / imageScale.value, 1 / imageScale.value, Offset.Zero) {
                            // The radius is half of the scaled stroke width, so the dot is as wide
                            // as the line will be. It uses the current picker color, not the
                            // item's color.
                            drawCircle(
                                color = defaultColor.value,
                                radius = (fixedStrokeWidthNoUnits.dp.toPx() * imageScale.value) / 2f,
                                center = startPointValid,
                            )
                        }
                    }

                    // A path holding only its moveTo counts as empty, so a tap with no drag shows
                    // just the start dot.
                    madeItem.value?.takeIf {
                        // draw the markup in progress, if it has a size
                        it.path.isEmpty == false
                    }?.let { item ->
                        scale(1 / imageScale.value, 1 / imageScale.value, Offset.Zero) {
                            drawPath(
                                path = item.path,
                                color = item.color,
                                style = Stroke(item.strokeWidth, item.strokeWidth, StrokeCap.Round),
                            )
                        }
                    }
                }
            }

            // Without the internal button, the default color stays properties.color as remembered
            // on the first composition.
            if (properties.showInternalButtons) {
                FloatingActionButton(
                    shape = CircleShape,
                    modifier = Modifier.kmpTestTag("imageMarkupInternalColorPickerButton")
                        .align(alignment = Alignment.BottomEnd).padding(28.dp),
                    // Note the use of the defaultColor here to show the user the currently
                    // selected default color.
                    containerColor = defaultColor.value,
                    elevation = FloatingActionButtonDefaults.elevation(24.dp),
                    onClick = { showColorPicker.value = true },
                ) {
                    Icon(
                        modifier = Modifier.padding(16.dp).size(24.dp),
                        imageVector = Icons.Default.Brush,
                        contentDescription = null,
                        tint = Color.White,
                    )
                }
            }
        }
    }

    if (showColorPicker.value) {
        // Dismissing the dialog keeps the previous default color.
        Dialog(onDismissRequest = { showColorPicker.value = false }) {
            ColorPicker(
                colors = ColorPicker.colorOptions,
                selectedColor = {
                    defaultColor.value = it
                    showColorPicker.value = false
                },
                modifier = Modifier.kmpTestTag("imageMarkupColorPicker")
            )
        }
    }
}

/**
 * A mode other than MODE_ADD makes the next single-pointer Move start a new markup.
 */
private const val MODE_ADD = 1
private const val MODE_NONE = 0

/**
 * Begins a markup at a single pointer's position, multiplied by imageScale, which is the caller's
 * imageScale value. It switches the mode to add and keeps a path that only has a moveTo, so a
 * tap still leaves a start point.
 */
private fun startMarkup(
    start: MutableState<Offset?>,
    mode: MutableState<Int>,
    madeItem: MutableState<MarkupItem?>,
    invalidations: MutableState<Int>,
    x: Float,
    y: Float,
    imageScale: Float,
    color: Color,
    strokeWidth: Float,
) {
    // Don't give up yet, it might be a single click (no drag following)
    val startOffset = Offset(x * imageScale, y * imageScale)
    start.value = startOffset

    mode.value = MODE_ADD

    // Store the initial points for the line, flagging it as an add marker mode for now
    val markupDrawItem = MarkupItem(
        path = Path(),
        strokeWidth = strokeWidth,
        color = color,
    )
    markupDrawItem.path.moveTo(startOffset.x, startOffset.y)
    madeItem.value = markupDrawItem
    // moveTo changes the Path in place, and Compose does not observe that, so this bump is what
    // makes the canvas redraw.
    invalidations.value++
}

/**
 * Drops the markup in progress without handing it to onMarkupAdded.
 */
private fun cancelMarkup(
    mode: MutableState<Int>,
    madeItem: MutableState<MarkupItem?>,
    start: MutableState<Offset?>
) {
    // cancel any markup operation
    mode.value = MODE_NONE
    madeItem.value = null
    start.value = null
}

private fun moveMarkup(
    start: MutableState<Offset?>,
    madeItem: MutableState<MarkupItem?>,
    invalidations: MutableState<Int>,
    changes: List<PointerInputChange>,
    imageScale: Float
) {
    // Clearing start hides the start dot once the line has at least one segment.
    start.value = null
    // Every change in the event adds a point, and its position is multiplied by the factor passed
    // in, which callers give as imageScale.
    changes.forEach { touchObject ->
        val x = touchObject.position.x * imageScale
        val y = touchObject.position.y * imageScale
        madeItem.value?.path?.lineTo(x, y)
        // lineTo changes the Path in place without notifying Compose, so the counter is bumped for
        // every point added.
        invalidations.value++
    }
}

/**
 * This has the same effect as cancelMarkup. It is used after a finished markup has been handed
 * over.
 */
private fun resetMarkup(
    mode: MutableState<Int>,
    madeItem: MutableState<MarkupItem?>,
    start: MutableState<Offset?>
) {
    mode.value = MODE_NONE
    madeItem.value = null
    start.value = null
}
