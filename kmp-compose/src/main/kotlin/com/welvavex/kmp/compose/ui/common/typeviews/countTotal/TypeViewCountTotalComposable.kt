/*
 * Renders a count/total field in an attribute editor, as either an editable pair of inputs or a
 * read-only pair of values. The top composable builds a display item from the attribute state and
 * remembers one focus flag, one focus requester and one error flag. It passes all three to both
 * input containers, so the count and total inputs share them. Edits to the count become a new
 * CountTotalValueModel sent through onValueChanged, and the fill button raises an event through
 * onUiEvent. The read-only composables only format and show the stored count and total.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldSubLabel
import androidx.compose.material3.Text
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.util.StringUtils
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.TextFieldDefaults

/**
 * Draws a category colour bar, instructions, then the read-only view or the label, the count/total
 * inputs, the attachment icons and an optional fill button. The error text sits below, and the
 * background turns to the error colour while errorState is true.
 */
@Composable
fun TypeViewCountTotalComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    onValueChanged: (valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    val focusManager = LocalFocusManager.current
    // A single focus flag remembered here and handed to both input containers, so the count and
    // total share it rather than tracking focus separately.
    val hasFocus = remember { mutableStateOf(false) }
    // One requester, shared by the label click and both input containers.
    val focusRequester = remember { FocusRequester() }

    // Not remembered, so it is rebuilt from attributeUiState on every recomposition and always
    // reflects the latest state.
    val displayItem = attributeUiState.createTypeCountTotalDisplayItem()
    // remember has no keys, so this start value is computed only on first composition. For
    // example, a read-only item starts false even when showError is true, and later changes to
    // showError do not reset it. Only code writing to the state changes it.
    val errorState = remember {
        mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView)
    }
    // A null or empty colour string gives null, so no colour bar is drawn. Only a non-empty string
    // is parsed through getColorInt.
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
        // Bounding the row to its content's minimum intrinsic height gives children that fill the
        // height, such as the colour bar, a finite height matching the field content.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            categoryItemColor?.let { color ->
                TextInputCommonComposable.CategoryColorBar(color)
            }
            Column() {
                Instructions(
                    displayItem.instructions,
                    "typeViewCountTotalInstructions"
                )
                // In read-only mode the label, inputs, attachment icons and fill button are all
                // replaced. Instructions above and error text below still show.
                if (displayItem.isReadOnlyView) {
                    ReadOnlyViewComposable(displayItem)
                } else {
                    // Clicking the label moves focus to the shared requester. Within this branch
                    // the enabled argument is always true.
                    FieldLabel(
                        displayItem.label,
                        "typeViewCountTotalLabel",
                        displayItem.mandatory,
                        !displayItem.isReadOnlyView,
                        onClick = { focusRequester.requestFocus() }
                    )

                    // The count and total boxes both have weight 1f, so they split the width left
                    // after the divider and attachment icons equally.
                    Row(modifier = Modifier.fillMaxWidth()) {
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

                        // Bottom-aligned with 16dp bottom padding, which keeps the slash near the
                        // input line rather than the sub-labels.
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

                        // The attachment count is derived from the field's own attachments. A null
                        // attributeDefinitionId is passed on as an empty string.
                        Box(modifier = Modifier.align(Alignment.Bottom).padding(bottom = 4.dp)) {
                            val fieldSpecificAttachmentsCount =
                                getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments)
                            FieldTypeAttachmentIcons(
                                attachmentCount = fieldSpecificAttachmentsCount,
                                columnName = displayItem.attributeColumnName,
                                attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                                raiseEvent = onUiEvent
                            )
                        }
                    }

                    // Inside this branch isReadOnlyView is already false, so showFillButton alone
                    // decides whether the button appears.
                    if (!displayItem.isReadOnlyView && displayItem.showFillButton) {
                        // Keyed on focusManager, onUiEvent and displayItem, so the click lambda is
                        // rebuilt when any of them changes. Focus is cleared before the
                        // calculate-and-fill event is raised for this column.
                        val fillBtnClick: () -> Unit = remember(focusManager, onUiEvent, displayItem) {
                            { focusManager.clearFocus()
                                onUiEvent(AttributeEditorUiEvent.CalculateAndFillButtonClickEvent(displayItem.attributeColumnName)) } }
                        TextInputCommonComposable.CalculateOrFillButtonComposable(fillBtnClick)
                    }
                }
            }
        }

        // Placed outside the inner row, so it spans the full padded width beneath the colour bar.
        // Its visibility follows errorState.value.
        FieldErrorText(
            displayItem.errorText,
            "typeViewCountTotalErrorText",
            errorState.value)
    }
}

