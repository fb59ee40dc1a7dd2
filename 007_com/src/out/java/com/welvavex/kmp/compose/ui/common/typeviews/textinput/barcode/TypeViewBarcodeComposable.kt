/*
 * Renders one barcode attribute field in an editor, either as a read-only view (collapsible,
 * stand-out, or plain with an attachment link) or as an editable text field with a barcode-scan
 * icon. TypeViewBarcodeComposable builds a display item from the AttributeUiState and owns the
 * focus requesters and the error and warning flags. It passes those MutableStates down to
 * EditViewComposable, which clears and restores them as the user types and leaves the field. Each
 * accepted keystroke emits a ValueChangingEvent through onUiEvent, while the trimmed value is
 * committed through onValueChanged either at once, when the field is unfocused, or on focus loss.
 * The error and warning flags are re-synced from the display item whenever a display item that
 * compares unequal arrives.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.barcode

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.getColorInt
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldTypeAttachmentIcons
import com.welvavex.kmp.compose.ui.common.typeviews.FieldWarningText
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.util.StringUtils
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

@Composable
fun TypeViewBarcodeComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    // Rebuilt on every recomposition from attributeUiState; its equality drives the LaunchedEffect
    // keys here and in EditViewComposable, so a changed item resets the local state.
    val displayItem = createTypeBarcodeDisplayItem(
        attributeUiState
    )

    val focusManager = LocalFocusManager.current
    val parentContainerHasFocus = remember { mutableStateOf(false) }
    val parentContainerFocusRequester = remember { FocusRequester() }
    // Shared with EditViewComposable, which writes it from the text field's focus callback; it
    // decides whether an edit is committed immediately or held until focus leaves.
    val hasFocus = remember { mutableStateOf(false) }
    // Attached to the text field only in edit mode; clicking the label requests it so focus jumps
    // into the field.
    val focusRequester = remember { FocusRequester() }

    // Both flags are forced off in read-only view. They are MutableState rather than derived
    // values so EditViewComposable can clear them while the user types and restore them on blur.
    val errorState =
        remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    val warningState =
        remember { mutableStateOf(displayItem.showWarning && !displayItem.isReadOnlyView) }
    // remember alone would keep the initial flags forever; this effect reapplies them each time a
    // display item that compares unequal arrives.
    LaunchedEffect(displayItem) {
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
        warningState.value = displayItem.showWarning && !displayItem.isReadOnlyView
    }

    // The color string is parsed only when non-empty; null means no category color bar is drawn.
    val categoryColor = if (!displayItem.categoryColor.isNullOrEmpty())
        Color(getColorInt(displayItem.categoryColor)) else null
    Column(
        modifier = Modifier
            .background(
                // error container when an error is shown after saving, otherwise the standard bg color.
                color = if (errorState.value && attributeUiState.saveEvent) {
                    ModusTheme.colors.errorContainer
                } else {
                    backgroundColor
                }
            )
            .padding(horizontal = 16.dp)
    ) {
        // IntrinsicSize.Min gives the row a definite height taken from its children, so a child
        // that fills the height can match the content column beside it.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            categoryColor?.let {
                TextInputCommonComposable.CategoryColorBar(it)
            }

            Column {
                // region Instructions
                Instructions(
                    instructions = displayItem.instructions,
                    testTag = "typeViewStringInstructions"
                )
                // endregion

                // region label and value fields.
                if (displayItem.isReadOnlyView) {
                    // Read-only layouts are chosen in priority order: collapsible wins over
                    // standOut, and only when neither is set does the plain view with the
                    // attachment link render.
                    if (displayItem.collapsible) {
                        ReadOnlyCollapsibleViewComposable(
                            label = displayItem.label,
                            value = displayItem.value)
                    } else if (displayItem.standOut) {
                        ReadOnlyStandoutViewComposable(
                            label = displayItem.label,
                            value = displayItem.value
                        )
                    } else {
                        ReadOnlyViewComposable(
                            displayItem = displayItem,
                            attributeDefinitionId = attributeUiState.attributeDefinitionId
                                ?: "",
                            onPhotoPresentClick = { onUiEvent(it) }
                        )
                    }
                } else {
                    // In this branch the view is never read-only, so labelIsEnabled is always
                    // true. The click callback moves focus into the text field.
                    FieldLabel(
                        label = displayItem.label,
                        testTag = "typeViewStringLabel",
                        showMandatoryIndicator = displayItem.mandatory,
                        labelIsEnabled = !displayItem.isReadOnlyView
                    ) {
                        focusRequester.requestFocus()
                    }

                    // The description is shown only when it is non-blank and compareIgnoreCase
                    // doesn't report it equal to the label, so a description that merely repeats
                    // the label is not shown twice.
                    if (
                        !StringUtils.getStringOrDefault(displayItem.description).isBlank() && StringUtils.compareIgnoreCase(
                            displayItem.description,
                            displayItem.label
                        ) != 0
                    ) {
                        ModusText(
                            text = displayItem.description ?: "",
                            modifier = Modifier.padding(vertical = 4.dp),
                            color = ModusTheme.colors.onSurface
                        )
                    }
                    // The edit field takes all remaining width through weight(1f), leaving the
                    // attachment icons at the trailing end.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(parentContainerFocusRequester)
                            .onFocusChanged { parentContainerHasFocus.value = it.hasFocus },
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            EditViewComposable(
                                hasFocus = hasFocus,
                                focusRequester = focusRequester,
                                displayItem = displayItem,
                                onUiEvent = onUiEvent,
                                onValueChanged = onValueChanged,
                                errorState = errorState,
                                warningState = warningState,
                                saveEvent = attributeUiState.saveEvent,
                            )
                        }

                        val fieldSpecificAttachmentsCount =
                            getFieldSpecificAttachmentsCount(contentAttachmentCount = displayItem.fieldSpecificAttachments)
                        // Attachment icons receive an empty definition id when the state has none,
                        // matching the read-only view's fallback.
                        FieldTypeAttachmentIcons(
                            fieldSpecificAttachmentCount = fieldSpecificAttachmentsCount,
                            attributeColumnName = displayItem.attributeColumnName,
                            attributeDefinitionId = attributeUiState.attributeDefinitionId
                                ?: "",
                            onUiEvent = onUiEvent
                        )
                    }
                }
                // The fill button appears only in edit mode. Focus is cleared before the event is
                // sent, and losing focus is what lets EditViewComposable commit a pending edit.
                if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                    TextInputCommonComposable.CalculateOrFillButtonComposable {
                        focusManager.clearFocus()
                        onUiEvent(
                            AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(
                                attributeName = displayItem.attributeColumnName
                            )
                        )
                    }
                }
                // endregion
            }
        }
        // Error text follows errorState alone; the error container background above additionally
        // needs saveEvent.
        FieldErrorText(
            errorText = displayItem.errorText,
            testTag = "typeViewStringErrorText",
            shouldDisplay = errorState.value
        )
        // Don't show the warning text while an error is shown
        if (!errorState.value)
            // Warning text is skipped entirely while an error is showing, even if warningState is
            // true.
            FieldWarningText(
                warningText = displayItem.warningText,
                testTag = "typeViewStringWarningText",
                shouldDisplay = warningState.value
            )
    }
}

/**
 * Hosts the editable text. It keeps its own copy of the text so typing doesn't wait on a round
 * trip through the caller. It reports every accepted change as ValueChangingEvent and commits the
 * trimmed value as ValueChangedEvent once per edit, either immediately when unfocused or when
 * focus leaves.
 */
