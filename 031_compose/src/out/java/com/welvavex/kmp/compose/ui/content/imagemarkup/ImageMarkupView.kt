/*
 * Shows a picture loaded from a path and lets the user draw freehand strokes over it.
 * ImageMarkupView owns the list of finished strokes and the top bar with back, undo and save.
 * ImageMarkup draws the image and a canvas of the same size and passes pointer input to
 * handleMarkupPointer, handing new strokes back through onMarkupAdded. The in-progress stroke
 * lives in shared MutableState holders that startMarkup, moveMarkup and resetMarkup update, with
 * points stored in bitmap pixels. Every change bumps the invalidations counter, which the canvas
 * reads so it redraws as a stroke grows.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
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
import com.welvavex.kmp.compose.ui.ConfirmDialog
import com.welvavex.kmp.compose.ui.ConfirmDialogProperties
import com.welvavex.kmp.compose.ui.common.ColorPicker
import com.welvavex.kmp.compose.ui.common.MarkupItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
fun ImageMarkupView(
    modifier: Modifier = Modifier,
    showTopAppBar: Boolean = true,
    imageMarkupState: ImageMarkupState,
    path: String?,
    onBack: () -> Unit = {},
    onSave: (ImageBitmap) -> Unit,
) {
    // Reloads whenever path changes. The image stays null while loading and for a null path, and
    // in that case ImageMarkup lets the canvas fill the whole area.
    val image: ImageBitmap? by produceState<ImageBitmap?>(initialValue = null, path) {
        value = if (path != null) loadImageBitmap(path) else null
    }

    val markups = remember { mutableStateListOf<MarkupItem>() }
    // Kept as separate state and recomputed after every add or remove, so it starts false with an
    // empty list. It gates Save as well as Undo, so saving needs at least one stroke.
    var undoButtonEnabled by remember { mutableStateOf(markups.isNotEmpty()) }
    var showDiscardDialog by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxSize(),
    ) {
        if (showTopAppBar) {
            Surface(
                shadowElevation = 8.dp,
            ) {
                // Back asks for confirmation only when strokes exist; with none it calls onBack
                // straight away.
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = {
                            if (markups.isEmpty()) onBack() else showDiscardDialog = true
                        }) {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Back",
                            )
                        }
                    },
                    actions = {
                        ModusButton(
                            text = "Undo",
                            modifier =
                            Modifier
                                .kmpTestTag("undoButton")
                                .padding(horizontal = 8.dp),
                            style = ButtonStyle.OUTLINE_SECONDARY,
                            enabled = undoButtonEnabled,
                            onClick = {
                                if (markups.isNotEmpty()) {
                                    // Undo drops the newest stroke only, because strokes are
                                    // appended in drawing order.
                                    markups.removeAt(markups.lastIndex)
                                    // Points the state holder's markups at the local list again
                                    // after the removal, the same sync done on add and before
                                    // save.
                                    imageMarkupState.markups.value = markups
                                    undoButtonEnabled = markups.isNotEmpty()
                                }
                            },
                        )
                        ModusButton(
                            text = text(SharedRes.strings.save),
                            modifier =
                            Modifier
                                .kmpTestTag("saveButton")
                                .padding(horizontal = 8.dp),
                            style = ButtonStyle.OUTLINE_SECONDARY,
                            enabled = undoButtonEnabled,
                            onClick = {
                                imageMarkupState.markups.value = markups
                                val generatedImage = imageMarkupState.generateImage(image)
                                onSave(generatedImage)
                            },
                        )
                    },
                )
            }
        }
        // ImageMarkup only reads the list. New strokes come back through onMarkupAdded, which
        // appends, syncs imageMarkupState and enables undo.
        ImageMarkup(
            imageMarkupState = imageMarkupState,
            image = image,
            markups = markups,
            onMarkupAdded = { markupItem ->
                markups.add(markupItem)
                imageMarkupState.markups.value = markups
                undoButtonEnabled = markups.isNotEmpty()
            },
        )
    }
    // Confirming closes the dialog and then leaves through onBack; dismissing only closes it and
    // keeps the strokes.
    if (showDiscardDialog) {
        ConfirmDialog(
            modifier = Modifier,
            properties =
            ConfirmDialogProperties(
                title = text(SharedRes.strings.markup_confirm_dialog_title),
                message = text(SharedRes.strings.markup_confirm_dialog_text),
                confirmButtonText = text(SharedRes.strings.markup_confirm_dialog_confirm),
                cancelButtonText = text(SharedRes.strings.markup_confirm_dialog_cancel),
            ),
            onConfirm = {
                showDiscardDialog = false
                onBack()
            },
            onDismiss = {
                showDiscardDialog = false
            },
        )
    }
}

/**
 * Lays out the image and a drawing canvas over it and keeps per-gesture drawing state in
 * remembered holders. Strokes are kept in bitmap pixels and drawn scaled down by imageScale, so
 * they line up with the original image whatever size it is displayed at.
 */
