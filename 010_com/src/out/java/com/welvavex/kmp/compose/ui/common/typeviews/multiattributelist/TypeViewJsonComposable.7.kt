package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

// Lays out one page of the attribute editor; shows NoItemsFound when none of the page's
// attributes is visible.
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
    onSave: (Map<String, AttributeUiState>) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        when {
            // Only pages after the first get a back action.
            pageIndex > 1 ->
                DragHandleWithTitleAndBack(
                    title = title,
                    isCollapsable = true,
                    showClose = true,
                    onBack = onBack,
                    contentDescription = title,
                    onClose = onClose,
                )
            else ->
                DragHandleWithTitleAndClose(
                    title = title,
                    isCollapsable = true,
                    onClose = onClose,
                    contentDescription = title,
                )
        }
        val editorAttributes by viewModel.editorAttributes.collectAsState()
        // A null map counts as empty and leads to NoItemsFound.
        val filteredAttributes = editorAttributes ?: mapOf()
        // Filter the attributes for the current page
        val pageSpecificAttributes = filteredAttributes.filter { fields.contains(it.key) }.toMutableMap()

        // all() is true on an empty map, so a page whose fields match no attributes also shows
        // NoItemsFound.
        val allPageAttributesInvisible = pageSpecificAttributes.values.all { !(it.visible) }
        if (allPageAttributesInvisible) {
            NoItemsFound()
        } else {
            // Keyed on the view model so the editor gets the same lambda across recompositions.
            val onPageValueChangedRemembered = remember(viewModel) {
                { event: AttributeEditorUiEvent.ValueChangedEvent ->
                    viewModel.onValueChanged(event)
                }
            }
            // Rebuilt when the page position or callbacks change, so the last-page check never
            // uses stale values.
            val onNextClick = remember(pageIndex, totalPages, onSave, viewModel, onNext) {
                {
                    // Pages are 1-based, so the last page saves. It passes every editor attribute,
                    // not only this page's.
                    when {
                        (pageIndex == totalPages) ->
                            onSave.invoke(viewModel.editorAttributesValue)
                        else ->
                            onNext()
                    }
                }
            }

            ChildAttributesEditorStateless(
                attributeDefinitionId,
                pageSpecificAttributes,
                saveButtonState,
                onUiEvent,
                onPageValueChangedRemembered,
                nextButtonTitle,
                onNextClick,
                onClose,
            )
        }
    }
}

/**
 * A non-empty default is decoded and converted. Otherwise a "_status" column gets "ADDED", and
 * anything else, including a null attribute, is returned unchanged. A non-empty default skips the
 * "_status" rule.
 */
fun setDefaultValue(attributeUiState: AttributeUiState, attribute: AttributeDefinitionData?) =
    attribute?.defaultValueFiltered?.takeIf { it.isNotEmpty() }?.let {
        val defaultValue =
            when {
                (attribute.originalType == "FieldTypeString" && !it.startsWith("\"")) ||
                    (
                        attribute.originalType == "FieldTypeStringArray" &&
                            !it.startsWith(
                                "[",
                            )
                    ) -> json.encodeToString(String.serializer(), it)

                else -> it
            }
        // Bare text would not parse as JSON, so it is encoded first. For example, abc becomes
        // "abc". A string-array default without a leading "[" becomes one JSON string, not an
        // array.
        val jsonElement: JsonElement = json.decodeFromString(defaultValue)

        val value: Any? =
            attribute.baseAbstractType.getValueWithNullCheck(
                attributeDefinition = attribute,
                inputValue = jsonElement,
                isNumericEnumType = false,
            )
        attributeUiState.copy(
            value = value,
        )
    } ?: attribute?.let {
        if (it.columnName == "_status") {
            attributeUiState.copy(
                value = "ADDED",
            )
        } else {
            attributeUiState
        }
    } ?: attributeUiState
