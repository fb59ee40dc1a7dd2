/*
 * Renders a signature field for an attribute editor and hosts the dialog used to draw a signature.
 * TypeViewSignatureComposable filters the item's attachments to its own column. For each one it
 * shows a thumbnail with a delete control, a download or progress indicator, or an empty box, and
 * it turns taps into AttributeEditorUiEvent calls to onUiEvent. Drawing goes through
 * ShowSignatureCaptureDialog, which shares one remembered ImageMarkupState and a MutableState
 * visibility flag with its caller. SignatureCaptureDialogContent lays out the canvas and buttons,
 * and on Add the markups become a bitmap sent as OnSaveSignature. SignatureBox supplies the dashed
 * rounded frame used both in the field and around the canvas.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ImageMarkupProperties
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupState
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupView
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.util.getFullResImageBitMap
import com.welvavex.util.getImageBitmap
import dev.icerock.moko.resources.compose.painterResource

/**
 * Width-to-height ratio of a thumbnail; combined with the 32dp height it fixes the thumbnail
 * width.
 */
private val THUMBNAIL_ASPECT_RATIO = 1.57F
private val THUMBNAIL_HEIGHT_DP = 32
/**
 * Truncated to whole dp: 32 × 1.57 = 50.24, so the width is 50dp.
 */
private val THUMBNAIL_WIDTH_DP = ((THUMBNAIL_HEIGHT_DP * THUMBNAIL_ASPECT_RATIO).toInt())
/**
 * Stroke width handed to the markup properties of the drawing state below; kept public and typed
 * as Float.
 */
val SIGNATURE_STROKE_WIDTH_DP = 4f


/**
 * Entry composable for one signature attribute. The display item built from attributeUiState
 * becomes the receiver of run, so its members are used unqualified below, and the same item is
 * passed to the dialog as displayItem.
 */