@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
private fun ImageMarkup(
    imageMarkupState: ImageMarkupState,
    image: ImageBitmap?,
    markups: List<MarkupItem>,
    onMarkupAdded: (markupItem: MarkupItem) -> Unit = {},
) {
    // Reading invalidations.value inside the canvas makes every increment from startMarkup or
    // moveMarkup trigger a redraw of the stroke in progress.
    var invalidations = remember { imageMarkupState.invalidations }
    val markupProperties = imageMarkupState.markupProperties
    val start = remember { mutableStateOf<Offset?>(null) }
    // Set to 1 by startMarkup and back to 0 by resetMarkup.
    val mode = remember { mutableStateOf(0) } // 0: idle, 1: drawing
    val markupItem = remember { mutableStateOf<MarkupItem?>(null) }
    val markupColor = remember { mutableStateOf(markupProperties.color) }
    // Null until the first canvas draw pass computes the width in bitmap pixels.
    val strokeWidth = remember { mutableStateOf<Float?>(null) }
    // Only passed to handleMarkupPointer; nothing else here reads it.
    val pressCount = remember { mutableStateOf<Int>(0) }
    // Bitmap pixels per layout pixel, never below 1, computed when the image is measured.
    val imageScale = remember { mutableStateOf(1f) }
    val showColorPicker = remember { mutableStateOf(false) }
    // Displayed image size in dp, so the canvas can cover exactly the drawn image.
    val imageHeight = remember { mutableStateOf(0.dp) }
    val imageWidth = remember { mutableStateOf(0.dp) }
    val customStrokeWidth = markupProperties.strokeWidth
    var density = LocalDensity.current
    Column(
        modifier = Modifier.fillMaxSize().kmpTestTag("imageMarkup"),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            if (image != null) {
                Image(
                    bitmap = image,
                    contentDescription = "Image to markup",
                    modifier =
                    Modifier
                        .kmpTestTag("imageMarkupBackgroundImage")
                        .onSizeChanged { size ->
                            var newScale = 1f
                            // Picks the larger of the width and height ratios so the scale matches
                            // how far the image was shrunk to fit. For a 2000x1000 bitmap laid out
                            // at 1000x800, width gives 2 and height gives 1.25, so the scale is 2.
                            // A bitmap no larger than its layout keeps 1.
                            if (image!!.width > size.width) {
                                newScale = image!!.width.toFloat() / size.width
                            }
                            if (image!!.height > size.height) {
                                val heightScale = image!!.height.toFloat() / size.height
                                if (heightScale > newScale) {
                                    newScale = heightScale
                                }
                            }
                            // Prints the image size, layout size and chosen scale to standard
                            // output on every size change.
                            System.out.println("Image (${image!!.width}, ${image!!.height}) Window (${size.width}, ${size.height}) newScale $newScale")

                            imageScale.value = newScale
                        }.onGloballyPositioned { coordinates ->
                            imageHeight.value = with(density) { coordinates.size.height.toDp() }
                            imageWidth.value = with(density) { coordinates.size.width.toDp() }
                        },
                )
            }
            // Sizing the canvas to the image keeps touches outside the picture off the canvas.
            // Without an image it fills the box.
            val canvasModifier =
                if (image != null) {
                    Modifier.size(imageWidth.value, imageHeight.value)
                } else {
                    Modifier.fillMaxSize()
                }.kmpTestTag("imageMarkupCanvas")
            // The handler receives the MutableState holders rather than their values, so each
            // event reads the current scale, color and width.
            val drawPointerHandler =
                remember(onMarkupAdded) {
                    PointerInputEventHandler {
                        awaitPointerEventScope {
                            handleMarkupPointer(
                                pressCount,
                                imageScale = imageScale,
                                markupColor = markupColor,
                                strokeWidth = strokeWidth,
                                start,
                                mode,
                                markupItem,
                                invalidations,
                                onMarkupAdded,
                            )
                        }
                    }
                }
            Canvas(
                modifier = canvasModifier.pointerInput(Unit, drawPointerHandler),
            ) {
                // Recomputed on every draw so the pointer handler gets the width in bitmap pixels.
                // For example, 4 dp at density 2 is 8 px, and with scale 2 that gives 16; after
                // the 1/scale transform it appears as 8 screen px.
                strokeWidth.value = customStrokeWidth.dp.toPx() * imageScale.value
                withTransform({
                    // Clips to the canvas bounds so strokes that run past the edge do not paint
                    // outside the image area.
                    clipRect(left = 0f, top = 0f, size.width, size.height, ClipOp.Intersect)
                }) {
                    // Draw on same coordinates of the original image
                    // Reading the counter makes the canvas redraw while a stroke is in progress
                    invalidations.value

                    withTransform({
                        // Scaling by 1/imageScale around the origin maps stored bitmap coordinates
                        // back to screen pixels; a point stored at (200,100) with scale 2 draws at
                        // (100,50).
                        scale(1 / imageScale.value, 1 / imageScale.value, Offset.Zero)
                    }) {
                        markups.forEach { selected ->
                            drawPath(
                                selected.path,
                                color = selected.color,
                                style =
                                Stroke(
                                    width = selected.strokeWidth,
                                    miter = selected.strokeWidth,
                                    cap = StrokeCap.Round,
                                ),
                            )
                        }
                    }
                    // start is non-null only between startMarkup and the first move, so a tap that
                    // never moves still shows a dot.
                    start.value?.let { s ->
                        withTransform({
                            scale(1 / imageScale.value, 1 / imageScale.value, Offset.Zero)
                        }) {
                            // The radius is half the stroke width in the same bitmap units, so the
                            // dot matches the later stroke's thickness.
                            drawCircle(
                                color = markupColor.value!!,
                                radius = customStrokeWidth.dp.toPx() * imageScale.value / 2f,
                                center = s,
                            )
                        }
                    }
                    // The unfinished stroke is drawn above the saved ones and skipped while its
                    // path has no segments.
                    markupItem.value?.let { point ->
                        if (!point.path.isEmpty) {
                            withTransform({
                                scale(1 / imageScale.value, 1 / imageScale.value, Offset.Zero)
                            }) {
                                drawPath(
                                    point.path,
                                    color = point.color,
                                    style =
                                    Stroke(
                                        width = point.strokeWidth,
                                        miter = point.strokeWidth,
                                        cap = StrokeCap.Round,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
            // The button's fill shows the current markup color, and tapping it opens the picker.
            if (markupProperties.showInternalButtons) {
                FloatingActionButton(
                    onClick = {
                        showColorPicker.value = true
                    },
                    modifier =
                    Modifier
                        .kmpTestTag("imageMarkupInternalColorPickerButton")
                        .align(Alignment.BottomEnd)
                        .padding(28.dp),
                    shape = CircleShape,
                    containerColor = markupColor.value,
                    elevation =
                    FloatingActionButtonDefaults.elevation(
                        defaultElevation = 24.dp,
                    ),
                ) {
                }
            }
        }
    }
    // Remembering the callback keeps one instance while the dialog stays open. colorPicked builds
    // it from the color and visibility holders.
    if (showColorPicker.value) {
        Dialog(onDismissRequest = { showColorPicker.value = false }) {
            val onColorPicked =
                remember {
                    colorPicked(markupColor, showColorPicker)
                }
            ColorPicker(
                options = ColorPicker.colorOptions,
                onColorPicked = onColorPicked,
                modifier = Modifier.kmpTestTag("imageMarkupColorPicker"),
            )
        }
    }
}

/**
 * Starts a stroke at the touch point converted to bitmap pixels; with scale 2, a touch at (100,50)
 * starts at (200,100). It also sets the dot position, enters drawing mode, creates a path with the
 * current width and color, and bumps the counter so the canvas shows the dot.
 */
internal fun startMarkup(
    start: MutableState<Offset?>,
    mode: MutableState<Int>,
    markupItem: MutableState<MarkupItem?>,
    invalidations: MutableState<Int>,
    positionX: Float,
    positionY: Float,
    imageScale: Float,
    markupColor: Color,
    strokeWidth: Float,
) {
    val position = Offset(positionX * imageScale, positionY * imageScale)
    start.value = position
    mode.value = 1
    val markupItemComposed = MarkupItem(Path(), strokeWidth, markupColor)
    markupItemComposed.path.apply {
        moveTo(position.x, position.y)
    }
    markupItem.value = markupItemComposed
    invalidations.value = invalidations.value + 1
}

/**
 * Returns to idle and clears the unfinished stroke and the dot. It does not add the stroke to the
 * list, so a finished stroke must be passed to onMarkupAdded before this runs.
 */
internal fun resetMarkup(
    mode: MutableState<Int>,
    markupItem: MutableState<MarkupItem?>,
    start: MutableState<Offset?>,
) {
    mode.value = 0
    markupItem.value = null
    start.value = null
}

/**
 * Discards the stroke in progress exactly as resetMarkup does.
 */
internal fun cancelMarkup(
    mode: MutableState<Int>,
    markupItem: MutableState<MarkupItem?>,
    start: MutableState<Offset?>,
) {
    resetMarkup(mode, markupItem, start)
}

/**
 * Extends the current path with one straight segment per pointer change, each converted to bitmap
 * pixels. The dot is cleared first because the path itself is now visible. If no stroke is active,
 * the path is left alone, but the counter still increases once per change.
 */
internal fun moveMarkup(
    start: MutableState<Offset?>,
    markupItem: MutableState<MarkupItem?>,
    invalidations: MutableState<Int>,
    changes: List<PointerInputChange>,
    imageScale: Float,
) {
    start.value = null
    changes.forEach { pointerInputChange ->
        val position =
            Offset(x = pointerInputChange.position.x * imageScale, y = pointerInputChange.position.y * imageScale)
        markupItem.value?.apply {
            this.path.apply {
                lineTo(position.x, position.y)
            }
        }
        // An empty changes list leaves the counter unchanged, so no redraw is requested.
        invalidations.value = invalidations.value + 1
    }
}
