/*
 * Renders one attribute whose value is treated as a string, either as a read-only view or as an
 * editable text field, using a display item built from AttributeUiState by createDisplayItem.
 * TypeViewStringComposable chooses among three read-only layouts or an edit layout made of label,
 * description, EditViewComposable and attachment icons, and tints the whole block when an error
 * applies. The error flag is a MutableState shared with EditViewComposable: typing clears it, and
 * losing focus after an edit sets it again from the display item. Each accepted keystroke emits a
 * ValueChangingEvent, while the trimmed value is committed through onValueChanged once, when focus
 * leaves after an edit.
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
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.util.StringUtils
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

/**
 * Entry point for one string attribute. onUiEvent carries transient and navigation events such as
 * ValueChangingEvent, attachment clicks and the fill button, while onValueChanged receives only
 * committed, trimmed values. backgroundColor is used whenever errorState is false and is replaced
 * by the theme error container while it is true.
 */
@Composable
fun TypeViewStringComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    // Rebuilt on every recomposition, so the LaunchedEffects keyed on it rerun whenever the new
    // item is not equal to the previous one.
    val displayItem = attributeUiState.createDisplayItem()
    val focusManager = LocalFocusManager.current

    // Focus state and requester for the whole container of 'TypeViewStringComposable'
    val parentContainerHasFocus = remember { mutableStateOf(false) }
    // Attached to the row holding the text field and attachment icons, so parentContainerHasFocus
    // becomes true while focus is anywhere inside that row.
    val parentContainerFocusRequester = remember { FocusRequester() }

    // Focus state and requester for the string editor
    val hasFocus = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    // The initial value is computed once. For example, a non-null errorText on an editable
    // attribute gives true, while the same error on a read-only attribute gives false.
    val errorState = remember {
        mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView)
    }
    // Resyncs the shared error flag whenever a new display item arrives, overriding any local
    // clearing done while typing.
    LaunchedEffect(displayItem) {
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
    }

    // A null or empty color string gives no category bar at all, and getColorInt is only called on
    // a non-empty value.
    val categoryColor =
        if (displayItem.categoryColor.isNullOrEmpty()) null
        else Color(getColorInt(displayItem.categoryColor))
    Column(
        modifier = Modifier
            .background(if (errorState.value) ModusTheme.colors.errorContainer else backgroundColor)
            .padding(horizontal = 16.dp)  // Setting the horizontal padding
    ) {
        // Bounds the row to its content's minimum intrinsic height, so a child that fills the
        // height, such as the category bar, matches the content column.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            categoryColor?.let {
                TextInputCommonComposable.CategoryColorBar(
                    color = it
                )
            }
            Column {
                Instructions(instructions = displayItem.instructions, tag = "typeViewStringInstructions")
                if (displayItem.isReadOnlyView) {
                    // The order of the branches matters: collapsible wins over standOut, and only
                    // the plain fallback exposes the attachment viewer. A null
                    // attributeDefinitionId is passed on as an empty string.
                    when {
                        displayItem.collapsible -> {
                            ReadOnlyCollapsibleViewComposable(label = displayItem.label, value = displayItem.value)
                        }

                        displayItem.standOut -> {
                            ReadOnlyStandoutViewComposable(label = displayItem.label, value = displayItem.value)
                        }

                        else -> {
                            ReadOnlyViewComposable(
                                displayItem = displayItem,
                                attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                                onPhotoPresentClick = remember(onUiEvent) {{ uiEvent ->
                                    onUiEvent(uiEvent)
                                }}
                            )
                        }
                    }
                } else {
                    // showAsterisk is already false for read-only items, and editView is always
                    // true in this branch. Clicking the label moves focus into the text field
                    // through the same requester that EditViewComposable attaches.
                    FieldLabel(
                        label = displayItem.label,
                        tag = "typeViewStringLabel",
                        showAsterisk = displayItem.mandatory,
                        editView = !displayItem.isReadOnlyView,
                        onClick = remember { {focusRequester.requestFocus()} }
                    )
                    // The description is shown only when it is not blank and differs from the
                    // label ignoring case. For example, label "Name" with description "name" hides
                    // it.
                    if (StringUtils.getStringOrDefault(displayItem.description).isNotBlank() &&
                        StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
                    ) {
                        ModusText(
                            text = displayItem.description ?: "",
                            modifier = Modifier.padding(vertical = 4.dp),
                            color = ModusTheme.colors.onSurface,
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(parentContainerFocusRequester)
                            .onFocusChanged(remember { { parentContainerHasFocus.value = it.hasFocus } }),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text field all the width left after the attachment
                        // icons are measured.
                        Column(
                            modifier = Modifier.weight(1f)
                        ) {
                            EditViewComposable(
                                hasFocus,
                                focusRequester, displayItem,
                                onUiEvent,
                                onValueChanged,
                                errorState
                            )
                        }
                        // Counts the attachments tied to this field so the icons can reflect them,
                        // and forwards their clicks through onUiEvent.
                        val attachmentCount = getFieldSpecificAttachmentsCount(
                            displayItem.fieldSpecificAttachments
                        )
                        FieldTypeAttachmentIcons(
                            fieldSpecificAttachmentsCount = attachmentCount,
                            attributeColumn = displayItem.attributeColumnName,
                            attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                            onUiEvent = onUiEvent
                        )
                    }
                }

                // The fill button is offered only in edit mode, even if showFillButton is set on a
                // read-only item.
                if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                    TextInputCommonComposable.CalculateOrFillButtonComposable(
                        remember(focusManager, onUiEvent, displayItem)
                        {{
                            // Clearing focus first fires the text field's focus-lost handler, so a
                            // pending edit can be committed through onValueChanged before the
                            // calculate request is sent.
                            focusManager.clearFocus()
                            onUiEvent(AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(displayItem.attributeColumnName))
                        }}
                    )
                }
            }
        }
        // Placed outside the row so the message spans the full width below the category bar. It is
        // visible only while the shared errorState is true.
        FieldErrorText(displayItem.errorText, tag = "typeViewStringErrorText", showError = errorState.value)
    }
}

