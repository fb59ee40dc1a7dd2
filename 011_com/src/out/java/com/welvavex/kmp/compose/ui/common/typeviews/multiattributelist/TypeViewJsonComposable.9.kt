/*
 * Fills an attribute's UI state with its definition's default value, and hosts a child-attribute
 * editor that connects a view model to a stateless editor. The default path turns the stored
 * default text into JSON and hands it to the attribute's type for conversion. The editor sends
 * each value edit to the view model and, on Done, passes the view model's current values to the
 * save callback.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlin.text.startsWith

/**
 * Returns a copy of the incoming state; when attribute is null or has no default, the state comes
 * back unchanged.
 */
fun setDefaultValue(
    attributeUiState: AttributeUiState,
    attribute: AttributeDefinitionData?
): AttributeUiState {
    var processedAttr = attributeUiState
    val defaultValue = attribute?.getDefaultValueFiltered()
    if(defaultValue.isNullOrEmpty()) {
        // With no default, only the "_status" column gets a value, set to "ADDED".
        if (attribute?.columnName == "_status") {
            processedAttr = processedAttr.copy(value = "ADDED")
        }
    } else {
        var defaultValueJson = defaultValue
        // Plain string defaults are stored unquoted, so wrap them as JSON strings before decoding
        if (
            (attribute.originalType == "FieldTypeString" && !defaultValueJson.startsWith("\"")) ||
            (attribute.originalType == "FieldTypeStringArray" && !defaultValueJson.startsWith("["))
        ) {
            // For example, a stored default of abc becomes "abc" with quotes, so decoding yields a
            // JSON string. An array default not starting with "[" also becomes one JSON string.
            defaultValueJson = json.encodeToString(
                String.serializer(),
                defaultValueJson
            )
        }

        // Defaults of other types must already be valid JSON, or decoding throws.
        val valueJson = json.decodeFromString(JsonElement.serializer(), defaultValueJson)
        val value = attribute.baseAbstractType.getValueWithNullCheck(
            attribute,
            valueJson,
            false
        )
        processedAttr = processedAttr.copy(value = value)
    }
    return processedAttr
}


@Composable
fun ChildAttributesEditor(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit,
) {

    val coroutineScope = rememberCoroutineScope()

    // A null value is passed on as empty through orEmpty.
    val editorAttributes = viewModel.editorAttributes.collectAsState()

    // Keyed on viewModel so the lambda keeps its identity across recompositions.
    val onValueChangedUpdateParent = remember(viewModel) {
        { edit: AttributeEditorUiEvent.ValueChangedEvent -> viewModel.onValueChanged(edit) }
    }

    val onValueChangedToRepository = remember(onSave, viewModel) {
        {
            // The values are read when Done is clicked, not at composition, so the latest edits
            // are saved.
            viewModel.editorAttributesValue.let(onSave)
        }
    }

    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeDefinitionId,
        editorAttributes = editorAttributes.value.orEmpty(),
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        onValueChanged = onValueChangedUpdateParent,
        onDoneClicked = onValueChangedToRepository,
        onNavBack = onClose
    )

}