@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewStringDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    errorState: MutableState<Boolean>,
    warningState: MutableState<Boolean>,
    saveEvent: Boolean
) {
    val keyboardController = LocalSoftwareKeyboardController.current

    val modifier = Modifier
        .fillMaxWidth().kmpTestTag("typeViewStringTextField")

    // True while an accepted edit has not yet been sent through onValueChanged; the focus callback
    // reads it so a blur without edits commits nothing.
    val valueChanged = remember { mutableStateOf(false) }
    val textState = remember { mutableStateOf(displayItem.value) }
    // Replaces the local text whenever a new display item arrives, discarding any uncommitted
    // local edit.
    LaunchedEffect(displayItem) {
        textState.value = displayItem.value
    }

    // isError is suppressed while saveEvent is set, since the parent then marks the error with the
    // error container background instead. Keyboard Done only hides the keyboard and does not clear
    // focus, so commit still waits for blur.
    ModusOutlineTextField(
        value = textState.value,
        onValueChange = { value ->
            if (value.length <= displayItem.contentLength) {
                // Input longer than contentLength is dropped whole, not truncated: with
                // contentLength 10, an 11-character paste leaves the text unchanged. Accepted
                // input hides the error and warning until focus leaves.
                valueChanged.value = true
                textState.value = value
                errorState.value = false
                warningState.value = false
                onUiEvent(
                    AttributeEditorUiEvent.ValueChangingEvent
                        (attributeName = displayItem.attributeColumnName)
                )
                // Unfocused changes are committed at once and the pending flag is reset. For
                // example, text "  ABC " is sent as "ABC", while textState keeps the spaces.
                if (!hasFocus.value) {
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            attributeName = displayItem.attributeColumnName,
                            value = textState.value.trim()
                        )
                    )
                    valueChanged.value = false
                }
            }
        },
        modifier = if (displayItem.isReadOnlyView) {
            modifier
        } else {
            // Focus tracking and the focus requester are attached only in edit mode.
            modifier
                .focusRequester(focusRequester)
                .onFocusChanged {
                    hasFocus.value = it.hasFocus
                    // A blur with a pending edit commits exactly once. The flags are then restored
                    // from the displayItem captured at the last composition, and the parent's
                    // LaunchedEffect re-syncs them when a new item arrives.
                    if (!it.hasFocus && valueChanged.value) {
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                attributeName = displayItem.attributeColumnName,
                                value = textState.value.trim()
                            )
                        )
                        valueChanged.value = false
                        errorState.value =
                            displayItem.showError && !displayItem.isReadOnlyView
                        warningState.value =
                            displayItem.showWarning && !displayItem.isReadOnlyView
                    }
                }
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboardController?.hide()
            },
        ),
        maxLines = displayItem.maxLines,
        isError = errorState.value && !saveEvent,
        isWarning = warningState.value,
        leadingIcon = {
            Icon(
                painter = painterResource(SharedRes.images.ic_barcode),
                contentDescription = null,
                modifier = Modifier
                    .size(45.dp)
                    .padding(8.dp)
                    .clickable {
                        // Tapping the barcode icon only emits the scan event with the column name;
                        // the text is not changed here.
                        onUiEvent(
                            AttributeEditorUiEvent.OnBarcodeScanClickedEvent(
                                displayItem.attributeColumnName
                            )
                        )
                    },
                tint = ModusTheme.colors.onSurface
            )
        },
    )
}