/**
 * Holds the typed text locally and reports it upward. hasFocus and errorState belong to the
 * caller, so focus and error changes made here are also seen by TypeViewStringComposable. The Done
 * key only hides the keyboard and leaves focus in place, so it never commits a value by itself.
 */
@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewStringDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    errorState: MutableState<Boolean>,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // True between an accepted edit and its commit. It stops a focus loss with no typing from
    // sending a redundant ValueChangedEvent.
    val valueChanged = remember { mutableStateOf(false) }
    // Seeded from the display item. The LaunchedEffect below replaces the local text whenever a
    // new display item arrives, so upstream values win over unsaved typing.
    val textState = remember { mutableStateOf(displayItem.value) }

    LaunchedEffect(displayItem) {
        textState.value = displayItem.value
    }

    ModusOutlineTextField(
        value = textState.value,
        onValueChange = remember(
            displayItem,
            errorState,
            onUiEvent,
            hasFocus,
            onValueChanged
        ) {
            { newValue ->
                if (newValue.length <= displayItem.contentLength) {
                    // Input longer than contentLength is rejected as a whole rather than
                    // truncated. With contentLength 10, pasting 12 characters leaves the field
                    // unchanged.
                    valueChanged.value = true
                    textState.value = newValue
                    // Typing removes the error tint at once. It stays off until the next focus
                    // loss re-evaluates the error from displayItem.
                    errorState.value = false
                    onUiEvent(
                        AttributeEditorUiEvent.ValueChangingEvent(
                            displayItem.attributeColumnName
                        )
                    )

                    // A change that arrives while the field is not focused has no later focus loss
                    // to commit it, so it is sent immediately with surrounding whitespace trimmed:
                    // "  abc " becomes "abc".
                    if (!hasFocus.value) {
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                displayItem.attributeColumnName,
                                textState.value.trim()
                            )
                        )
                        valueChanged.value = false
                    }
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("typeViewStringTextField")
            .let {
                // The focus requester and focus tracking are attached only in edit mode. A
                // read-only field would leave the label's requestFocus without a target.
                if (!displayItem.isReadOnlyView) {
                    it.focusRequester(focusRequester)
                        .onFocusChanged(remember(hasFocus, onValueChanged, displayItem, errorState) {
                            { focusState ->
                                hasFocus.value = focusState.hasFocus

                                // Commits only when an edit is pending, so tabbing through the
                                // field without typing sends nothing.
                                if (!focusState.hasFocus && valueChanged.value) {
                                    onValueChanged(
                                        AttributeEditorUiEvent.ValueChangedEvent(
                                            displayItem.attributeColumnName,
                                            textState.value.trim()
                                        )
                                    )
                                    // Restores the error from the current displayItem, which still
                                    // reflects the state before this commit until the parent
                                    // supplies a new item.
                                    errorState.value = displayItem.showError && !displayItem.isReadOnlyView
                                    valueChanged.value = false
                                }
                            }
                        })
                } else {
                    it
                }
            },
        suffix = {
            if (displayItem.fieldUnit != null) {
                // A fixed 50dp unit badge that fills the suffix height. It appears only when
                // fieldUnit is non-null.
                Box(
                    modifier = Modifier
                        .background(ModusTheme.colors.tertiary)
                        .fillMaxHeight()
                        .width(50.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    ModusText(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(end = 5.dp),
                        text = displayItem.fieldUnit,
                        style = ModusTheme.typography.body2.copy(fontWeight = FontWeight.Bold),
                        color = ModusTheme.colors.onSurface,
                    )
                }
            }
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = remember(keyboardController) {
                { keyboardController?.hide() }
            }
        ),
        maxLines = displayItem.maxLines
    )
}

/**
 * Plain read-only layout in single-line mode. Tapping the camera icon emits a
 * ViewAttachmentClickEvent that identifies both the column and the attribute definition.
 */
@Composable
fun ReadOnlyViewComposable(
    displayItem: TypeViewStringDisplayItem,
    attributeDefinitionId: String,
    onPhotoPresentClick: (AttributeEditorUiEvent.ViewAttachmentClickEvent) -> Unit
) {
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = displayItem.label,
        value = displayItem.value,
        attachmentCount = displayItem.attachmentCount,
        multiLineView = false,
        onCameraIconClick = remember(displayItem, attributeDefinitionId, onPhotoPresentClick)
        {{
            onPhotoPresentClick(
                AttributeEditorUiEvent.ViewAttachmentClickEvent(
                    attributeColumn = displayItem.attributeColumnName,
                    attributeDefinitionId = attributeDefinitionId
                )
            )
        }}
    )
}

