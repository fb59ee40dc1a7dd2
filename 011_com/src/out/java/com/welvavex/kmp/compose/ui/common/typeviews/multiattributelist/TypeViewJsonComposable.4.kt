/*
 * Renders a tappable card for one item of a JSON attribute list, plus a dropdown menu that offers
 * deletion. The card holds a saveable flag, passed into the card content, that opens a bottom
 * sheet of quick actions; a chosen action goes through forwardMoreAction and handleMoreAction,
 * which get the click, close and delete callbacks.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.MoreActionsSheet
import kotlinx.coroutines.launch

@Composable
private fun JsonCard(summaryDisplayFields: List<String>, displayItem: Map<String, AttributeUiState>, showDeleteButton: Boolean, onClick: () -> Unit, onDelete: () -> Unit, performAction: (AttributeEditorUiEvent) -> Unit){
    val actions = QuickActionConfigUtil.ELMQuickActionConfig.listActions
    // rememberSaveable keeps the sheet's open flag across recreation, so an open sheet stays open
    // after, for example, a rotation.
    val showMoreActionsSheet = rememberSaveable { mutableStateOf(false) }
    // With skipPartiallyExpanded set to true, the sheet opens straight to full height, with no
    // half-open stop.
    val moreActionsSheetState  = rememberModalBottomSheetState( skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    ModusCard(

        onClick = onClick,
        tag = "domainItemListItemContainerTag",
        content = {
            jsonCardContent(showDeleteButton, showMoreActionsSheet, summaryDisplayFields, displayItem, performAction)
        })

    // The more-actions sheet is only shown when quick actions are configured
    if (showMoreActionsSheet.value && actions.isNotEmpty()) {
        // Hiding runs inside a coroutine from the composition's scope; the sheet's dismiss
        // callback wraps onClose so the returned Job is dropped.
        val onClose= {
            scope.launch {
                hideMoreActionsSheet(moreActionsSheetState, showMoreActionsSheet)
            }
        }
        val onOptionsSelected = { actionName: String ->
            handleMoreAction(onClick, onClose, onDelete, actionName)
        }
        val onOptionSelectedForward = { actionName: String -> forwardMoreAction(onOptionsSelected, actionName) }
        MoreActionsSheet(moreActionsSheetState, onOptionSelectedForward, actions, { onClose() })
    }
}

@Composable
fun ShowMoreButtonComposable(
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    expanded: Boolean,
    ) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier
            .background(ModusTheme.colors.surface)
    ) {
        // The DropdownMenu's ColumnScope is passed on so the helper can place its menu items
        // inside the menu column.
        showMoreButtonMenuContent(onDelete, this)
    }
}
