/*
 * Draws one quick-action row in the more-actions sheet list. It looks up action.action in
 * actionButtonDetailsMap and passes the action as resId and any image found as the start icon to
 * CommonListItemView. A click reports the matched item's name through onOptionsSelected.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.kmp.compose.ui.common.CommonListItemView

internal class DomainItemListViewKtMoreActionsSheet41111(
  private val action: QuickActionItem,
  private val onOptionsSelected: (String) -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
  @Composable
  override fun invoke(
    it: LazyItemScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    val `$dirty` = `$changed`
    if ((`$dirty` and 0x11) != 16 || !`$composer`.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(11298088, `$dirty`, -1,
            "com.welvavex.kmp.compose.ui.content.module.ui.MoreActionsSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DomainItemListView.kt:478)")
      }

      // A key with no entry leaves actionItem null, so the row has no start icon.
      val actionItem = actionButtonDetailsMap[action.action]
      val startIcon = actionItem?.imageResource
      val resId = action.action
      // remember, keyed on onOptionsSelected and actionItem, keeps the same click lambda across
      // recompositions until either key changes.
      val onClick = remember(onOptionsSelected, actionItem) {
          {
            // When no entry or name exists, toString() on the null result yields the text "null",
            // and onOptionsSelected receives that text.
            onOptionsSelected(actionItem?.item?.name.toString()) }
      }
      CommonListItemView(resId = resId, startIcon = startIcon, onClick =
          onClick)
      if (isTraceInProgress()) {
        traceEventEnd()
      }

    } else {
      `$composer`.skipToGroupEnd()
    }

  }
}
