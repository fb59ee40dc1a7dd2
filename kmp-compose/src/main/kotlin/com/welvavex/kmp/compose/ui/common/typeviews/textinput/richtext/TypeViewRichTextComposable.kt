/*
 * Renders one rich-text attribute field, either as an editable HTML editor or as a read-only
 * summary, with a category colour bar, fill button, error text and warning text.
 * TypeViewRichTextComposable turns the AttributeUiState into a TypeViewRichTextDisplayItem through
 * createDisplayItem and chooses the read-only or edit branch from it. In the edit branch,
 * EditViewComposable loads the item's HTML into the editor and reports the editor's HTML back
 * through onValueChanged each time focus changes. The label and the fill button reach the editor
 * through the shared FocusRequester and the focus manager.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.mohamedrejeb.richeditor.model.rememberRichTextState
import com.mohamedrejeb.richeditor.ui.material3.OutlinedRichTextEditor
import com.mohamedrejeb.richeditor.ui.material3.RichTextEditorDefaults
import com.welvavex.kmp.compose.getColorInt
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldWarningText
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Composable
fun TypeViewRichTextComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // The display item is rebuilt on every recomposition, so every value below follows the latest
    // AttributeUiState.
    val displayItem = attributeUiState.createDisplayItem()

    val focusManager = LocalFocusManager.current
    val hasFocus = remember { mutableStateOf(false) }
    // One requester is shared by the label click and the editor's modifier, so tapping the label
    // focuses the editor.
    val focusRequester = remember { FocusRequester() }

    // Error state is used for both error label and error color
    val errorState = remember(displayItem.showError, displayItem.isReadOnlyView) { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }

    // Warning state is used for only warning label and warning will be shown only if there is no critical error
    val warningState = remember(displayItem.showWarning, displayItem.isReadOnlyView) { mutableStateOf(displayItem.showWarning && !displayItem.isReadOnlyView) }

    // A null or empty colour string means no bar and no start spacer. Any other string is turned
    // into a Color through getColorInt.
    val categoryColor = if (displayItem.categoryColor.isNullOrEmpty()) null
    else Color(getColorInt(displayItem.categoryColor))

    Column(
        modifier = Modifier
            .background(
                ModusTheme.colors.let {
                    // The whole field turns to the error container only when there is an error and
                    // saveEvent is set. The editor itself paints its own error background whenever
                    // errorState is true.
                    if (errorState.value && attributeUiState.saveEvent) it.errorContainer
                    else it.background
                }
            )
            .padding(horizontal = 16.dp)
    ) {
        // The category bar is as tall as the content; it is not measured through intrinsics, since the
        // rich-text editor measured for intrinsics writes its text layout and is laid out again for ever.
        CategoryColorBarBeside(categoryColor) {
            // Main attribute content
            Column {
                // Instructions
                Instructions(
                    displayItem.instructions,
                    "typeViewRichTextInstructions"
                )

                // Read-only items show only the summary. They get no label, editor, fill button,
                // error or warning, because errorState and warningState are false whenever
                // isReadOnlyView is true.
                if (displayItem.isReadOnlyView) {
                    // A null attributeDefinitionId is passed on as an empty string.
                    ReadOnlyViewComposable(
                        displayItem = displayItem,
                        attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                        onPhotoPresentClick = { onUiEvent(it) },
                    )
                } else {
                    // Label
                    FieldLabel(
                        displayItem.label,
                        "typeViewRichTextLabel",
                        displayItem.mandatory,
                        !displayItem.isReadOnlyView
                    ) {
                        focusRequester.requestFocus()
                    }

                    // Text Input Box and Icons
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the editor whatever width the Row has left beside the
                        // attachment icons.
                        Column(modifier = Modifier.weight(1f).fillMaxSize()) {
                            EditViewComposable(
                                hasFocus = hasFocus,
                                focusRequester = focusRequester,
                                displayItem = displayItem,
                                onUiEvent = onUiEvent,
                                onValueChanged = onValueChanged,
                                errorState = errorState,
                                warningState = warningState,
                                saveEvent = attributeUiState.saveEvent
                            )
                        }

                        FieldTypeAttachmentIcons(
                            displayItem = displayItem,
                            addAttachmentIconState = hasFocus.value,
                            raiseEvent = onUiEvent
                        )
                    }
                }

                // Action button
                if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                    // The button is shown only for editable items with showFillButton set.
                    TextInputCommonComposable.CalculateOrFillButtonComposable {
                        // Clearing focus first triggers the editor's focus-change report of its
                        // current HTML before the fill event is raised.
                        focusManager.clearFocus()
                        onUiEvent(AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(displayItem.attributeColumnName))
                    }
                }
            }
        }

        // Error
        FieldErrorText(
            displayItem.errorText,
            "typeViewRichTextErrorText",
            errorState.value
        )

        // Warning
        if (!errorState.value) {
            FieldWarningText(
                displayItem.warningText,
                "typeViewRichTextWarningText",
                warningState.value
            )
        }
    }
}

/** [content] with the category colour bar (when there is a colour) at its start, the bar as tall as the content. */
@Composable
private fun CategoryColorBarBeside(categoryColor: Color?, content: @Composable () -> Unit) {
    Box {
        Row {
            // The spacer keeps the content clear of the start of the row, where the bar overlay is
            // drawn.
            categoryColor?.let { Spacer(Modifier.width(8.dp)) }
            content()
        }
        // measured after the content, at its size
        categoryColor?.let { Box(Modifier.matchParentSize()) { TextInputCommonComposable.CategoryColorBar(it) } }
    }
}

