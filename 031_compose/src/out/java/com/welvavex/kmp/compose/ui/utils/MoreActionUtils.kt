package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ActionButtonType
import com.welvavex.kmp.compose.modus.ModusQuickFloatingActionIconButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Shared composable that renders inline floating action buttons.
 *
 * @param actions    Full list of [MoreActionItem] to render
 * @param onActionSelected  Lambda invoked with the selected action's id
 * @param modifier   Modifier applied to the Row container
 */
@Composable
fun InlineActionButtons(
    actions: List<MoreActionItem>,
    onActionSelected: (actionId: String) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.End
    ) {
        // Buttons keep list order and are packed toward the end edge. An empty list renders an
        // empty Row.
        actions.forEach { action ->
            Box(
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 12.dp, bottom = 8.dp)
                    .wrapContentSize(),
                contentAlignment = Alignment.Center
            ) {
                ModusQuickFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag(action.text),
                    icon = action.imageResource,
                    actionType = ActionButtonType.X_SMALL_ICON,
                    onClick = { onActionSelected(action.id) }
                )
            }
        }
    }
}


/**
 * Shared composable that displays a list of additional actions in a bottom sheet.
 *
 * @param sheetState        [SheetState] that controls show/hide
 * @param moreActions       Full list of [MoreActionItem] to present
 * @param onOptionsSelected Lambda invoked with the selected action's id
 * @param onClose           Lambda invoked when the sheet is dismissed
 */
@Composable
fun MoreActionsSheet(
    sheetState: SheetState,
    moreActions: List<MoreActionItem>,
    onOptionsSelected: (actionId: String) -> Unit,
    onClose: () -> Unit
) {
    ResponsiveBottomSheetDialog(
        true,
        sheetState,
        text(SharedRes.strings.more_actions),
        onDismissRequest = { onClose() },
    ) {
        LazyColumn(
            modifier = Modifier.background(ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // Each action becomes its own lazy item with no key, so list position identifies a row
            // across recompositions. An empty list leaves the sheet with only its title.
            moreActions.forEach { action ->
                item {
                    CommonListItemView(
                        titleString = action.text,
                        iconResource = action.imageResource,
                        onClick = {
                            onOptionsSelected(action.id)
                        },
                    )
                }
            }
        }
    }
}
