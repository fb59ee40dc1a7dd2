package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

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
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.BottomSheet
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun CostLineItemsListTypeView(
    label: String?,
    errorText: String?,
    focusRequester: FocusRequester,
    isReadOnly: Boolean,
    isMandatory: Boolean,
    displayType: DisplayType,
    displayTypeMap: Map<DisplayType, String?>? = null,
    onValueSelected: ((String?, Any?) -> Unit)?,
    fieldUiData: FieldUiData?,
    dropdownItems: List<BottomSheetChoiceListItemData>?,
    menuItems: List<MenuData>?,
    dropDownHintText: String? = null,
    contextDependentHintData : ResourceHintData?,
    errorState: Boolean,
    groupObjects: ObservableMap<String?, Any>?
) {
    // rememberSaveable keeps this across configuration changes. It is seeded from errorState once,
    // and later changes come from the effect or a selection.
    val isFormErrorState = rememberSaveable { mutableStateOf(errorState) }
    // This is true only when there are no items, the strategy is ENFORCE and the field is
    // mandatory. It has no remember keys, so it changes only through the effect below or a
    // selection.
    var isDDErrorState by remember {
        mutableStateOf(
            dropdownItems.isNullOrEmpty() &&
                    contextDependentHintData?.dynamicLinkedQueriesStrategy == DynamicLinkedQueriesStrategy.ENFORCE
                    && isMandatory
        )
    }
    // Precedence is the dropdown error flag, then a fresh ENFORCE check, then the saved form
    // error, and finally the incoming errorState. The derived value is rebuilt when dropdownItems
    // or errorState change. Clearing isFormErrorState.value also updates it, because the
    // derivation reads that value.
    val uiState = remember(dropdownItems, errorState, isDDErrorState, isFormErrorState) {
        derivedStateOf {
            when {
                isDDErrorState -> true
                dropdownItems.isNullOrEmpty() &&
                        contextDependentHintData?.dynamicLinkedQueriesStrategy == DynamicLinkedQueriesStrategy.ENFORCE
                        && isMandatory ->  true
                isFormErrorState.value -> true
                else -> errorState
            }
        }
    }
    // This runs on first composition and whenever dropdownItems changes, but not when only
    // errorState changes. A new list resets the form error to the current errorState and
    // recomputes the dropdown error.
    LaunchedEffect(dropdownItems) {
        isFormErrorState.value = errorState
        isDDErrorState = dropdownItems.isNullOrEmpty() &&
                contextDependentHintData?.dynamicLinkedQueriesStrategy == DynamicLinkedQueriesStrategy.ENFORCE
                && isMandatory
    }
    val dropdownVisible = rememberSaveable { mutableStateOf(false) }
    val detailsVisible =
        rememberSaveable { mutableStateOf(groupObjects?.isNotEmpty() ?: false) }

    // For initial content update on modal
    val text = text(SharedRes.strings.commitment)
    val bottomSheetList = remember(dropdownItems) { dropdownItems }
    // With 3 items and label "Cost" the hint is "3 Cost", unless dropDownHintText is given. With a
    // null list the hint is dropDownHintText, or "" if that is also null.
    val dropDownHint : String? = bottomSheetList?.let { list ->
        dropDownHintText ?: (list.size.toString() + " " + label)
    } ?: run {
        dropDownHintText ?: ""
    }
    // End for initial content update on modal
    val errorText = if (errorText.isNullOrEmpty()) {
        errorText
    } else {
        stringArgsResourceResolver(errorText, text)
    }

    /** Generic Bottom Sheet **/
    if (dropdownVisible.value) {
        // This sheet is built from menuItems, while the sheet in CommitmentField uses
        // dropdownItems, and both open on the same dropdownVisible flag.
        val item = convertToBSMenuItems(
            menuItems,
            text(SharedRes.strings.commitments_dropdownlist_emptyList)
        )
        // The sheet is shown only when the conversion yields at least one item. A selection clears
        // both error flags before reporting the value under bsDefaultId.
        if(item.isNotEmpty()) {
            GenericBottomSheet(
                bottomSheetItems = item,
                showBottomSheet = dropdownVisible,
                callbackValueSelected = { item ->
                    isFormErrorState.value = false
                    isDDErrorState = false
                    onValueSelected?.invoke(bsDefaultId, item.value)
                },

                )
        }
    }

    CommitmentField(
        // For Context Data
        focusRequester = focusRequester,
        onClick = { dropdownVisible.value = true },
        onCloseDropDown = { dropdownVisible.value = false },
        onValueSelected = { value ->
            onValueSelected?.invoke(bsDefaultId, value)
        },
        onDetailsClick = {
            detailsVisible.value.let { visible ->
                if (visible) {
                    fieldUiData?.onDetailsClick?.invoke()
                }
            }
        },

        // For initial content update on modal
        label = label.takeIf {
            it.isNullOrEmpty() && isReadOnly.not()
        } ?: DEFAULT_BOTTOM_SHEET_TEXT,

        // To display items on bottom sheet
        dropdownItems = dropdownItems,

        dropdownVisible = dropdownVisible.value,
        detailsVisible = detailsVisible.value,
        errorText = errorText ?: "",
        errorState = uiState.value,
        isReadOnly = isReadOnly,
        isMandatory = isMandatory,
    )
}

