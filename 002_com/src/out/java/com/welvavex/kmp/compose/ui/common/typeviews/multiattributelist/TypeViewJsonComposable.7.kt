package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

// One page of the attribute editor: the drag handle, then either the editor for the
// attributes listed in [fields] or a notice when none of them is visible.
@Composable
fun Page(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    totalPages: Int,
    pageIndex: Int,
    fields: List<String>,
    title: String,
    nextButtonTitle: String,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onSave: (newValues: MutableMap<String, AttributeUiState>) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        if (pageIndex > 1) {
            //Show the back button from the second page on; the first page only has the close button.
            DragHandleWithTitleAndBack(
                title,
                showDivider = true,
                backButtonVisibility = true,
                onBack = onBack,
                contentDescription = title,
                onClose = onClose,
            )
        } else {
            DragHandleWithTitleAndClose(
                title = title,
                showDivider = true,
                onClose = onClose,
                contentDescription = title,
            )
        }
        //Page content
        val editorAttributes =
            viewModel.editorAttributes.collectAsState().value ?: mapOf()
        val pageSpecificAttributes = editorAttributes.filterKeys {
            fields.contains(it)
        }.toMutableMap()

        // all() is true on an empty map, so a page whose fields match no editor attribute also
        // shows NoItemsFound.
        val isAllPageAttributesInvisible =
            pageSpecificAttributes.map { it.value.visible }.all { !it }

        if(isAllPageAttributesInvisible) {
            //If all attributes of the page are invisible, show that no items were found.
            NoItemsFound()
        } else {
            // Kept across recompositions so the editor gets the same lambda instance while the
            // view model stays the same.
            val onValueChanged = remember(viewModel) {
                { it: AttributeEditorUiEvent.ValueChangedEvent ->
                    viewModel.onUiEvent(AttributeEditorUiEvent.ValueChangedEvent(it.key, it.value))
                }
            }
            //On the last page the next button saves, otherwise it moves to the next page
            val onNextClick = remember(viewModel, pageIndex, totalPages, onSave, onNext) {
                {
                    // Page indices are 1-based, matching the pageIndex > 1 check for the back
                    // button.
                    if (pageIndex == totalPages) {
                        // Saves the view model's attributes value, not the filtered
                        // pageSpecificAttributes map.
                        onSave.invoke(viewModel.editorAttributesValue)
                    } else {
                        onNext.invoke()
                    }
                }
            }

            ChildAttributesEditorStateless(
                attributeDefinitionId,
                attributes = pageSpecificAttributes,
                saveButtonState = saveButtonState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                nextButtonTitle = nextButtonTitle,
                onNextButtonClick = onNextClick,
                onCloseButtonClick = onClose,
            )
        }
    }
}

/**
 * Applies the definition's filtered default value when it is non-empty. Otherwise only the
 * "_status" column gets "ADDED", and any other state is returned unchanged.
 */
fun setDefaultValue(
    attributeUiState: AttributeUiState,
    attribute: AttributeDefinitionData?,
): AttributeUiState =
    attribute?.defaultValueFiltered?.takeIf { it.isNotEmpty() }?.let { defaultValue ->
        val jsonifiedValue = if ((attribute.originalType == "FieldTypeString"
                    && !defaultValue.startsWith("\"")) ||
            (attribute.originalType == "FieldTypeStringArray"
                    && !defaultValue.startsWith("["))
        ) {
            // Raw text without leading quotes is not valid JSON, so it is encoded as a JSON string
            // literal before parsing. A string-array default not starting with "[" becomes a
            // single quoted string, not an array.
            json.encodeToString(String.serializer(), defaultValue)
        } else {
            // Everything else must already be valid JSON text, or decodeFromString below throws.
            defaultValue
        }

        attributeUiState.copy(
            value = json.decodeFromString<JsonElement>(jsonifiedValue)
                .let {
                    attribute.baseAbstractType.getValueWithNullCheck(
                        attribute,
                        it,
                        false,
                    )
                },
        )
    } ?: if (attribute?.columnName == "_status") {
        attributeUiState.copy(value = "ADDED")
    } else { attributeUiState }
