/*
 * Renders one rich text attribute of a domain item editor, either as an editable field or as a
 * read-only view, depending on whether the attribute is editable. AttributeUiState is first mapped
 * to a TypeViewRichTextDisplayItem, which every child composable then reads. In edit mode the
 * editor loads the stored HTML whenever that value changes, and it sends its current HTML through
 * onValueChanged on focus changes once the load has run. The focus flag, the focus requester and
 * the error state are created in the outer composable and shared with the editor, so tapping the
 * label focuses the editor and both backgrounds switch to the error colour together.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.richtext

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Composable
fun TypeViewRichTextComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Rebuilt on every recomposition, so it always reflects the latest attributeUiState.
    val displayItem: TypeViewRichTextDisplayItem = attributeUiState.createDisplayItem()
    val focusManager = LocalFocusManager.current

    val hasFocus = remember { mutableStateOf(false) }
    // Remembered so the label's click handler and the editor modifier share one requester;
    // requestFocus only has an effect once the requester is attached to the editor.
    val focusRequester = remember { FocusRequester() }
    // Recomputed whenever the error or read-only flag changes. A read-only field never
    // starts in the error state.
    val errorState = remember(displayItem.showError, displayItem.isReadOnlyView) {
        mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView)
    }

    val categoryColorValue = displayItem.categoryColor
    // For example, a null or empty color string yields null and no bar is drawn; any other string
    // is converted with getColorInt.
    val categoryColor =
        if (categoryColorValue.isNullOrEmpty()) null else Color(getColorInt(categoryColorValue))

    Column(
        modifier = Modifier
            .background(color = if (errorState.value) ModusTheme.colors.errorContainer else ModusTheme.colors.background)
            .padding(horizontal = 16.dp)
    ) {
        // Limits the row to its content's minimum intrinsic height, which gives the optional color
        // bar a bounded height to match beside the content column.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            categoryColor?.let {
                 TextInputCommonComposable.CategoryColorBar(it)
            }
            Column {
                Instructions(
                    displayItem.instructions, testTag = "typeViewRichTextInstructions"
                )

                if (displayItem.isReadOnlyView) {
                    ReadOnlyViewComposable(
                        displayItem, attributeDefinitionId = attributeUiState.attributeDefinitionId ?: ""
                    ) {
                        onUiEvent(it)
                    }
                } else {
                    // This branch only runs for editable fields. The label marks the field as
                    // mandatory only when it is both mandatory and editable, as derived in
                    // createDisplayItem.
                    FieldLabel(
                        displayItem.label,
                        "typeViewRichTextLabel",
                        displayItem.mandatory,
                        !displayItem.isReadOnlyView,
                        onLabelClick = {
                            focusRequester.requestFocus()
                        }
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The weight gives the editor all the width the trailing icons do not use.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxSize()
                        ) {
                            EditViewComposable(
                                hasFocus,
                                focusRequester,
                                displayItem,
                                onUiEvent,
                                onValueChanged,
                                errorState
                            )
                        }
                        FieldTypeAttachmentIcons(displayItem, hasFocus.value, onUiEvent)
                    }
                }

                // Shown only for editable fields. The click clears focus first, so the editor
                // loses focus before the fill request is raised.
                if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                    TextInputCommonComposable.CalculateOrFillButtonComposable {
                        focusManager.clearFocus()
                        onUiEvent(
                            AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(
                                attributeColumnName = displayItem.attributeColumnName
                            )
                        )
                    }
                }
            }
        }

        // Error message row
        FieldErrorText(displayItem.errorText, "typeViewRichTextErrorText", errorState.value)
    }
}

@Composable
fun EditViewComposable(
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    displayItem: TypeViewRichTextDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    errorState: MutableState<Boolean>
) {
    // Holds the editor content for the life of this composable. Its HTML is replaced only by the
    // LaunchedEffect below.
    val richTextState = rememberRichTextState()
    val outlinedRichTextEditorColors = RichTextEditorDefaults.outlinedRichTextEditorColors(
        containerColor = ModusTheme.colors.surface,
        textColor = ModusTheme.colors.onSurface,
        unfocusedLabelColor = ModusTheme.colors.onSurface,
        focusedPlaceholderColor = ModusTheme.colors.onSurface,
        unfocusedPlaceholderColor = ModusTheme.colors.onSurface
    )
    // Guards the focus callback. onFocusChanged is also called when the modifier is first
    // attached, before setHtml has run. Without this flag, that first call would send the editor's
    // still-empty HTML and overwrite the stored value.
    var initialized by remember { mutableStateOf(false) }
    // The background follows the shared errorState, so it turns to the error colour together with
    // the outer column.
    val editorModifier = Modifier
        .background(color = if (errorState.value) ModusTheme.colors.errorContainer else ModusTheme.colors.background)
        .focusRequester(focusRequester)
        .onFocusChanged {
            if (initialized) {
                // Sent on every focus change after loading, both on gaining and on losing focus,
                // so the same HTML may be reported more than once.
                val newState = richTextState.toHtml()
                onValueChanged(
                    AttributeEditorUiEvent.ValueChangedEvent(
                        displayItem.attributeColumnName,
                        newState
                    )
                )
            }
        }
        .kmpTestTag(testTag = "typeViewRichTextTextField")

    //initialize the state with current html value
    LaunchedEffect(displayItem.value) {
        // Runs again each time displayItem.value changes, for example after a fill, replacing
        // whatever the user has typed. The initialized flag is never reset, so later focus changes
        // keep reporting.
        richTextState.setHtml(displayItem.value)
        initialized = true
    }

    //render the editor composable
    OutlinedRichTextEditor(
        state = richTextState,
        modifier = editorModifier,
        colors = outlinedRichTextEditorColors,
        contentPadding = PaddingValues(2.dp)
    )
}

@Composable
private fun FieldTypeAttachmentIcons(
    displayItem: TypeViewRichTextDisplayItem,
    addAttachmentIconState: Boolean,
    raiseEvent: (AttributeEditorUiEvent) -> Unit
) {
  // Renders nothing for rich text fields.
}

@Composable
fun ReadOnlyViewComposable(
    displayItem: TypeViewRichTextDisplayItem, attributeDefinitionId: String,
    onPhotoPresentClick: (AttributeEditorUiEvent.ViewAttachmentClickEvent) -> Unit
) {
    // The read-only view receives the raw HTML value and the attachment count. A click is wrapped
    // in a ViewAttachmentClickEvent carrying the column name and the attribute definition id.
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = displayItem.label,
        value = displayItem.value,
        attachmentCount = displayItem.attributeAttachmentCount,
        isTypeViewRichText = true,
        onPhotoPresentClick = {
            onPhotoPresentClick.invoke(
                AttributeEditorUiEvent.ViewAttachmentClickEvent(
                    displayItem.attributeColumnName,
                    attributeDefinitionId = attributeDefinitionId
                )
            )
        }
    )
}

/**
 * A value that is not a String becomes an empty string. A non-null errorText sets showError, and a
 * null one becomes an empty string. mandatory is kept only for editable attributes.
 * showLabelInCard defaults to true when config is null. For example, editable = false gives
 * isReadOnlyView = true and mandatory = false.
 */
internal fun AttributeUiState.createDisplayItem(
): TypeViewRichTextDisplayItem =
    this.run {
        TypeViewRichTextDisplayItem(
            attributeColumnName = columnName,
            categoryColor = categoryColor,
            value = value as? String ?: "",
            attributeAttachmentCount = fieldAttachmentCount,
            isReadOnlyView = !editable,
            label = aliasName,
            instructions = instructions,
            showFillButton = showFillButton,
            showError = errorText != null,
            errorText = errorText ?: "",
            mandatory = mandatory && editable,
            showLabelInCard = config?.showLabelInCard ?: true
        )
    }
