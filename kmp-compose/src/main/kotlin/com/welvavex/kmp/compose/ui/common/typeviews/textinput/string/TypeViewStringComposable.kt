/*
 * Renders one string attribute either as an editable outlined text field or as one of three
 * read-only layouts, all driven by a display item that createDisplayItem builds from
 * AttributeUiState. TypeViewStringComposable picks the layout and owns the error, warning and
 * focus state. It passes that state into EditViewComposable, which keeps the typed text locally
 * and reports it through onValueChanged only when the field is unfocused or loses focus after an
 * edit. Error and warning flags are cleared while typing, recomputed after a value is reported,
 * and re-synced whenever a display item unequal to the previous one arrives.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.string

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.font.FontWeight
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
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.util.StringUtils
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * Lays out the optional category bar, instructions, the chosen read-only or editable body, the
 * optional fill button, and below them at most one of the error or warning messages.
 */
@Composable
fun TypeViewStringComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background,
) {
    // Rebuilt on every recomposition; the LaunchedEffect below is keyed on it, so equality between
    // successive display items decides when derived state is refreshed.
    val displayItem: TypeViewStringDisplayItem =
        attributeUiState.createDisplayItem()
    val focusManager = LocalFocusManager.current
    val isFocusedState = remember { mutableStateOf(false) }
    val focusRequesterParentContainer = remember { FocusRequester() }
    // Passed to EditViewComposable as hasFocus, where it decides whether an edit is reported at
    // once or held until focus is lost.
    val isFocusedEditText = remember { mutableStateOf(false) }
    // Shared by the label's click handler and the text field, so tapping the label moves focus
    // into the field.
    val focusRequester = remember { FocusRequester() }
    // remember computes this only on first composition, and read-only views never start in the
    // error state; later changes come from the LaunchedEffect and from EditViewComposable.
    val isErrorState =
        remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    val isWarningState =
        remember { mutableStateOf(displayItem.showWarning && !displayItem.isReadOnlyView) }
    // Needed because the remembered states above would otherwise keep the values of the first
    // display item forever.
    LaunchedEffect(displayItem) {
        isErrorState.value = displayItem.showError && !displayItem.isReadOnlyView
        isWarningState.value = displayItem.showWarning && !displayItem.isReadOnlyView
    }
    // An empty or null category colour yields null, which skips the colour bar entirely.
    val categoryColor =
        if (!displayItem.categoryColor.isNullOrEmpty()) Color(getColorInt(displayItem.categoryColor)) else null
    val attributeDefId = attributeUiState.attributeDefinitionId ?: ""
    // While saveEvent is set, an error tints the whole block instead of the field outline, since
    // EditViewComposable passes isError as errorState && !saveEvent.
    Column(
        modifier = Modifier
            .background(if (isErrorState.value && attributeUiState.saveEvent) ModusTheme.colors.errorContainer else backgroundColor)
            .padding(horizontal = 16.dp)
    ) {
        // IntrinsicSize.Min bounds the row's height to its children's minimum intrinsic height, so
        // children that fill height get a finite size.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.Top
        ) {
            if (categoryColor != null) {
                TextInputCommonComposable.CategoryColorBar(categoryColor)
            }
            Column {
                Instructions(displayItem.instructions, "typeViewStringInstructions")
                // Collapsible takes precedence over standOut, and only the plain read-only layout
                // offers the attachment click.
                if (displayItem.isReadOnlyView) {
                    if (displayItem.collapsible) {
                        ReadOnlyCollapsibleViewComposable(
                            displayItem.label,
                            displayItem.value,
                        )
                    } else if (displayItem.standOut) {
                        ReadOnlyStandoutViewComposable(displayItem.label, displayItem.value)
                    } else {
                        ReadOnlyViewComposable(displayItem, attributeDefId, onUiEvent)
                    }
                } else {
                    // The mandatory marker and the click-to-focus behaviour apply only in this
                    // editable branch.
                    FieldLabel(
                        displayItem.label,
                        "typeViewStringLabel",
                        displayItem.mandatory,
                        !displayItem.isReadOnlyView
                    ) { focusRequester.requestFocus() }
                    // The description appears only when it is non-blank and
                    // StringUtils.compareIgnoreCase does not report it equal to the label. For
                    // example, a description of "depth" under the label "Depth" is hidden as a
                    // duplicate.
                    if (StringUtils.getStringOrDefault(displayItem.description)
                            .isNotBlank()
                        && StringUtils.compareIgnoreCase(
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

                    //Using parent container
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .focusRequester(focusRequesterParentContainer)
                            .onFocusChanged {
                                isFocusedState.value = it.hasFocus
                            },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // weight(1f) gives the text field all the width left after the attachment
                        // icons are measured.
                        Column(modifier = Modifier.weight(1f)) {
                            EditViewComposable(
                                isFocusedEditText,
                                focusRequester,
                                displayItem,
                                onUiEvent,
                                onValueChanged,
                                isErrorState,
                                isWarningState,
                                attributeUiState.saveEvent
                            )
                        }
                        // The attachment count used for the icons comes from the field-specific
                        // attachments, not from attachmentCount, which only the read-only layout
                        // uses.
                        val count = getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments)
                        FieldTypeAttachmentIcons(
                            count,
                            displayItem.attributeColumnName,
                            attributeDefId,
                            onUiEvent
                        )
                    }
                }
                // The fill button exists only for editable fields with showFillButton set.
                if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                    TextInputCommonComposable.CalculateOrFillButtonComposable {
                        // Clearing focus first lets the text field's focus-loss handler report any
                        // pending edit before the calculate-and-fill event is sent.
                        focusManager.clearFocus()
                        onUiEvent(AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(displayItem.attributeColumnName))
                    }
                }
            }
        }
        FieldErrorText(displayItem.errorText, "typeViewStringErrorText", isErrorState.value)
        // The warning is suppressed while an error is showing, so at most one message is visible.
        if (!isErrorState.value) {
            FieldWarningText(
                displayItem.warningText,
                "typeViewStringWarningText",
                isWarningState.value
            )
        }
    }
}

