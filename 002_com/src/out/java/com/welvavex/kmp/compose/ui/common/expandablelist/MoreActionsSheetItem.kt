/*
 * Draws one quick action as a row in a lazy list. The row title is the action text, and that same
 * text is the key into actionButtonDetailsMap, which supplies the icon and the option name sent on
 * click.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap

@Composable
fun LazyItemScope.MoreActionsSheetItem(
    action: QuickActionItem,
    onOptionsSelected: (String) -> Unit
) {
    val actionItemContentData = actionButtonDetailsMap[action.action]
    CommonListItemView(
        title = action.action,
        leadingIconResId = actionItemContentData?.imageResource,
        onClick = {
            onOptionsSelected(actionItemContentData?.item?.name.toString())
        }
    )
}