@Composable
fun TypeViewSignatureComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    val typeViewSignatureDisplayItem = createTypeViewSignatureDisplayItem(
        attributeUiState
    )
    typeViewSignatureDisplayItem.run {

        // Keeps only attachments whose columnName matches this attribute's column. A null list
        // stays null and nothing is drawn inside the Column, while an empty list shows the
        // draw-signature prompt.
        val signatureAttachments = signatureAttachments?.filter {
            it.columnName == attributeColumnName
        }

        // One requester for the whole field; tapping any label moves focus to the focusable Column
        // below.
        val focusRequester = remember { FocusRequester() }

        // Keyed on showError and read-only state, so the value is recomputed whenever either
        // changes.
        val isError = remember(showError, isReadOnlyView()) {
            // True only when an error is to be shown and the view is not read-only, so read-only
            // fields never get the error tint.
            mutableStateOf(
                showError &&
                !isReadOnlyView()
            )
        }

        // The error container colour is used only while isError holds; otherwise Color.Unspecified
        // is passed to background.
        val background = if (isError.value) {
            ModusTheme.colors.errorContainer
        } else {
            Color.Unspecified
        }

        // Drawing state shared by every box in this field and by the dialog. It is remembered
        // without keys, so markups survive recomposition and must be cleared explicitly before
        // each opening.
        val imageMarkupState = remember {
            ImageMarkupState().also {
                it.markupProperties = ImageMarkupProperties(
                    false,
                    SIGNATURE_STROKE_WIDTH_DP,
                    Color.Black,
                    true
                )
            }
        }

        // Visibility of the capture dialog; the dialog reads it and closes itself by setting it to
        // false.
        val showSignatureDialog = remember {
            mutableStateOf(false)
        }

        val density = LocalDensity.current
        // Thumbnail size converted to pixels for decoding; at density 2.0, 32dp gives 64px high
        // and 50dp gives 100px wide.
        val thumbNailHeightPixels = with(density) { THUMBNAIL_HEIGHT_DP.dp.toPx() }.toInt()
        val thumbNailWidthPixels = with(density) { THUMBNAIL_WIDTH_DP.dp.toPx() }.toInt()
        // Path of a stored signature being redrawn, with null meaning a new signature. It decides
        // both isUpdateFlow and the initial image of the dialog.
        val signaturePathForUpdate = remember { mutableStateOf<String?>(null) }

        // background comes before padding, so the error tint also covers the 16dp side padding.
        Column(
            modifier = Modifier
                .background(background)
                .padding(
                    start = 16.dp,
                    end = 16.dp
                )
                .focusRequester(focusRequester)
                .focusable()
                .kmpTestTag("typeViewJsonContainer")
        ) {

            signatureAttachments?.let {
                // Nothing left after filtering: show the label and, when editable, a prompt box
                // that opens a blank dialog.
                if (it.isEmpty()) {
                    FieldLabel(
                        label = label,
                        testTagPrefix = "typeViewJsonLabel",
                        isMandatory = mandatory,
                        canDisplayFieldNotEditedIcon = !isReadOnlyView()
                    ) {
                        focusRequester.requestFocus()
                    }

                    if (attributeUiState.editable) {
                        Spacer(modifier = Modifier.weight(1f))
                        // The check is != false, so a null config or a null result counts as
                        // visible and only an explicit false hides the box.
                        if (attributeUiState.config?.isAddButtonVisible() != false) {
                            // The update path and old markups are reset before opening, so the
                            // dialog starts blank and saves as a new signature, with isReset false
                            // unless Clear is pressed.
                            SignatureBox(
                                modifier = Modifier.kmpTestTag("signatureBox"),
                                onClick = {
                                    signaturePathForUpdate.value = null
                                    imageMarkupState.markups.value.clear()
                                    showSignatureDialog.value = true
                                },
                                content = {
                                    Text(
                                        text = text(SharedRes.strings.draw_signature),
                                        color = ModusTheme.colors.onSurface
                                    )
                                }
                            )
                        }
                    }
                }
                // Each matching attachment gets its own label and box, so with several attachments
                // the label repeats.
                it.forEach {
                    // Not remembered: the state is recreated on every composition
                    val bitMapThumbnail by derivedStateOf {
                        // Decodes the stored file scaled to the thumbnail pixel size; a null path
                        // or a null decode leaves no thumbnail.
                        it.signatureAttachmentPath?.let {
                            getImageBitmap(
                                path = it,
                                targetWidth = thumbNailWidthPixels,
                                targetHeight = thumbNailHeightPixels
                            )
                        }
                    }
                    // Only SYNCED counts as downloaded; every other status takes the
                    // not-downloaded branches below.
                    val isSignatureDownloaded by derivedStateOf {
                        it.syncStatus == AttachmentSyncStatus.SYNCED
                    }

                    FieldLabel(
                        label = label,
                        testTagPrefix = "typeViewJsonLabel",
                        isMandatory = mandatory,
                        canDisplayFieldNotEditedIcon = !isReadOnlyView()
                    ) {
                        focusRequester.requestFocus()
                    }

                    if (attributeUiState.editable) {
                        Spacer(modifier = Modifier.weight(1f))
                        if (attributeUiState.config?.isAddButtonVisible() != false) {
                            // Content depends on state. Synced with a thumbnail shows the image
                            // plus a delete icon, and not synced shows progress or a download
                            // icon. Synced without a thumbnail passes null, which gives the plain
                            // fixed-height empty box.
                            SignatureBox(
                                content = if (bitMapThumbnail != null && isSignatureDownloaded) {
                                    {
                                        // Height is fixed at 32dp with a minimum width of 57dp (50
                                        // + 7); Crop fills that area while keeping the bitmap's
                                        // aspect ratio.
                                        Image(
                                            modifier = Modifier
                                                .height(THUMBNAIL_HEIGHT_DP.dp)
                                                .defaultMinSize(minWidth = (THUMBNAIL_WIDTH_DP + 7).dp)
                                                .kmpTestTag("signatureImage"),
                                            bitmap = bitMapThumbnail!!,
                                            contentDescription = "Signature",
                                            contentScale = ContentScale.Crop
                                        )
                                        // Delete control pinned to the box's right end with its
                                        // own clickable; it emits OnDeleteSignature for this
                                        // attachment rather than the box's onClick.
                                        Image(
                                            modifier = Modifier
                                                .size(24.dp)
                                                .align(Alignment.CenterEnd)
                                                .kmpTestTag("deleteSignature")
                                                .clip(CircleShape)
                                                .clickable {
                                                    onUiEvent.invoke(
                                                        AttributeEditorUiEvent.OnDeleteSignature(
                                                            signatureAttachment = it
                                                        )
                                                    )
                                                },
                                            painter = painterResource(SharedRes.images.delete_outline),
                                            contentDescription = "Delete",
                                            contentScale = ContentScale.Crop
                                        )
                                    }
                                } else {
                                    // Not synced: a 55dp-high centred indicator. Synced without a
                                    // thumbnail falls to the null branch.
                                    if (!isSignatureDownloaded) {
                                        {
                                            Box(
                                                modifier = Modifier.height(55.dp).fillMaxWidth(),
                                                contentAlignment = Alignment.Center
                                            ) {
                                                // DOWNLOADING shows a spinner; any other non-synced
                                                // status shows the download icon that invites a tap.
                                                when (it.syncStatus) {
                                                    AttachmentSyncStatus.DOWNLOADING -> CircularProgressIndicator(
                                                        modifier = Modifier
                                                            .size(30.dp)
                                                            .semantics {
                                                                this.contentDescription =
                                                                    "Signature Attachment Downloading in Progress"
                                                            },
                                                        color = ModusTheme.colors.primary
                                                    )

                                                    else -> Icon(
                                                        modifier = Modifier
                                                            .size(50.dp)
                                                            .padding(horizontal = 3.dp, vertical = 2.dp)
                                                            .kmpTestTag("downloadSignatureIcon"),
                                                        painter = painterResource(SharedRes.images.ic_download),
                                                        contentDescription = "Signature Attachment yet to download",
                                                        tint = ModusTheme.colors.onSurface
                                                    )
                                                }
                                            }
                                        }
                                    } else null
                                },
                                modifier = Modifier.kmpTestTag("signatureBox"),
                                onClick = {
                                    // if the attachment is downloaded and signature is not deleted
                                    // then load the configured signature
                                    if (isSignatureDownloaded && bitMapThumbnail != null) {
                                        // The tap handling mirrors the content choice, so what the
                                        // user sees matches what a tap does.
                                        onUiEvent.invoke(
                                            AttributeEditorUiEvent.ViewSignatureAttachment(
                                                it
                                            )
                                        )
                                    } else {
                                        if (isSignatureDownloaded) {
                                            // if signature is downloaded and image null then it is signature delete case
                                            // show the signature canvas for creation
                                            signaturePathForUpdate.value = it.signatureAttachmentPath
                                            // Old markups are cleared before the dialog opens over
                                            // the stored signature's path.
                                            imageMarkupState.markups.value.clear()
                                            showSignatureDialog.value = true
                                        } else {
                                            // signature is not downloaded, trigger download
                                            onUiEvent.invoke(
                                                AttributeEditorUiEvent.DownloadSignatureAttachment(
                                                    it
                                                )
                                            )
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }

        // The dialog is composed only while the flag is true. Leaving composition discards its
        // remembered isCleared, so each opening starts uncleared.
        if (showSignatureDialog.value) {
            ShowSignatureCaptureDialog(
                imageMarkupState = imageMarkupState,
                displayItem = this,
                showSignatureDialog = showSignatureDialog,
                isUpdateFlow = signaturePathForUpdate.value != null,
                onUiEvent = onUiEvent,
                initialSignaturePath = signaturePathForUpdate.value
            )
        }
    }

}

/**
 * Dialog host that owns the cleared flag and builds the save event; isUpdateFlow and
 * initialSignaturePath both come from the caller's update path.
 */
@Composable
fun ShowSignatureCaptureDialog(
    imageMarkupState: ImageMarkupState,
    displayItem: TypeViewSignatureDisplayItem,
    isUpdateFlow: Boolean,
    showSignatureDialog: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    initialSignaturePath: String? = null,
) {
    var isCleared by remember { mutableStateOf(false) }
    val message = text(SharedRes.strings.no_signature_given)

    // Full-resolution stored image handed to generateImage. It is recomputed when the path or the
    // flag changes, and becomes null once cleared or when there is no path.
    val initialBitmap = remember(initialSignaturePath, isCleared) {
        if (isCleared) null else initialSignaturePath?.let { getFullResImageBitMap(it) }
    }

    // With no stored signature the cleared flag is reset once the canvas has no markups, so a new
    // signature is not saved as a reset. Over a stored one it holds, keeping that image dropped.
    LaunchedEffect(imageMarkupState.markups.value, isCleared) {
        // The initialSignaturePath check makes this reset apply only to new signatures.
        if (imageMarkupState.markups.value.isEmpty() && isCleared && initialSignaturePath == null) {
            isCleared = false
        }
    }

    // Generates the bitmap from the markups and initialBitmap before clearing the markups and
    // hiding the dialog. isReset is true when redrawing a stored signature or after Clear; a new
    // signature drawn without Clear sends false.
    val onAddClicked: () -> Unit = {
        val bitmap = imageMarkupState.generateImage(initialBitmap)
        showSignatureDialog.value = false
        imageMarkupState.markups.value.clear()
        onUiEvent.invoke(
            AttributeEditorUiEvent.OnSaveSignature(
                attributeColumnName = displayItem.attributeColumnName,
                imageBitmap = bitmap,
                isReset = isUpdateFlow || isCleared
            )
        )
    }

    // Shared by outside taps, the close icon and Cancel; it hides the dialog and discards the
    // markups without sending any event.
    val onDismissClicked: () -> Unit = {
        showSignatureDialog.value = false
        imageMarkupState.markups.value.clear()
    }

    // Dismissing the platform dialog runs the same path as Cancel.
    Dialog(onDismissRequest = onDismissClicked) {
        SignatureCaptureDialogContent(
            imageMarkupState = imageMarkupState,
            closeDialog = onDismissClicked,
            onAdd = onAddClicked,
            initialSignaturePath = initialSignaturePath,
            isCleared = isCleared,
            onCleared = { isCleared = true }
        )
    }
}

/**
 * Dialog body with a title row and close icon, a framed canvas with a Clear button, then Cancel
 * and Add. Clear reports through onCleared, while Add and close are left to the host.
 */
@Composable
fun SignatureCaptureDialogContent(
    imageMarkupState: ImageMarkupState,
    closeDialog: () -> Unit,
    onAdd: () -> Unit,
    initialSignaturePath: String?,
    isCleared: Boolean,
    onCleared: () -> Unit,
) {
    // One fixed width is used for the outer column, the inner column and the canvas box.
    val signatureBoxWidth = 393.5.dp
    Card(
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
    ) {
        // animateContentSize animates any change in the column's measured size.
        Column(
            modifier = Modifier
                .width(signatureBoxWidth)
                .animateContentSize()
                .padding(16.dp)
                .kmpTestTag("signatureCaptureDialog")
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = text(SharedRes.strings.draw_signature).uppercase(),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.h4
                )
                IconButton(
                    onClick = closeDialog) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close"
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            // isDynamicHeight makes 52dp a minimum, so the frame grows to fit the canvas, divider
            // and button.
            SignatureBox(
                isDynamicHeight = true,
                content = {
                    Column(
                        modifier = Modifier.width(signatureBoxWidth),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Height follows width: 393.5 / 1.5744681 ≈ 250dp when the full width is
                        // available.
                        Box(
                            modifier = Modifier.width(signatureBoxWidth)
                                .aspectRatio(1.5744681f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Passing null once cleared drops the stored image from the canvas,
                            // matching the null initialBitmap in the host.
                            SignatureCanvas(
                                imageMarkupState = imageMarkupState,
                                path = if (isCleared) null else initialSignaturePath,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                        HorizontalDivider(
                            modifier = Modifier.padding(
                                start = 16.dp,
                                top = 5.dp,
                                end = 16.dp,
                                bottom = 20.dp
                            ),
                        )
                        ClearCanvasButton(imageMarkupState, onCleared)
                        Spacer(modifier = Modifier.height(25.dp))
                    }
                }
            )

            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel uses the same closeDialog as the close icon, so it discards the drawing.
                ModusButton(
                    style = ButtonStyle.OUTLINE_SECONDARY,
                    onClick = closeDialog,
                    text = text(SharedRes.strings.cancel),
                    modifier = Modifier.kmpTestTag("signatureDialogDismissButton")
                )

                Spacer(modifier = Modifier.size(20.dp))

                // Add runs the host's onAddClicked, which saves and closes.
                ModusButton(
                    style = ButtonStyle.PRIMARY,
                    onClick = onAdd,
                    text = text(SharedRes.strings.add),
                    modifier = Modifier.kmpTestTag("onAddSignatureButton")
                )
            }

        }
    }
}

/**
 * Clears the drawing state first, then reports the clear so the host drops the stored base image
 * and the canvas path.
 */
@Composable
private fun ClearCanvasButton(
    imageMarkupState: ImageMarkupState,
    onCleared: () -> Unit,
) {
    ModusButton(
        text = text(SharedRes.strings.clear_signature),
        size = ButtonSize.SMALL,
        style = ButtonStyle.TEXT_ONLY,
        onClick = {
            imageMarkupState.clearCanvas()
            onCleared()
        }
    )
}

/**
 * Thin wrapper over ImageMarkupView fixed to drawing rather than selection mode, with rotate and
 * close as no-ops; path is forwarded unchanged.
 */
@Composable
fun SignatureCanvas(
    imageMarkupState: ImageMarkupState,
    path: String? = null,
    modifier: Modifier = Modifier
) {
    return ImageMarkupView(
        modifier = modifier,
        isSelectionMode = false,
        imageMarkupState = imageMarkupState,
        path = path,
        onRotate = {},
        closeImageMarkup = {}
    )
}

/**
 * Dashed rounded frame used for the field and the dialog canvas; it is clickable only when onClick
 * is given.
 */
@Composable
fun SignatureBox(
    modifier: Modifier = Modifier,
    isDynamicHeight: Boolean = false,
    onClick: (() -> Unit)? = null,
    content: @Composable (BoxScope.() -> Unit)? = null,
) {
    val cornerRadius = 4.dp
    val borderWidth = 2.dp
    // Dash and gap lengths go straight into the path effect, so they are pixels, not dp.
    val dashLength = 16f
    val gapLength = 12f
    val height = 52.dp
    val horizontalPadding = PaddingValues(start = 16.dp)
    val normalPadding = PaddingValues(4.dp)

    val density = LocalDensity.current
    // Border width and corner radius converted to pixels for drawing; at density 3.0 the stroke is
    // 6px and the radius 12px.
    val strokeWidthPx = with(density) { borderWidth.toPx() }
    val cornerRadiusPx = with(density) { cornerRadius.toPx() }

    val pathEffect = PathEffect.dashPathEffect(
        floatArrayOf(dashLength, gapLength), 0f
    )
    val stroke = Stroke(
        width = strokeWidthPx,
        pathEffect = pathEffect
    )
    val dashColor = ModusTheme.colors.secondaryContainer
    // The caller's modifier comes first in the chain, ahead of the fill, clip, background and
    // border.
    var boxModifier =
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(cornerRadius))
            .background(MaterialTheme.colorScheme.surface)
            .drawBehind {
                // Drawn after the background and behind the content. The stroke is centred on the
                // box edge, and the earlier clip trims its outer half.
                drawRoundRect(
                    color = dashColor,
                    cornerRadius = CornerRadius(cornerRadiusPx),
                    style = stroke
                )
            }
            .then(
                if (!isDynamicHeight && content == null) {
                    // With no content and a fixed height, the box is exactly 52dp with start
                    // padding only. Otherwise 52dp is a minimum and 4dp padding goes on every
                    // side, so content can make it taller.
                    Modifier
                        .height(height)
                        .padding(horizontalPadding)
                } else {
                    Modifier
                        .heightIn(min = height)
                        .padding(normalPadding)
                }
            )

    // Without onClick no clickable is added, so the box has no click handling of its own.
    if (onClick != null) {
        boxModifier = boxModifier.clickable(onClick = onClick)
    }

    // Content is aligned to the vertical centre at the start edge, and a null content leaves the
    // frame empty.
    Box(
        modifier = boxModifier,
        contentAlignment = Alignment.CenterStart
    ) {
        if (content != null) {
            content()
        }
    }

}