/**
 * Owns the local text and the "edited but not reported" flag. It writes into the errorState and
 * warningState owned by the caller, and into hasFocus, which the caller reads back through the
 * same object.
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

    val defaultModifier = Modifier.fillMaxWidth().kmpTestTag("typeViewStringTextField")

    // Marks an edit that has not yet been sent through onValueChanged; it prevents a focus loss
    // without typing from reporting a value.
    val isValueChanged = remember { mutableStateOf(false) }
    // Holds the text as typed, which can differ from the stored value until it is reported.
    val textState = remember { mutableStateOf(displayItem.value) }
    // When a display item unequal to the previous one arrives, its value replaces any local text,
    // including text the user has not yet reported.
    LaunchedEffect(displayItem) {
        textState.value = displayItem.value
    }
    // Read-only items get no focus requester or focus handling, so nothing is reported from focus
    // changes.
    val textFieldModifier =
        if (displayItem.isReadOnlyView) defaultModifier
        else defaultModifier
            .focusRequester(focusRequester)
            .onFocusChanged {
                hasFocus.value = it.hasFocus
                // A changed value is saved when the field loses focus
                if (!it.hasFocus && isValueChanged.value) {
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            displayItem.attributeColumnName,
                            textState.value.trim()
                        )
                    )
                    // After reporting, the flags are recomputed from the display item of the
                    // current composition, which restores any message the typing had hidden.
                    errorState.value = displayItem.showError && !displayItem.isReadOnlyView
                    warningState.value = displayItem.showWarning && !displayItem.isReadOnlyView
                    // Reset so the next focus loss does not send the same value again.
                    isValueChanged.value = false
                }
            }

    ModusOutlineTextField(
        value = textState.value,
        onValueChange = { currentValue ->
            if (currentValue.length <= displayItem.contentLength) {
                isValueChanged.value = true
                textState.value = currentValue
                // Messages are hidden while the user types, because they describe the previous
                // value.
                errorState.value = false
                warningState.value = false
                // Sent on every accepted keystroke, independently of whether the value is
                // reported.
                onUiEvent(AttributeEditorUiEvent.ValueChangingEvent(displayItem.attributeColumnName))

                // Don't save while typing; a focused field saves when it loses focus
                if (!hasFocus.value) {
                    // The reported value is trimmed while the field keeps the untrimmed text, so "
                    // abc " is sent as "abc" and still displays with its spaces.
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            displayItem.attributeColumnName,
                            textState.value.trim()
                        )
                    )
                    isValueChanged.value = false
                }
            }
        },
        modifier = textFieldModifier,
        maxLines = displayItem.maxLines,
        isError = errorState.value && !saveEvent,
        isWarning = warningState.value,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = {
            keyboardController?.hide()
        }),
        trailingIcon = {
            if (displayItem.fieldUnit != null) {
                // The unit is shown in a fixed 50dp, full-height block at the field's trailing
                // end, only when fieldUnit is non-null.
                Box(
                    modifier = Modifier
                        .background(ModusTheme.colors.tertiary)
                        .fillMaxHeight()
                        .width(50.dp),
                ) {
                    ModusText(
                        text = displayItem.fieldUnit,
                        style = ModusTheme.typography.body2.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(end = 5.dp),
                        color = ModusTheme.colors.onSurface
                    )
                }
            }
        }
    )
}

/**
 * Delegates layout to the shared read-only view and maps its attachment click to a
 * ViewAttachmentClickEvent carrying the column name and the attribute definition id.
 */
