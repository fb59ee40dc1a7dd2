/*
 * Shows a signature attribute as a horizontal row of saved signature images, with a capture dialog
 * where the user picks a sign-off label and draws a signature. TypeViewSignatureComposable owns
 * the Boolean state that opens the dialog and hands it to each SignatureAttachmentItem and to
 * ShowSignatureCaptureDialog, which can flip it. The dialog, its content, the clear button and the
 * canvas all share one ImageMarkupState plus the selected-label and error states. On save the code
 * checks the label, then the strokes, renders them to a bitmap, closes the dialog and passes the
 * result to saveSignature on a background coroutine.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.text.font.FontStyle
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun TypeViewSignatureComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    // The display item is rebuilt on every recomposition because it is not remembered, so it
    // always reflects the current attributeUiState.
    val typeViewItem = attributeUiState.createTypeViewSignatureDisplayItem()

    // A null attachment list is treated as empty, so the row simply renders no items.
    val signatureAttachments: List<SignatureAttachmentDisplayItem> =
        typeViewItem.signatureAttachments ?: emptyList()

    // Created as MutableState rather than a plain value so the attachment items and the dialog can
    // open and close it themselves.
    val signatureDialog = remember { mutableStateOf(false) }
    // The markup state is remembered while the dialog stays open or shut, so recomposition keeps
    // its drawn strokes and each opening starts empty; the properties below are set when it is
    // created.
    val imageMarkupState: ImageMarkupState = remember(signatureDialog.value) {
        ImageMarkupState().apply {
            markupProperties = ImageMarkupProperties(false, 2.0f, Color.Black, true)
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth().background(backgroundColor).padding(8.dp)
    ) {
        LazyRow(
            modifier = Modifier.fillMaxWidth().kmpTestTag("signatureAttachmentList"),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // An attachment produces an item only when it has a path and getImageBitmap returns a
            // bitmap; with three attachments where one path is null, the row shows two items.
            signatureAttachments.forEach { attachmentItem ->
                attachmentItem.signatureAttachmentPath?.let { attachment ->
                    getImageBitmap(attachment)?.let { bitmap ->
                        item {
                            SignatureAttachmentItem(
                                onUiEvent = onUiEvent,
                                signatureAttachment = attachmentItem,
                                showSignatureDialog = signatureDialog,
                                image = bitmap
                            )(this)
                        }
                    }
                }
            }
        }
    }
    // The dialog is composed only while the flag is true, so setting it to false removes the
    // dialog and the state remembered inside it.
    if (signatureDialog.value) {
        ShowSignatureCaptureDialog(
            imageMarkupState = imageMarkupState,
            displayItem = typeViewItem,
            showSignatureDialog = signatureDialog,
            onUiEvent = onUiEvent
        )
    }
}

@Composable
fun ShowSignatureCaptureDialog(
    imageMarkupState: ImageMarkupState,
    displayItem: TypeViewSignatureDisplayItem,
    showSignatureDialog: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // An empty string means no error; the content shows the message only when it is non-empty.
    val errorMsg = remember { mutableStateOf("") }
    // The placeholder text also serves as the "nothing selected" marker that the save check
    // compares against.
    val defaultSelectedSignature = text(SharedRes.strings.please_select)
    val noSignatureGivenErrorMsg = text(SharedRes.strings.no_signature_given)
    val pleaseSelectSignatureErrorMsg = text(SharedRes.strings.please_select_sign_off_from)
    val selectedSignature = remember { mutableStateOf(defaultSelectedSignature) }
    // This runs on every recomposition, so a single-entry list such as ["Inspector"] keeps the
    // selection pinned to "Inspector". A null list leaves the placeholder in place, so saving
    // keeps failing the label check.
    displayItem.signatureLabelList?.let {
        if (it.size == 1) {
            selectedSignature.value = it.first()
        }
    }
    GenericDialog(
        Modifier,
        null,
        GenericDialogProperties(positiveButtonText = text(SharedRes.strings.save)),
        {
            // Only one message is set per attempt, and the label is checked first: with no label
            // and no strokes, the user sees the please-select message.
            when {
                selectedSignature.value == defaultSelectedSignature -> {
                    errorMsg.value = pleaseSelectSignatureErrorMsg
                }

                !imageMarkupState.isMarkupModified() -> {
                    errorMsg.value = noSignatureGivenErrorMsg
                }

                else -> {
                    errorMsg.value = ""
                    // The bitmap is generated before the markup list is cleared below, so the
                    // drawn strokes are what get rendered.
                    val bitmapImage = imageMarkupState.generateImage(null)
                    showSignatureDialog.value = false
                    imageMarkupState.markups.value.clear()
                    // The coroutine scope is not tied to composition, so the save carries on after
                    // the dialog has left the screen, and the dialog closes without waiting for
                    // it.
                    CoroutineScope(Dispatchers.Default).launch {
                        saveSignature(
                            onUiEvent = onUiEvent,
                            typeViewItem = displayItem,
                            bitmap = bitmapImage,
                            selectedSignature = selectedSignature.value
                        )
                    }
                }
            }
        },
        {
            // Dismissing saves nothing; it only clears the message and hides the dialog.
            errorMsg.value = ""
            showSignatureDialog.value = false
        }
    ) {
        SignatureCaptureDialogContent(
            imageMarkupState = imageMarkupState,
            displayItem = displayItem,
            selectedSignature = selectedSignature,
            onUiEvent = onUiEvent,
            errorState = errorMsg
        )
    }
}

@Composable
fun SignatureCaptureDialogContent(
    imageMarkupState: ImageMarkupState,
    displayItem: TypeViewSignatureDisplayItem,
    selectedSignature: MutableState<String>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    errorState: MutableState<String>
) {
    // A null label list gives an empty drop-down, so no label can be picked.
    val signaturesLabelList = displayItem.signatureLabelList ?: emptyList()
    // Local open/closed flag for the drop-down; the button toggles it, the menu uses it as its
    // anchor, and picking an item sets it to false.
    val signatureListDropDown = remember { mutableStateOf(false) }
    val showError = errorState.value

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
            .background(color = Color.Transparent)
            .padding(8.dp)
            .kmpTestTag("signatureCaptureDialog")
    ) {
        Text(
            modifier = Modifier.padding(vertical = 7.dp),
            color = ModusTheme.colors.onSurface,
            text = text(SharedRes.strings.add_signature).uppercase(),
            style = ModusTheme.typography.h5
        )
        Text(
            modifier = Modifier.padding(top = 5.dp, bottom = 3.dp),
            color = ModusTheme.colors.onSurface,
            text = text(SharedRes.strings.sign_off_from),
            style = ModusTheme.typography.body2
        )
        // The constraints give one maxWidth, which both the button and the drop-down use so they
        // line up at the same width.
        BoxWithConstraints {
            val constraintScope = this
            OutlinedButton(
                modifier = Modifier.width(constraintScope.maxWidth).kmpTestTag("signatureListSpinnerButton"),
                onClick = {
                    signatureListDropDown.value = !signatureListDropDown.value
                },
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = ModusTheme.colors.surface,
                    contentColor = ModusTheme.colors.onSurface
                )
            ) {
                SignatureListButtonContent(selectedSignature.value)
            }
            // Selecting an entry closes the menu, stores the label that the save check reads, and
            // reports it through selectSignatureLabel on a background coroutine.
            GenericDropDownMenu(
                label = "",
                itemList = signaturesLabelList.map { it },
                modifier = Modifier.width(constraintScope.maxWidth).kmpTestTag("signatureListDropDown"),
                anchor = signatureListDropDown,
                selectItem = {
                    signatureListDropDown.value = false
                    selectedSignature.value = it
                    CoroutineScope(Dispatchers.Default).launch {
                        selectSignatureLabel(
                            onUiEvent = onUiEvent,
                            selectedSignature = selectedSignature.value
                        )
                    }
                }
            )
        }
        // The error line takes up no space until a save attempt fails, and animateContentSize on
        // the column smooths the change.
        if (showError.isNotEmpty()) {
            Text(
                modifier = Modifier.padding(top = 5.dp, bottom = 3.dp),
                color = ModusTheme.colors.error,
                text = showError,
                style = ModusTheme.typography.smallText
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Both children of the row align by baseline, so the prompt text and the clear button
            // text sit on one line.
            Text(
                modifier = Modifier.padding(5.dp).alignByBaseline(),
                fontStyle = FontStyle.Italic,
                text = text(SharedRes.strings.please_sign_here),
                style = ModusTheme.typography.body2
            )
            Box(
                modifier = Modifier.alignByBaseline().kmpTestTag("clearSignatureButton"),
                contentAlignment = Alignment.TopStart
            ) {
                ClearCanvasButton(imageMarkupState = imageMarkupState)
            }
        }
        // The canvas sits inside the dashed fixed-height frame defined at the end of the file.
        dashedBorder {
            SignatureCanvas(imageMarkupState = imageMarkupState)
        }
    }
}

@Composable
private fun ClearCanvasButton(imageMarkupState: ImageMarkupState) {
    // Clearing acts on the shared markup state, so whatever remains drawn on it is what the save
    // check and generateImage later see.
    ModusButton(
        buttonText = text(SharedRes.strings.clear),
        size = ButtonSize.SMALL,
        buttonStyle = ButtonStyle.TEXT_ONLY,
        onClick = {
            imageMarkupState.clearCanvas()
        }
    )
}

@Composable
fun SignatureCanvas(imageMarkupState: ImageMarkupState) {
    // The view draws into the same ImageMarkupState that the dialog checks with isMarkupModified
    // and renders with generateImage.
    ImageMarkupView(Modifier, false, imageMarkupState, null, {}, {})
}

// Fixed-height row framed by a dashed border in the primary variant color
@Composable
private inline fun dashedBorder(content: @Composable RowScope.() -> Unit) {
    val borderColor = ModusTheme.colors.primaryVariant
    // The border is drawn behind the content through drawBehind, so it does not change the layout
    // size of the canvas inside it.
    Row(
        modifier = Modifier.fillMaxWidth().height(160.dp).drawBehind(
            dashedBorderDrawer(color = borderColor)
        ).kmpTestTag("signatureCanvasView"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // The content is placed in RowScope and centered both vertically and horizontally within
        // the frame.
        content()
    }
}
