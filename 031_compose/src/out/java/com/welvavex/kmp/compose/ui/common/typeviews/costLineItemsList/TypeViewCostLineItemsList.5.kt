package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.explode
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.formatCurrency
import kotlinx.serialization.json.jsonPrimitive
import tables.forms.DomainValue

@Composable
fun ReadOnlyViewComposable(
    label: String,
    value: String?
) {
    // A null value is shown as an empty field.
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        attributeName = label,
        attributeValue = value ?: "",
        required = 0,
        onClick = {},
    )

}

/**
 * Alert dialog shown inside a Dialog wrapper
 */
@Composable
private fun ShowAlertDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back press and taps outside are disabled, so the dialog's own confirm and dismiss actions
    // close it.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        showAlertDialogLambda0(
            onConfirm = onConfirm,
            onDismiss = onDismiss
        )
    }
}

/**
 * Helper function to mark an item as deleted by setting its _status to "DELETED"
 */
private fun markItemAsDeleted(
    childAttributeList: List<Map<String, AttributeUiState>>,
    itemToDelete: Map<String, AttributeUiState>
): MutableList<Map<String, AttributeUiState>> {
    // Create new mutable list to avoid modifying original
    val updatedList = childAttributeList.toMutableList()
    // Create mutable map of the item to delete
    val updatedItem = itemToDelete.toMutableMap()

    // Remove the item from the list
    val index = updatedList.indexOf(itemToDelete)
    // Removing and re-inserting at the same index keeps the deleted item in its original position.
    updatedList.removeAt(index)

    // Find the _status key in the item's attributes
    val statusKey = updatedItem.keys.find { it == "_status" }

    // An item without a "_status" entry, or with a null one, is not added back, so it leaves the
    // returned list entirely instead of being marked.
    if (statusKey != null) {
        // Mark it as deleted
        val currentStatus = updatedItem[statusKey]
        if (currentStatus != null) {
            // copy() keeps the rest of the status attribute and changes only its status to
            // "DELETED".
            val deletedStatus = currentStatus.copy(status = "DELETED")
            updatedItem[statusKey] = deletedStatus

            // Add back to the list with DELETED status at the same index
            updatedList.add(index, updatedItem)
        }
    }

    return updatedList
}

/**
 * Helper function to process item for save
 * Consolidates the logic for adding or updating items
 */
private fun processForSave(
    isCreateNewItem: Boolean,
    childAttributeList: MutableList<Map<String, AttributeUiState>>,
    newValue: Map<String, AttributeUiState>,
    indexOfSelectedItem: Int
) {
    // A new item goes through explode() and may add several entries at the end of the list; an
    // edit replaces exactly one entry at indexOfSelectedItem.
    if (isCreateNewItem) {
        // Add new item(s)
    val newItems = explode(newValue)
        childAttributeList.addAll(newItems)
    } else {
        // Update existing item
    childAttributeList[indexOfSelectedItem] = newValue
    }
}

/**
 * Extract displayable text from selected item
 * Uses line1 from ValuesJson
 */
private fun getStructuredDataSelectionText(
    commitment: DomainValue?,
): String? {
    // Returns null when there is no commitment, no values_json, or no "line1" entry.
    commitment?.values_json?.let { valuesJson ->
        val line1 = valuesJson.valuesMap?.get("line1")?.jsonPrimitive?.content
        return line1
    }

    return null
}

/**
 * Reusable composable for rendering read-only fields
 *
 * @receiver Source data containing the fields
 * @param label Display label for the field
 * @param columnName Key name in valuesMap
 * @param formatNumber If true, formats as currency using formatCurrency(); if false, shows raw string
 */
@Composable
private fun ValuesJson.RenderReadOnlyField(
    label: String,
    columnName: String,
    formatNumber: Boolean = false
) {
    Row(
        modifier = Modifier
            .padding(bottom = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val rawValue = valuesMap?.get(columnName)?.jsonPrimitive?.content ?: if(formatNumber) "0.00" else ""
        val displayValue = if (formatNumber)
            formatCurrency(rawValue.toDouble())
        else
            rawValue
        TextInputCommonComposable.TextInputReadOnlyViewComposable(
            attributeName = label,
            attributeValue = displayValue,
            required = 0,
            false,
            onClick = {},
        )
    }
}