@Composable
fun ReadOnlyViewComposable(
    displayItem: TypeViewStringDisplayItem,
    attributeDefinitionId: String,
    onPhotoPresentClick: (AttributeEditorUiEvent.ViewAttachmentClickEvent) -> Unit,
) {
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = displayItem.label,
        value = displayItem.value,
        attributeAttachmentCount = displayItem.attachmentCount
    ) {
        onPhotoPresentClick(
            AttributeEditorUiEvent.ViewAttachmentClickEvent(
                displayItem.attributeColumnName,
                attributeDefinitionId
            )
        )
    }
}

/**
 * Shows the label with a chevron and reveals the value only when expanded. The expanded flag is
 * remembered locally, so it starts collapsed each time the composable enters composition.
 */
@Composable
fun ReadOnlyCollapsibleViewComposable(
    label: String,
    value: String,
) {
    val expand = remember { mutableStateOf(false) }
    // Animates the chevron between 0 and 180 degrees whenever the expanded flag flips.
    val rotationState by animateFloatAsState(
        targetValue = if (expand.value) 180f else 0f
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .border(1.dp, ModusTheme.colors.onSurfaceVariant, RoundedCornerShape(4.dp))
                .clickable {
                    expand.value = !expand.value
                }
        ) {

            Column(
                modifier = Modifier.padding(start = 10.dp, end = 10.dp)
            ) {
                // Row for label and arrow icon
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // label
                    Text(
                        text = label,
                        modifier = Modifier
                            .weight(1f)
                            .kmpTestTag("CollapsableReadOnlyViewLabel"),
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.body,
                    )
                    // Arrow Icon
                    Icon(
                        painter = painterResource(SharedRes.images.chevron_down),
                        contentDescription = "Arrow Icon",
                        modifier = Modifier
                            .size(45.dp)
                            .padding(8.dp)
                            .rotate(rotationState)
                            .kmpTestTag("CollapsableReadOnlyViewExpandAndCollapseButton"),
                        tint = ModusTheme.colors.onSurface,
                    )

                }
                // The value is not composed at all while collapsed.
                if (expand.value){
                    Text(
                        text = value,
                        modifier = Modifier
                            .padding(bottom = 12.dp)
                            .kmpTestTag("CollapsableReadOnlyViewValue"),
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.body,
                    )
                }

            }
        }
    }

}

@Composable
fun ReadOnlyStandoutViewComposable(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,

        ) {
        // The border and fill use fixed colour literals rather than theme colours, so they stay
        // the same across themes.
        Box(
            modifier = Modifier
                .weight(1f)
                .border(1.dp, Color(0xFF217CBB), ModusTheme.shapes.standardButton)
                .background(Color(0xFFDCEDF9), ModusTheme.shapes.standardButton)
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)
            ) {
                Text(
                    text = label,
                    modifier = Modifier
                        .padding(vertical = 4.dp)
                        .kmpTestTag("typeViewInputReadOnlyLabel"),
                    color = ModusTheme.colors.primary,
                    style = ModusTheme.typography.h6
                )
                // TextOverflow.Ellipsis truncates only when the text exceeds its constraints,
                // because no maxLines is set here.
                Text(
                    text = value,
                    modifier = Modifier
                        .padding(bottom = 4.dp)
                        .kmpTestTag("instructionsValue"),
                    color = ModusTheme.colors.primary,
                    overflow = TextOverflow.Ellipsis,
                    style = ModusTheme.typography.body2
                )
            }
        }

    }

}

/**
 * Maps AttributeUiState to display fields. A non-String value becomes "". mandatory holds only
 * when the attribute is also editable. A missing config gives collapsible false, a null fieldUnit
 * and showLabelInCard true. showError and showWarning are true only for non-blank text, and the
 * texts default to "". For example, errorText "   " gives showError false with errorText "   ".
 */
fun AttributeUiState.createDisplayItem(): TypeViewStringDisplayItem = TypeViewStringDisplayItem(
    categoryColor = categoryColor,
    value = value as? String ?: "",
    mandatory = editable && mandatory,
    standOut = standout,
    collapsible = config?.collapsible ?: false,
    fieldUnit = config?.fieldUnit,
    isReadOnlyView = isReadOnly(),
    label = aliasName,
    description = description,
    instructions = instructions,
    showFillButton = showFillButton,
    showError = !errorText.isNullOrBlank(),
    errorText = errorText ?: "",
    showWarning = !warningText.isNullOrBlank(),
    warningText = warningText ?: "",
    canAddAttachments = canAddAttachments,
    attachmentCount = fieldAttachmentCount,
    attributeColumnName = columnName,
    showLabelInCard = config?.showLabelInCard ?: true,
    fieldSpecificAttachments = fieldSpecificAttachments,
)
