/*
 * Renders a commitment field and offers a helper that hides an editor sheet. CommitmentField holds
 * no state of its own: the caller owns dropdownVisible, detailsVisible, the error flags and the
 * sheet state, and learns of user actions through onClick, onCloseDropDown, onValueSelected and
 * onDetailsClick. In edit mode, tapping the bordered trigger requests focus and, when items exist,
 * calls onClick so the caller can set dropdownVisible. On the next composition the items are
 * rebuilt into single-select coded-value content and shown in a ResponsiveBottomSheetDialog.
 * Selections and dismissals from that dialog flow back out through the callbacks.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.CodedValueChoiceListView
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * SheetState.hide suspends while the sheet animates closed, so this must be called from a
 * coroutine, not directly from composition.
 */
suspend fun hideEditorBottomSheet(editorBottomSheetState: SheetState) {
    editorBottomSheetState.hide()
}

// The commitment field: its label, its read-only or editable trigger, the error
// and details row, and the dropdown bottom sheet.
@Composable
internal fun CommitmentField(
    focusRequester: FocusRequester,
    commitmentFieldBottomSheetState: SheetState,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
    onDetailsClick: () -> Unit,
    label: String?,
    dropdownItems: List<BottomSheetChoiceListItemData>?,
    dropdownVisible: Boolean,
    detailsVisible: Boolean,
    errorText: String,
    errorState: Boolean,
    isReadOnly: Boolean,
    isMandatory: Boolean
) {
    // The column stacks the label and trigger (or the read-only view) above the error and details
    // row; the bottom sheet is emitted after the column, not inside it.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // In read-only mode the clickable trigger is never composed, so onClick cannot be fired
        // from this field.
        if (isReadOnly) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                ReadOnlyViewComposable(text(SharedRes.strings.commitment), label)
            }
        } else {
            // isEnabled always evaluates to true here, because this branch runs only when
            // isReadOnly is false; the label's own onClick does nothing.
            FieldLabel(
                text = text(SharedRes.strings.commitment),
                testTag = "typeViewFileLabel",
                isMandatory = isMandatory,
                isEnabled = !isReadOnly,
                onClick = {}
            )
            // The border takes the onError colour whenever errorState is true, even when errorText
            // is empty and no message appears below it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        1.dp,
                        if (errorState) ModusTheme.colors.onError else ModusTheme.colors.onSurfaceVariant,
                        RoundedCornerShape(4.dp)
                    )
                    .background(ModusTheme.colors.surface)
                    .height(48.dp)
                    .clickable {
                        // Focus is requested on every tap, even when no items exist and the
                        // dropdown will not open.
                        focusRequester.requestFocus()
                        // With null or empty items, onClick is skipped, so the caller is never
                        // asked to open an empty sheet.
                        if (!dropdownItems.isNullOrEmpty()) {
                            onClick()
                        }
                    }
                    .focusRequester(focusRequester)
                    .focusable()
                    .kmpTestTag("choiceViewBottomSheetTriggerButton"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // A null label shows as empty text; weight(1f) lets the text fill the spare width,
                // which keeps the arrow icon pinned at the right end.
                ModusText(
                    text = label ?: "",
                    style = ModusTheme.typography.body2,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 5.dp, end = 16.dp)
                        .kmpTestTag("choiceViewListText"),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start
                )
                Icon(
                    imageVector = Icons.Default.ArrowDropDown,
                    contentDescription = "DropdownArrow",
                    tint = ModusTheme.colors.onSurface
                )
            }
        }
        // This row is composed in both read-only and edit mode.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Both conditions must hold: with errorState true but an empty errorText, only the
            // border colour signals the error and a spacer takes this slot.
            if (errorState && errorText.isNotEmpty()) {
                // The label is nullable, so a null label yields the tag
                // "null-typeViewDoubleErrorText" through Kotlin's nullable string concatenation.
                FieldErrorText(
                    errorText = errorText,
                    testTag = label + "-typeViewDoubleErrorText",
                    errorState = errorState
                )
            } else {
                // The zero-size spacer keeps two children in the row, so SpaceBetween still pushes
                // the details button to the end when no error text shows.
                Spacer(modifier = Modifier)
            }
            // The details button is shown only when the caller sets detailsVisible, in either
            // mode, and it forwards taps straight to onDetailsClick.
            if (detailsVisible) {
                val detailsText = text(SharedRes.strings.details)
                ModusButton(
                    text = detailsText,
                    modifier = Modifier
                        .padding(start = 5.dp, top = 5.dp, end = 5.dp, bottom = 5.dp)
                        .kmpTestTag("detailsButtonText"),
                    size = ButtonSize.DEFAULT,
                    type = ButtonType.STANDARD,
                    style = ButtonStyle.TEXT_ONLY,
                    leadingIcon = null,
                    trailingIcon = null,
                    enabled = true,
                    onClick = onDetailsClick
                )
            }
        }
    }
    // The sheet is composed only while dropdownVisible is true, so the shouldShow value passed
    // below is always true when it is used.
    if (dropdownVisible) {
        if (dropdownItems.isNullOrEmpty()) {
            // The early return skips only the sheet, because the field above is already composed.
            // After this check the compiler treats dropdownItems as non-null, which allows the map
            // call below.
            return
        }
        // Each item is rebuilt from four of its fields: displayName, value, isChecked and
        // additionalDisplayName.
        val displayItemList = dropdownItems.map {
            BottomSheetChoiceListItemData(
                displayName = it.displayName,
                value = it.value,
                isChecked = it.isChecked,
                additionalDisplayName = it.additionalDisplayName,
            )
        }
        // isMultiSelect set to false makes the list single-choice, and the commitment title serves
        // both as the list's display name and as the drag-handle title.
        val bottomSheetContentData = BottomSheetChoiceListContentData(
            columnName = "Commitmentcoded_value",
            displayName = text(SharedRes.strings.commitment),
            isMultiSelect = false,
            displayItem = displayItemList,
        )
        val content = BottomSheetContent.CodedValueChoiceListContent(
            data = bottomSheetContentData
        )
        // Both dismissing the dialog and closeSheet inside the list go through onCloseDropDown.
        // The sheet stays composed until the caller sets dropdownVisible to false. The dialog's
        // content parameter is ignored.
        ResponsiveBottomSheetDialog(
            shouldShow = dropdownVisible,
            sheetState = commitmentFieldBottomSheetState,
            sheetDragHandleTitle = bottomSheetContentData.displayName.orEmpty(),
            onDismissRequest = { onCloseDropDown() }
        ) { _ ->
            CodedValueChoiceListView(
                currentScreen = content,
                closeSheet = onCloseDropDown,
                onValueSelected = onValueSelected
            )
        }
    }
}
