/*
 * Shows a signature attribute as a horizontal strip of signature images and lets the user capture
 * a new signature in a dialog. TypeViewSignatureComposable builds a display item from the
 * attribute state and renders one tile for each attachment whose image loads. It owns two pieces
 * of state that it shares with the dialog: the open flag, and an ImageMarkupState keyed on that
 * flag. Tile taps, download taps, dropdown picks and saves all run by building an action object
 * and invoking it on a new Dispatchers.Default coroutine scope. The dialog checks for a sign-off
 * choice and a drawn mark before it captures the image, closes and saves.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.GenericDropDownMenu
import com.welvavex.kmp.compose.ui.common.ImageMarkupProperties
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupState
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupView
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.util.getImageBitmap
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/* Renders a scrollable horizontal list of the signature attachment images, each in a
 box with the signature name at the bottom.
 * Selecting the download icon of an attachment not yet downloaded downloads it.
 * The signature capture dialog picks a signature type from a dropdown list; with a single
   signature label it is preselected.
 * */
@Composable
fun TypeViewSignatureComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    // The display item is rebuilt from attributeUiState on every recomposition rather than
    // remembered, so it always reflects the latest attribute state.
    val displayItem = attributeUiState.createTypeViewSignatureDisplayItem()
    // A null attachment list is treated as empty, which leaves the row with no items.
    val signatureAttachments = displayItem.signatureAttachments ?: emptyList()
    // The dialog's own Clear button and Save action take the place of the canvas's built-in ones,
    // so those are hidden here. This instance is remembered while the dialog stays open or shut, so
    // recomposition keeps the strokes drawn in the dialog and each opening starts empty.
    val showSignatureDialog = remember { mutableStateOf(false) }
    val imageMarkupState = remember(showSignatureDialog.value) {
        // The markup properties are set inside apply, before the state is handed to any view, so
        // every stroke on a fresh canvas uses a width of 2 in black.
        ImageMarkupState().apply {
            this.markupProperties =
                ImageMarkupProperties(
                    strokeWidth = 2f,
                    color = Color.Black,
                    showInternalButtons = false
                )
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(8.dp)
    ) {
        //Display all signature attachments in a scrollable row
        LazyRow(
            modifier = Modifier.fillMaxWidth().kmpTestTag("signatureAttachmentList"),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The index is ignored. Each attachment is checked while the row's content is being
            // built, so getImageBitmap runs for every attachment here, not only for the visible
            // ones.
            signatureAttachments.forEachIndexed { _, signatureAttachment ->
                signatureAttachment.signatureAttachmentPath?.let {
                    val imageBitmap = getImageBitmap(it)
                    // A tile is added only when the path is non-null and a bitmap loads from it.
                    // An attachment with no path or an unreadable image produces no tile at all,
                    // even if it is not yet downloaded.
                    if (imageBitmap != null) {
                        item {
                            Row(
                                modifier = Modifier
                                    .size(180.dp)
                                    .padding(10.dp)
                                    .background(Color.White)
                                    .kmpTestTag("signatureAttachmentListItem"),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Tapping anywhere on the tile launches SignatureItemClickAction
                                // on its own Dispatchers.Default scope. The action is given
                                // onUiEvent, the attachment and the dialog open flag, and it is
                                // invoked with that scope as its argument.
                                Box(modifier = Modifier.size(180.dp).clickable {
                                    CoroutineScope(Dispatchers.Default).launch {
                                        SignatureItemClickAction(onUiEvent, signatureAttachment, showSignatureDialog)(this)
                                    }
                                }) {
                                    //for downloaded attachment
                                    if (signatureAttachment.isDownloaded) {
                                        // The loaded bitmap is drawn only when isDownloaded is
                                        // true. Otherwise the download icon takes its place, even
                                        // though the bitmap was loaded.
                                        Image(
                                            bitmap = imageBitmap,
                                            contentDescription = "Signature Attachment",
                                            modifier = Modifier.size(180.dp),
                                            contentScale = ContentScale.Fit
                                        )
                                    }
                                    //for downloadable attachment yet to be downloaded
                                    else {
                                        // The icon carries its own clickable inside the tile's
                                        // clickable, so a tap on the 100dp icon runs the download
                                        // action, and a tap elsewhere on the tile runs the item
                                        // click action.
                                        Image(
                                            painter = painterResource(SharedRes.images.ic_download),
                                            contentDescription = "Attachment yet to download",
                                            modifier = Modifier.size(100.dp)
                                                .align(Alignment.Center)
                                                .clickable {
                                                    CoroutineScope(Dispatchers.Default).launch {
                                                        DownloadSignatureAction(onUiEvent, signatureAttachment)(this)
                                                    }
                                                }
                                        )
                                    }
                                    //signature name
                                    Text(
                                        text = signatureAttachment.signatureLabel,
                                        modifier = Modifier.width(
                                            180.dp
                                        ).align(Alignment.BottomCenter)
                                            .background(
                                                ModusTheme.colors.secondary.copy(
                                                    alpha = 0.6f
                                                )
                                            )
                                            .padding(5.dp),
                                        color = ModusTheme.colors.onSecondary,
                                        style = ModusTheme.typography.h5,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog sits outside the Column and is composed only while the flag is true. Because of
    // this, its remembered state is discarded each time it closes.
    if (showSignatureDialog.value) {
        ShowSignatureCaptureDialog(imageMarkupState, displayItem, showSignatureDialog, onUiEvent)
    }
}

@Composable
fun ShowSignatureCaptureDialog(
    imageMarkupState: ImageMarkupState,
    displayItem: TypeViewSignatureDisplayItem,
    showSignatureDialog: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // An empty string means there is no error. The content composable shows the error text only
    // when this string is non-empty.
    val errorState = remember { mutableStateOf("") }
    // The localized placeholder doubles as the "nothing selected" marker. Selection is checked by
    // string equality with it, so a label whose text matched it would count as unselected.
    val pleaseSelect = text(SharedRes.strings.please_select)
    val signatureMarkupErrorMessage = text(SharedRes.strings.no_signature_given)
    val signatureDropDownErrorMessage =
        text(SharedRes.strings.please_select_sign_off_from)
    // Remembered only while the dialog is composed, so each opening starts back at the
    // placeholder.
    val selectedSignature =
        remember { mutableStateOf(pleaseSelect) }
    // This runs on every recomposition. With exactly one label, for example a list holding only
    // "Inspector", that label is forced in and the dropdown check on confirm passes. With zero
    // labels, several labels or a null list, the current selection is left alone.
    displayItem.signatureLabelList?.let {
        if (it.size == 1) {
            selectedSignature.value = it.first()
        }
    }
    // The body content and the confirm check both work on the same selectedSignature and
    // errorState holders, so an error set on confirm appears in the body on the next
    // recomposition.
    GenericDialog(
        modifier = Modifier,
        value = null,
        customDialogBodyContent = {
            SignatureCaptureDialogContent(
                imageMarkupState,
                displayItem,
                selectedSignature,
                onUiEvent,
                errorState
            )
        },
        onConfirmButton = {
            if (selectedSignature.value == pleaseSelect) {
                // The checks run in order. If no sign-off is chosen and nothing is drawn, only the
                // dropdown message is shown; the missing-signature message appears only after a
                // sign-off is picked.
                errorState.value = signatureDropDownErrorMessage
            } else if (!imageMarkupState.isMarkupModified) {
                errorState.value = signatureMarkupErrorMessage
            } else {
                errorState.value = ""
                // The image is generated before the flag is cleared and the markups are emptied,
                // so the data passed to the save action is taken from the strokes drawn in this
                // session.
                val imageData = imageMarkupState.generateImage(null)
                // Clearing the flag removes the dialog. It also changes the remember key in the
                // parent, so the next opening gets a new ImageMarkupState.
                showSignatureDialog.value = false
                // The markup list is cleared in place on the current state object.
                imageMarkupState.markups.value.clear()
                CoroutineScope(Dispatchers.Default).launch {
                    // The MutableState holder itself is passed to the action, not its current
                    // string.
                    SaveSignatureAction(onUiEvent, displayItem, imageData, selectedSignature)(this)
                }
            }
        },
        onDismissButton = {
            errorState.value = ""
            showSignatureDialog.value = false
        },
        dialogProperties = GenericDialogProperties(
            positiveButtonText = text(SharedRes.strings.save)
        )
    )
}

@Composable
fun SignatureCaptureDialogContent(
    imageMarkupState: ImageMarkupState,
    displayItem: TypeViewSignatureDisplayItem,
    selectedSignature: MutableState<String>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    errorState: MutableState<String>
) {
    // A null label list gives the dropdown nothing to offer. The button then keeps showing the
    // placeholder, and confirming keeps reporting the dropdown error.
    val signaturesLabelList = displayItem.signatureLabelList ?: emptyList()
    val showSignatureListDropdown = remember { mutableStateOf(false) }
    // Reading errorState.value here subscribes this composable to it, so any change made in the
    // confirm handler recomposes the error line.
    val showError = errorState.value
    Column(
        modifier = Modifier.fillMaxWidth()
            .animateContentSize()
            .background(Color.Transparent).padding(8.dp)
            .kmpTestTag("signatureCaptureDialog")
    ) {
        Text(
            text = text(SharedRes.strings.add_signature).uppercase(),
            modifier = Modifier.padding(vertical = 7.dp),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.h5,
        )
        Text(
            text = text(SharedRes.strings.sign_off_from),
            modifier = Modifier.padding(top = 5.dp, bottom = 3.dp),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2,
        )
        //Signature type selection dropdown list
        BoxWithConstraints {
            // Each click toggles the same flag that GenericDropDownMenu receives. The button and
            // the menu both take maxWidth from BoxWithConstraints, so they share the width of the
            // dialog body.
            OutlinedButton(
                onClick = { showSignatureListDropdown.value = !showSignatureListDropdown.value },
                modifier = Modifier.width(maxWidth).kmpTestTag("signatureListSpinnerButton"),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = ModusTheme.colors.surface,
                    contentColor = ModusTheme.colors.onSurface
                )
            ) {
                Text(
                    text = selectedSignature.value,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = ModusTheme.typography.body1
                )
                Icon(
                    Icons.Filled.ArrowDropDown,
                    contentDescription = "Dropdown - Signature Type"
                )
            }
            // The menu gets a mutable copy of the label list, the selection callback, the shared
            // visibility flag and a modifier. The first argument is passed as an empty string.
            GenericDropDownMenu(
                "",
                signaturesLabelList.toMutableList(),
                {
                    // The callback first closes the menu and then stores the pick. Only after that
                    // does it launch OnSignatureSelectedAction, passing it the state holder, which
                    // by then holds the new value.
                    showSignatureListDropdown.value = false
                    // Picking a label does not reset errorState. A dropdown error already shown
                    // stays until the next confirm or dismiss.
                    selectedSignature.value = it
                    CoroutineScope(Dispatchers.Default).launch {
                        OnSignatureSelectedAction(onUiEvent, selectedSignature)(this)
                    }
                },
                showSignatureListDropdown,
                Modifier.width(maxWidth).kmpTestTag("signatureListDropDown")
            )
        }
        if (showError.isNotEmpty()) {
            Text(
                text = showError,
                modifier = Modifier.padding(top = 5.dp, bottom = 3.dp),
                color = ModusTheme.colors.error,
                style = ModusTheme.typography.smallText
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The prompt and the Clear button both use alignByBaseline, so their text lines up
            // even though the button has its own padding.
            Text(
                text = text(SharedRes.strings.please_sign_here),
                modifier = Modifier.padding(5.dp).alignByBaseline(),
                fontStyle = FontStyle.Italic,
                style = ModusTheme.typography.body2,
            )
            //Clear button to clear image markup canvas
            Box(modifier = Modifier.alignByBaseline().kmpTestTag("clearSignatureButton")) {
                // The Clear button acts on the same ImageMarkupState that the canvas draws into
                // and that confirm reads from.
                ClearCanvasButton(imageMarkupState)
            }
        }
        //Image markup canvas
        dashedBorder {
            // The canvas fills the centre of the fixed 160dp dashed row.
            SignatureCanvas(imageMarkupState)
        }
    }
}

@Composable
private fun ClearCanvasButton(imageMarkupState: ImageMarkupState) {
    // As a text-only small button, it calls clearCanvas on the shared state and does nothing else.
    ModusButton(
        text = text(SharedRes.strings.clear),
        size = ButtonSize.SMALL,
        style = ButtonStyle.TEXT_ONLY,
        onClick = {
            imageMarkupState.clearCanvas()
        }
    )
}

@Composable
fun SignatureCanvas(imageMarkupState: ImageMarkupState) {
    // No path is given and the top bar is hidden, so the view shows only the blank drawing
    // surface. The trailing lambda is empty.
    ImageMarkupView(
        showTopAppBar = false,
        imageMarkupState = imageMarkupState,
        path = null
    ) {}
}

@Composable
private inline fun dashedBorder(
    content: @Composable RowScope.() -> Unit
) {
    // The theme colour is read here, during composition, because the drawBehind lambda runs in the
    // draw phase, where ModusTheme.colors cannot be read.
    val dashedBorderColor = ModusTheme.colors.primaryVariant
    Row(
        modifier = Modifier.fillMaxWidth().height(160.dp)
            .drawBehind {
                // DashedBorderDrawer is built with the captured colour and invoked with the
                // DrawScope on every draw, behind the canvas content.
                DashedBorderDrawer(dashedBorderColor)(this)
            }.kmpTestTag("signatureCanvasView"),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}