/**
 * Read-only layout that hides the value behind a label. isExpanded is local to this composable, so
 * the view starts collapsed again whenever it re-enters composition.
 */
@Composable
fun ReadOnlyCollapsibleViewComposable(label: String, value: String){
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    )
    {
        val isExpanded = remember { mutableStateOf(false) }
        // Animates the chevron between 0 and 180 degrees, so it points up while expanded.
        val rotation by animateFloatAsState(
            targetValue = if (isExpanded.value) 180f else 0f
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .border(1.dp, ModusTheme.colors.onSurfaceVariant, RoundedCornerShape(4.dp))
                .clickable {
                    // The whole bordered box is the click target, not just the chevron icon.
                    isExpanded.value = !isExpanded.value
                },
        )
        {
            Column(modifier = Modifier.padding(start = 10.dp, end = 10.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                )
                {
                    Text(
                        text = label,
                        color = ModusTheme.colors.onSurface,
                        style = ModusTheme.typography.body,
                        modifier = Modifier
                            .weight(1f)
                            .kmpTestTag("CollapsableReadOnlyViewLabel"),
                    )

                    Icon(
                        painter = painterResource(SharedRes.images.chevron_down),
                        contentDescription = "Arrow Icon",
                        modifier = Modifier.size(45.dp)
                            .padding(8.dp)
                            .rotate(rotation)
                            .kmpTestTag("CollapsableReadOnlyViewExpandAndCollapseButton"),
                        tint = ModusTheme.colors.onSurface,
                    )
                }

                // The value is composed only while expanded, so it is not in the tree and its test
                // tag cannot be found when collapsed.
                if (isExpanded.value) {
                    Text(
                        modifier = Modifier.padding(bottom = 12.dp).kmpTestTag("CollapsableReadOnlyViewValue"),
                        text = value,
                        style = ModusTheme.typography.body,
                        color = ModusTheme.colors.onSurface,
                    )
                }

            }
        }
    }
}

/**
 * Read-only highlighted layout that uses hard-coded border and fill colors instead of the theme
 * colors used elsewhere in this file. It has no attachment access.
 */
@Composable
fun ReadOnlyStandoutViewComposable(label: String, value: String){
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    )
    {
        Box(
            modifier = Modifier
                .weight(1f)
                .border(1.dp, Color(0xFF217CBB) , ModusTheme.shapes.standardButton)
                .background(Color(0xFFDCEDF9), ModusTheme.shapes.standardButton)
        )
        {
            Column(modifier = Modifier.padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)) {
                Text(
                    modifier = Modifier.padding(vertical = 4.dp).kmpTestTag("typeViewInputReadOnlyLabel"),
                    text = label,
                    style = ModusTheme.typography.h6,
                    color = ModusTheme.colors.primary,
                )

                Text(
                    modifier = Modifier.padding(bottom = 4.dp).kmpTestTag("instructionsValue"),
                    text = value,
                    style = ModusTheme.typography.body2,
                    color = ModusTheme.colors.primary,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Maps UI state to the display item. A value that is not a String becomes "", and read-only mode
 * is simply !editable. showError depends only on errorText being non-null, and mandatory holds
 * only when the attribute is editable. When config is null, showLabelInCard defaults to true,
 * collapsible defaults to false and fieldUnit is null. For example, editable=false with
 * mandatory=true gives isReadOnlyView=true and mandatory=false.
 */
fun AttributeUiState.createDisplayItem(): TypeViewStringDisplayItem {
    return TypeViewStringDisplayItem(
        attributeColumnName = this.columnName,
        categoryColor = this.categoryColor,
        value = this.value as? String ?: "",
        fieldAttachmentCount = this.fieldAttachmentCount,
        isReadOnlyView = !this.editable,
        aliasName = this.aliasName,
        description = this.description,
        instructions = this.instructions,
        showFillButton = this.showFillButton,
        showError = this.errorText != null,
        errorText = this.errorText ?: "",
        mandatory = this.editable && this.mandatory,
        showLabelInCard = this.config?.showLabelInCard ?: true,
        canAddAttachments = this.canAddAttachments,
        fieldUnit = this.config?.fieldUnit,
        standOut = this.standout,
        collapsible = this.config?.collapsible ?: false,
        fieldSpecificAttachments = this.fieldSpecificAttachments
    )
}
