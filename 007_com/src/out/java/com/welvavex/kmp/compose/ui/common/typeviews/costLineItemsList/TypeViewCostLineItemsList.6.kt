@file:OptIn(ExperimentalMaterial3Api::class)

package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.BottomSheet
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.launch

@Composable
private fun LineItemsToCreateList(
    state: CommitmentViewState,
    viewModel: CommitmentViewModel,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
) {
    val scope = rememberCoroutineScope()
    val lineItemsToCreateListTitle =
        text(SharedRes.strings.commitment_add_line_item)
    val bottomSheetContentData = BottomSheetChoiceListContentData(
        searchBarHint = "",
        title = lineItemsToCreateListTitle,
        isThreeDots = false,
        itemsList = state.lineItemsToCreate?.map {
            BottomSheetChoiceListItemData(
                title = it.description,
                value = it.id,
                false,
            )
        } ?: emptyList(),
        isSingleChoiceList = true
    )

    // Remembered against the state holder so the dismiss callback keeps its identity across
    // recompositions.
    val closeBottomSheet = remember(lineItemsToCreateListVisible) {
        { lineItemsToCreateListVisible.value = false }
    }

    // The cast relies on each item value being built from a line item id above; a non-String value
    // throws ClassCastException. The lambda is rebuilt only when one of these keys changes.
    val onItemClick = remember(
        viewModel,
        lineItemsToCreateListVisible,
        onAttributeEditorUiEvent,
        scope,
        attributeUiState,
        parentAttributes,
        editorVisible,
        bottomSheetState
    ) {
        { item: Any? ->
            viewModel.raiseEvent(
                CommitmentViewEvent.SelectLineItemToCreate(
                    selectedLineItemToCreateId = item as String
                )
            )
            lineItemsToCreateListVisible.value = false
            onAttributeEditorUiEvent(
                AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem
            )
            // show() on the sheet state suspends, so the editor is opened from a coroutine after
            // the selection event has been raised and the list has been closed.
            scope.launch {
                with(attributeUiState.multiAttributeState) {
                    createdRecordsAttributes
                        .toAttributesMap(parentAttributes)
                        .onSuccess {
                            viewModel.updateEditableMultiAttributeList(it)
                            viewModel.resetEditableMultiAttribute()
                        }
                    // This runs whether or not toAttributesMap succeeded; only the list update and
                    // reset depend on success.
                    editorVisible.value = true
                    bottomSheetState.show()
                }
            }
        }
    }

    BottomSheet(
        data = bottomSheetContentData,
        onDismiss = closeBottomSheet,
        onItemClick = onItemClick
    )
}

@Composable
private fun MoreActionsBottomSheet(
    bottomSheetState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>,
    onActionClick: (LineItemAction) -> Unit
) {
    val scope = rememberCoroutineScope()

    // One row per LineItemAction entry, in declaration order.
    val actions = LineItemAction.entries.map {
        SettingsItem(
            text = it.title,
            imageVector = it.icon,
            onClick = it.id
        )
    }

    val topShape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 16.dp,
    )

    ModalBottomSheet(
        onDismissRequest = remember(scope, isMoreActionsVisible, bottomSheetState) {
            {
                // hide() suspends, so the visibility flag is cleared first and the sheet then
                // animates out.
                scope.launch {
                    isMoreActionsVisible.value = false
                    bottomSheetState.hide()
                }
            }
        },
        modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
        sheetState = bottomSheetState,
        shape = topShape,
        scrimColor = ModusTheme.colors.onSurface.copy(alpha = .32f),
        dragHandle = {
            BottomSheetDefaults.DragHandle(
                modifier = Modifier.clickable {
                    // Tapping the drag handle closes the sheet the same way as a dismiss request.
                    scope.launch {
                        isMoreActionsVisible.value = false
                        bottomSheetState.hide()
                    }
                }
            )
        },
        contentWindowInsets = { WindowInsets.navigationBars },
    ) {
        for (action in actions) {
            ListItem(
                modifier = Modifier.clickable {
                    // Maps the clicked entry back to its action by id; first() throws if no entry
                    // matches, and with duplicate ids the earliest entry wins.
                    onActionClick(LineItemAction.entries.first { it.id == action.onClick })
                },
                headlineContent = {
                    Text(
                        text = action.text,
                        style = ModusTheme.typography.body2Bold,
                    )
                },
                leadingContent = {
                    Icon(
                        modifier = Modifier.size(ModusTheme.iconSize),
                        painter = painterResource(action.imageVector),
                        contentDescription = action.text
                    )
                }
            )
        }
    }
}

@Composable
fun ReadOnlyViewComposable(label: String, value: String?) {
    // The field is read-only, so value changes are ignored; a null value is shown as an empty
    // string.
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label,
        value.orEmpty(),
        0,
        onValueChange = {}
    )
}
