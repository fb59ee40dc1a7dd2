package com.welvavex.kmp.compose.ui.common.typeviews.countTotal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.getColorInt
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldTypeAttachmentIcons
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * Count/total field: two inputs separated by a slash, with attachment icons and an optional fill
 * button. In a read-only view it shows only the instructions and a read-only rendering.
 */
@Composable
fun TypeViewCountTotalComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    onValueChanged: (valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    val focusManager = LocalFocusManager.current
    // One focus flag and one requester are shared by the count and total inputs, so tapping the
    // label requests focus through that single requester.
    val hasFocus = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    val displayItem = attributeUiState.createTypeCountTotalDisplayItem()
    // Seeded only on first composition, since remember has no keys. Later changes to showError do
    // not reset it; afterwards it changes only through the two inputs that receive it. A read-only
    // view never starts in error.
    val errorState = remember {
        mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView)
    }
    // An empty colour string counts as no category colour, so getColorInt is only called on a
    // non-empty string.
    val categoryItemColor: Color? = displayItem.categoryColor?.let { categoryColorString ->
        if (categoryColorString.isNotEmpty()) {
            Color(getColorInt(categoryColorString))
        } else {
            null
        }
    }
    Column(
        modifier = Modifier
            .background(
                color = if (errorState.value) {
                    ModusTheme.colors.errorContainer
                } else {
                    backgroundColor
                }
            )
            .padding(horizontal = 16.dp)
    ) {
        // The row is sized to the minimum intrinsic height of its content, which gives children a
        // bounded height they can fill, such as the category bar.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            categoryItemColor?.let { color ->
                TextInputCommonComposable.CategoryColorBar(color)
            }
            Column() {
                Instructions(
                    displayItem.instructions,
                    "typeViewCountTotalInstructions"
                )
                if (displayItem.isReadOnlyView) {
                    ReadOnlyViewComposable(displayItem)
                } else {
                    FieldLabel(
                        displayItem.label,
                        "typeViewCountTotalLabel",
                        displayItem.mandatory,
                        !displayItem.isReadOnlyView,
                        onClick = { focusRequester.requestFocus() }
                    )

                    Row(modifier = Modifier.fillMaxWidth()) {
                        // Count and total get equal weight, so they split whatever width the
                        // divider and icons leave.
                        Box(modifier = Modifier.weight(1f)) {
                            CountTextInputContainer(
                                displayItem = displayItem,
                                hasFocus = hasFocus,
                                focusRequester = focusRequester,
                                errorState = errorState,
                                onUiEvent = onUiEvent,
                                onValueChanged = onValueChanged
                            )
                        }

                        Box(modifier = Modifier
                            .padding(start = 20.dp, end = 20.dp, bottom = 16.dp)
                            .align(Alignment.Bottom)
                        ) {
                            Icon(
                                painter = painterResource(SharedRes.images.ic_forward_slash),
                                contentDescription = "Forward Slash Divider",
                                modifier = Modifier
                                    .align(Alignment.Center)
                            )
                        }

                        Box(modifier = Modifier.weight(1f)) {
                            TotalTextInputContainer(
                                displayItem = displayItem,
                                hasFocus = hasFocus,
                                focusRequester = focusRequester,
                                errorState = errorState,
                                onUiEvent = onUiEvent,
                                onValueChanged = onValueChanged
                            )
                        }

                        Box(modifier = Modifier.align(Alignment.Bottom).padding(bottom = 4.dp)) {
                            val fieldSpecificAttachmentsCount =
                                getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments)
                            FieldTypeAttachmentIcons(
                                fieldSpecificAttachmentsCount = fieldSpecificAttachmentsCount,
                                fieldKey = displayItem.attributeColumnName,
                                fieldGroupInstanceId = attributeUiState.attributeDefinitionId ?: "",
                                onUiEvent = onUiEvent
                            )
                        }
                    }

                    if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                        // Keyed on its captured values so the lambda is rebuilt when any of them
                        // changes. Focus is cleared before the event is sent, so neither input
                        // stays focused while values are filled.
                        val fillBtnClick: () -> Unit = remember(focusManager, onUiEvent, displayItem) {
                            { focusManager.clearFocus()
                                onUiEvent(AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(displayItem.attributeColumnName)) } }
                        TextInputCommonComposable.CalculateOrFillButtonComposable(fillBtnClick)
                    }
                }
            }
        }

        // Shown by the same state that switches the background to the error colour.
        FieldErrorText(
            displayItem.errorText,
            "typeViewCountTotalErrorText",
            errorState.value)
    }
}