/**
 * Shows the editable HTML editor. The remembered rich-text state is the single source of the HTML
 * reported back to the caller.
 */
@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewRichTextDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    errorState: MutableState<Boolean>,
    warningState: MutableState<Boolean>,
    saveEvent: Boolean
) {
    val state = rememberRichTextState()

    val colors = RichTextEditorDefaults.outlinedRichTextEditorColors(
        containerColor = ModusTheme.colors.surface,
        disabledTextColor = ModusTheme.colors.onSurface,
        errorLabelColor = ModusTheme.colors.onSurface,
        focusedLabelColor = ModusTheme.colors.onSurface,
        unfocusedLabelColor = ModusTheme.colors.onSurface
    )

    // Guards against reporting before the first setHtml, which would send the editor's empty
    // initial content as the field's value.
    var initialized by remember { mutableStateOf(false) }

    val modifier = Modifier
        .background(ModusTheme.colors.let { if (errorState.value) it.errorContainer else it.background })
        .focusRequester(focusRequester)
        .onFocusChanged {
            // Report the editor content as HTML once the initial value has been loaded
            if (initialized) {
                // The report is sent on every focus change, both gaining and losing, as long as
                // initialization has happened. The value sent is always the full HTML from
                // state.toHtml(), never a diff.
                onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, state.toHtml()))
            }
        }
        .kmpTestTag("typeViewRichTextTextField")

    // Keyed on the value, so the editor is reloaded whenever a new value arrives, including one
    // that echoes HTML this editor reported. initialized is set after the first load and stays
    // true from then on.
    LaunchedEffect(displayItem.value) {
        state.setHtml(displayItem.value)
        initialized = true
    }

    // && binds tighter than ||. For example, with error true, saveEvent true and warning false,
    // isError is false, and the outer Column shows the error background instead. With warning
    // true, isError is true regardless of the error and saveEvent values.
    OutlinedRichTextEditor(
        state = state,
        modifier = modifier,
        colors = colors,
        contentPadding = PaddingValues(2.dp),
        isError = errorState.value && !saveEvent || warningState.value
    )
}

@Composable
private fun FieldTypeAttachmentIcons(
    displayItem: TypeViewRichTextDisplayItem,
    addAttachmentIconState: Boolean,
    raiseEvent: (AttributeEditorUiEvent) -> Unit
) {
    // No attachment icons are shown for rich text fields.
}

/**
 * The final true argument and the photo lambda are passed as they stand to the shared read-only
 * view. The lambda builds a ViewAttachmentClickEvent from the column name and definition id.
 */
@Composable
fun ReadOnlyViewComposable(
    displayItem: TypeViewRichTextDisplayItem,
    attributeDefinitionId: String,
    onPhotoPresentClick: (AttributeEditorUiEvent.ViewAttachmentClickEvent) -> Unit
) {
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        displayItem.label,
        displayItem.value,
        displayItem.attributeAttachmentCount,
        true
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
 * Maps attribute state to the display item. A non-String value becomes "", and showError is true
 * exactly when errorText is non-null, with errorText falling back to "". The field counts as
 * mandatory only when it is also editable, and showLabelInCard defaults to true when config is
 * null.
 */
fun AttributeUiState.createDisplayItem() = TypeViewRichTextDisplayItem(
    attributeColumnName = columnName,
    categoryColor = categoryColor,
    value = value as? String ?: "",
    attributeAttachmentCount = fieldAttachmentCount,
    isReadOnlyView = isReadOnly(),
    label = aliasName,
    instructions = instructions,
    showFillButton = showFillButton,
    showError = errorText != null,
    errorText = errorText ?: "",
    mandatory = editable && mandatory,
    showLabelInCard = config?.showLabelInCard ?: true
)