@Composable
fun ReadOnlyViewComposable(
    displayItem: TypeViewStringDisplayItem,
    attributeDefinitionId: String,
    onPhotoPresentClick: (AttributeEditorUiEvent.ViewAttachmentClickEvent) -> Unit
) {
    // The trailing lambda runs on an attachment click and forwards a ViewAttachmentClickEvent
    // carrying the column name and the definition id passed in.
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = displayItem.label,
        value = displayItem.value,
        attachmentCount = displayItem.attachmentCount
    ) {
        onPhotoPresentClick(
            AttributeEditorUiEvent.ViewAttachmentClickEvent(
                attributeName = displayItem.attributeColumnName,
                attributeDefinitionId = attributeDefinitionId
            )
        )
    }
}
@Composable
fun ReadOnlyCollapsibleViewComposable(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically

    ) {
        // The expansion state lives only in this composition and starts collapsed. The chevron
        // rotation animates between 0 and 180 degrees to follow it.
        val isExpanded = remember { mutableStateOf(false) }
        val rotation by animateFloatAsState(if (isExpanded.value) 180f else 0f)

        Box(
            modifier = Modifier
                .weight(1f)
                .border(1.dp, ModusTheme.colors.onSurfaceVariant, RoundedCornerShape(4.dp))
                .clickable {
                    // The whole bordered box toggles expansion, not just the chevron.
                    isExpanded.value = !isExpanded.value
                }
        ) {
            Column(
                modifier = Modifier.padding(start = 10.dp, end = 10.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = label,
                        modifier = Modifier.weight(1f).kmpTestTag("CollapsableReadOnlyViewLabel"),
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.body
                    )
                    Icon(
                        painter = painterResource(SharedRes.images.chevron_down),
                        contentDescription = "Arrow Icon",
                        modifier = Modifier
                            .size(45.dp)
                            .padding(8.dp)
                            .rotate(rotation)
                            .kmpTestTag("CollapsableReadOnlyViewExpandAndCollapseButton"),
                        tint = ModusTheme.colors.onSurface
                    )
                }
                // The value is composed only while expanded, so a collapsed row shows just the
                // label and chevron.
                if (isExpanded.value) {
                    Text(
                        text = value,
                        modifier = Modifier.padding(bottom = 12.dp).kmpTestTag("CollapsableReadOnlyViewValue"),
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.body,
                    )
                }
            }
        }
    }
}

@Composable
fun ReadOnlyStandoutViewComposable(label: String, value: String){

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The border and fill use fixed color literals, not theme colors, so they don't follow
        // theme changes; both use the theme's button shape.
        Box(
            modifier = Modifier
                .weight(1f)
                .border(1.dp, Color(0xFF217CBB), ModusTheme.shapes.standardButton)
                .background(Color(0xFFDCEDF9), ModusTheme.shapes.standardButton)
        ) {
            Column(
                modifier = Modifier.padding(start = 10.dp, end = 10.dp, top = 5.dp, bottom =5.dp)
            ) {
                Text(
                    text = label,
                    modifier = Modifier
                        .padding(vertical = 4.dp)
                        .kmpTestTag("typeViewInputReadOnlyLabel"),
                    color = ModusTheme.colors.primary,
                    style = ModusTheme.typography.h6
                )
                Text(
                    text = value,
                    modifier = Modifier
                        .padding(bottom = 4.dp)
                        .kmpTestTag("instructionsValue"),
                    color = ModusTheme.colors.primary,
                    overflow = TextOverflow.Ellipsis,
                    style = ModusTheme.typography.body2,
                )
            }
        }
    }
}
