package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.explode
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.updateChildAttributesForStockItemList
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.jsonPrimitive
import tables.forms.DomainValue

/**
 * Composable function to display a bottom sheet with a list of actions.
 *
 * This function constructs the bottom sheet with the provided actions on the list
 * and handles actions when clicked,
 *
 * @param moreActionsState The state of the bottom sheets to
 * manage its expanded/collapsed behavior.
 * @param scope The scope in which the bottom sheet operations will be performed.
 * @param onActionClick A callback function to handle the click action.
 */
@Composable
private fun MoreActionsBottomSheet(
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    onActionClick: (LineItemAction) -> Unit,
) {
    // There is one sheet entry per LineItemAction constant, in declaration order.
    val actions = LineItemAction.values().map { action ->
        SettingsItem(action.id, action.icon, action.title)
    }

    ResponsiveBottomSheetDialog(
        isVisible = isMoreActionsVisible.value,
        sheetState = moreActionsState,
        title = text(SharedRes.strings.more_actions),
        onClose = remember(scope, moreActionsState, isMoreActionsVisible) {
            {
                MoreActionsBottomSheetOnClose(scope, moreActionsState, isMoreActionsVisible)
            }
        }
    ) { visible ->
        MoreActionsBottomSheetContent(
            actions,
            onActionClick,
            scope,
            moreActionsState,
            isMoreActionsVisible,
            visible
        )
    }
}

@Composable
fun ReadOnlyViewComposable(
    label: String,
    value: String?
) {
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = label,
        value = value ?: "",
        0
    ) {}
}

/**
 * Composable function to display an alert dialog.
 *
 * This function handles the display and actions of an alert dialog. It will display a confirmation message
 * along with confirm and cancel buttons. If the user confirms the action, the onConfirm callback is invoked;
 * otherwise, the onDismiss callback is invoked.
 *
 * @param onConfirm Callback to be invoked when the user confirms the action.
 * @param onDismiss Callback to be invoked when the user dismisses the dialog.
 */
@Composable
private fun ShowAlertDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(
        onDismiss,
        DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        ShowAlertDialogContent(onConfirm, onDismiss)
    }
}

/**
 * Marks a specified item in the given list of attributes as deleted.
 *
 * This function updates the `_status` attribute of the item to be deleted
 * to "DELETED" and replaces it in the list.
 *
 * @param childAttributeList The list of attribute maps.
 * @param itemToDelete The attribute map representing the item to be marked as deleted.
 * @return A new list of attribute maps with the item marked as deleted.
 */
private fun markItemAsDeleted(
    childAttributeList: List<Map<String, AttributeUiState>>,
    itemToDelete: Map<String, AttributeUiState>
): List<Map<String, AttributeUiState>> {
    // Both are copied, so the caller's list and map are never modified.
    val mutableChildAttributeList = childAttributeList.toMutableList()
    val mutableSelectedItem = itemToDelete.toMutableMap()

    // Update the parent selected item with the status of "_status" as DELETED
    val selectedItemIndex = mutableChildAttributeList.indexOf(itemToDelete)
    // indexOf matches by map equality and gives -1 when no equal map is in the list, and
    // removeAt(-1) throws, so itemToDelete must be an element of childAttributeList.
    mutableChildAttributeList.removeAt(selectedItemIndex)
    val statusAttributeKey =
        mutableSelectedItem.keys.firstOrNull { it == "_status" } ?: return mutableChildAttributeList
    mutableSelectedItem[statusAttributeKey] =
        mutableSelectedItem[statusAttributeKey]?.copy(status = "DELETED")
            ?: return mutableChildAttributeList
    // Re-inserting at the old index keeps the other items in their original order.
    mutableChildAttributeList.add(selectedItemIndex, mutableSelectedItem)
    return mutableChildAttributeList
}

/**
 * Processes the given value for saving, either adding it as a new item or updating an existing item.
 *
 * This function handles the creation of new items and updating existing items based on the `isCreateNewItem`
 * flag and the selected item index.
 *
 * @param isCreateNewItem A flag indicating whether to create a new item.
 * @param childAttributeList The list of child attribute maps.
 * @param newValue The new value to be added or updated.
 * @param indexOfSelectedItem The index of the selected item to be updated.
 */
private fun processForSave(
    isCreateNewItem: Boolean,
    childAttributeList: MutableList<Map<String, AttributeUiState>>,
    newValue: MutableMap<String, AttributeUiState>,
    indexOfSelectedItem: Int
) {
    if (isCreateNewItem) {
        // A new value may explode into several entries, and they are all appended to the end of
        // the list.
        childAttributeList += newValue.explode()
            .updateChildAttributesForStockItemList()
    } else {
        // An edit replaces exactly one entry without exploding it, so indexOfSelectedItem must be
        // a valid index.
        childAttributeList[indexOfSelectedItem] = newValue
    }
}

/**
 * Retrieves the selected structured data item for a given domain value.
 *
 * This function navigates through the nested structure of a DomainValue to extract the value
 * associated with the "line1" key.
 *
 * @param commitment The DomainValue representing the commitment, which may contain nested JSON data.
 * @return A string representing the selected structured data item, or null if the data cannot be found.
 */
private fun getStructuredDataSelectionText(commitment: DomainValue?): String? {
    // Any missing step yields null, but jsonPrimitive throws if "line1" holds an object or array.
    return commitment?.values_json?.valuesMap?.get("line1")?.jsonPrimitive?.content
}