// Lays out the count label and the count text field, wiring focus, error state and value changes.
@Composable
fun CountTextInputContainer(
    displayItem: TypeViewCountTotalDisplayItem,
    hasFocus: MutableState<Boolean>,
    focusRequester: FocusRequester,
    errorState: MutableState<Boolean>,
    isReadOnly: Boolean = false,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The sub-label click reuses the shared requester. Remembering the lambda keyed on the
        // requester keeps it stable across recompositions.
        FieldSubLabel(
            displayItem.countLabel,
            "typeViewCountLabel",
            displayItem.mandatory,
            !displayItem.isReadOnlyView,
            onClick = remember(focusRequester) {
                { focusRequester.requestFocus() }
            }
        )

        val value = displayItem.value
        // Null when the field has no value yet, so the input gets a null count.
        val countInputValue = value?.count
        
        // Maps a new count to a full model. When isInteger() is true, total is set equal to count:
        // typing 5 gives count 5.0 and total 5.0. Otherwise the existing total is kept, falling
        // back to 0.0: typing 3 with no stored value gives count 3.0 and total 0.0.
        val onTextValueChange: (Double?) -> Unit = remember(displayItem, onValueChanged) {
            { updatedCountValue: Double? ->
                val newValue = if (displayItem.isInteger()) {
                    CountTotalValueModel(count = updatedCountValue, total = updatedCountValue)
                } else {
                    val currentValue = displayItem.value
                    CountTotalValueModel(count = updatedCountValue, total = currentValue?.total ?: 0.0)
                }
                // The change is identified only by the attribute column name, and the whole model
                // replaces the previous value.
                onValueChanged.invoke(
                    AttributeEditorUiEvent.ValueChangedEvent(
                        displayItem.attributeColumnName,
                        newValue
                    )
                )
            }
        }
        
        // Only the count is passed as the shown value. The shared focus and error states go in
        // unchanged, so anything EditViewComposable writes to them also affects the total input
        // and the outer background.
        EditViewComposable(
            hasFocus = hasFocus,
            focusRequester = focusRequester,
            displayItem = displayItem,
            value = countInputValue,
            kmpTestTag = "typeViewCountTextField",
            onUiEvent = onUiEvent,
            onValueChanged = onTextValueChange,
            errorState = errorState
        )
    }
}

// Read-only containers that render the count and total labels and values of a count-total field.
@Composable
fun CountTextReadOnlyContainer(
    displayItem: TypeViewCountTotalDisplayItem,
) {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A remembered no-op click keeps the lambda instance stable, since read-only labels have
        // nothing to focus.
        FieldSubLabel(
            text = displayItem.countLabel,
            testTag = "typeViewReadOnlyCountLabel",
            isMandatory = displayItem.mandatory,
            isEnabled = !displayItem.isReadOnlyView,
            onClick = remember { {} },
        )
        // A null value or null count shows an empty string. Otherwise the number is formatted by
        // StringUtils.toString.
        Text(
            text = (displayItem.value?.count)?.let { StringUtils.toString(it) } ?: "",
            modifier = Modifier
                .padding(vertical = 4.dp)
                .kmpTestTag("typeViewInputReadOnlyCountValue"),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2,
        )
    }
}

/**
 * Mirrors the count container but reads totalLabel and value.total, with its own test tags.
 */
@Composable
fun TotalTextReadOnlyContainer(
    displayItem: TypeViewCountTotalDisplayItem,
) {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FieldSubLabel(
            text = displayItem.totalLabel,
            testTag = "typeViewReadOnlyTotalLabel",
            isMandatory = displayItem.mandatory,
            isEnabled = !displayItem.isReadOnlyView,
            onClick = remember { {} },
        )
        // A null value or null total shows an empty string rather than zero.
        Text(
            text = (displayItem.value?.total)?.let { StringUtils.toString(it) } ?: "",
            modifier = Modifier
                .padding(vertical = 4.dp)
                .kmpTestTag("typeViewInputReadOnlyTotalValue"),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2,
        )
    }
}

// Read-only view: the label above the count and total containers, split by a divider.
@Composable
fun ReadOnlyViewComposable(displayItem: TypeViewCountTotalDisplayItem) {
    // The minimum height matches a text field's minimum height, so the read-only row is never
    // shorter than the editable input.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TextFieldDefaults.MinHeight)
            .padding(bottom = 4.dp)
            .kmpTestTag("typeViewReadOnlyContainerView"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(bottom = 3.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // Unlike the editable path, the label here is plain h6 text with no mandatory marker
            // or click handling.
            Text(
                text = displayItem.label,
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .kmpTestTag("typeViewInputReadOnlyLabel"),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h6
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Count and total boxes carry equal weight, so they take equal widths on either
                // side of the divider, as in the edit layout.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    CountTextReadOnlyContainer(displayItem)
                }
                // Center the forward slash divider
                Box(
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, bottom = 4.dp)
                        .align(Alignment.Bottom)
                ) {
                    // Same slash icon as the edit layout, but its box uses 4dp bottom padding
                    // instead of 16dp to sit beside plain text values.
                    Icon(
                        painter = painterResource(SharedRes.images.ic_forward_slash),
                        contentDescription = "Forward Slash Divider",
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    TotalTextReadOnlyContainer(displayItem)
                }
            }
        }
    }
}