/**
 * Read-only mode shows a header and value row. Editable mode shows a label, a bordered trigger box
 * and the sheet. The error and details row appears in both modes.
 */
@Composable
private fun CommitmentField(
    // For Context Data
    focusRequester: FocusRequester,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
    onDetailsClick: () -> Unit,
    // For initial content update on modal
    label: String?,
    // To display items on bottom sheet
    dropdownItems: List<BottomSheetChoiceListItemData>?,
    dropdownVisible: Boolean,
    detailsVisible: Boolean,
    errorText: String,
    errorState: Boolean,
    isReadOnly: Boolean,
    isMandatory: Boolean,
) {

    val headerText = text(SharedRes.strings.commitment)
    Column(modifier = Modifier.fillMaxWidth()) {
        when {
            isReadOnly -> Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ReadOnlyViewComposable(label = headerText, value = label)
            }
            else -> {
                FieldLabel(
                    text = headerText,
                    accessibilityTag = "typeViewFileLabel",
                    isMandatory = isMandatory,
                    isNormalContrast = isReadOnly.not(),
                    onLongPress = { },
                )

                // The one-pixel border switches to the error colour whenever errorState is true.
                val borderColor = when (errorState) {
                    true -> ModusTheme.colors.onError
                    false -> ModusTheme.colors.onSurfaceVariant
                }

                val boxModifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                    .background(ModusTheme.colors.surface)
                    .height(48.dp)


                Row(
                    modifier = boxModifier
                        .clickable {
                            // Focus is requested on every click, but the sheet opens only when
                            // there are items. With an empty or null list, a tap focuses the field
                            // without opening anything.
                            focusRequester.requestFocus()
                            if (dropdownItems.isNullOrEmpty().not()) onClick()
                        }
                        .focusRequester(focusRequester)
                        .focusable()
                        .kmpTestTag("choiceViewBottomSheetTriggerButton"),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {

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

        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Error text needs both errorState and a non-empty message. The Spacer keeps
            // SpaceBetween pushing the details button to the end either way.
            if (errorState && errorText.isNotEmpty()) {
                FieldErrorText(
                    errorText = errorText,
                    accessibilityTag = "typeViewDoubleErrorText",
                    errorState = errorState
                )
            } else {
                Spacer(modifier = Modifier)
            }
            if (detailsVisible) {
                ModusButton(
                    style = ButtonStyle.TEXT_ONLY,
                    size = ButtonSize.DEFAULT,
                    type = ButtonType.STANDARD,
                    text = text(SharedRes.strings.details),
                    onClick = onDetailsClick,
                    modifier = Modifier
                        .padding(start = 5.dp, end = 5.dp, top = 5.dp, bottom = 5.dp)
                        .kmpTestTag("detailsButtonText")
                )
            }
        }
    }

    if (dropdownVisible) {
        // This returns from the composable after the column has already been emitted, so only the
        // sheet is skipped.
        if (dropdownItems.isNullOrEmpty()) return

        // The four fields are copied into a new list, and isChecked is carried over so the current
        // selection appears ticked.
        val displayItemList = ArrayList<BottomSheetChoiceListItemData>()
        dropdownItems.forEach { codedValue ->
            displayItemList.add(
                BottomSheetChoiceListItemData(
                    displayName = codedValue.displayName,
                    value = codedValue.value,
                    isChecked = codedValue.isChecked,
                    additionalDisplayName = codedValue.additionalDisplayName
                )
            )
        }
        // The key is fixed, search is off and checkboxes are on for this sheet.
        val data = BottomSheetChoiceListContentData(
            key = "Commitmentcoded_value",
            title = headerText,
            searchEnabled = false,
            options = displayItemList,
            showCheckBox = true
        )

        BottomSheet(
            modalBottomSheetData = data,
            onClose = onCloseDropDown,
            onValueSelected = onValueSelected
        )
    }


}
