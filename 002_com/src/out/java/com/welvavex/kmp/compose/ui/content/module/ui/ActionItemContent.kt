/*
 * Shows one quick action as a list row titled with its action; that action also keys
 * actionButtonDetailsMap for the row's icon and for the name passed to onOptionsSelected on click.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.kmp.compose.ui.common.CommonListItemView

internal class ActionItemContent(
    private val quickAction: QuickActionItem,
    private val onOptionsSelected: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {

        // If the action has no entry here, no image is passed and a click sends the text "null".
        val actionItem = actionButtonDetailsMap[quickAction.action]

       CommonListItemView(
            title = quickAction.action,
            imageResourceResId = actionItem?.imageResource,
            onCardClick = { onOptionsSelected(actionItem?.item?.name.toString()) }
        )

    }
}
