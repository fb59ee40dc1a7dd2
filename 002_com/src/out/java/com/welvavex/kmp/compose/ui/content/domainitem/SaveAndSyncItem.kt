/*
 * Decides whether an item goes on to pushItemToEbuilder, and starts that push without waiting for
 * it.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.DatabaseUtil
import com.welvavex.data.repository.domainitem.DomainItemData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

suspend fun CoroutineScope.saveAndSyncItem(
    status: String,
    syncToEbuilder: Boolean,
    viewModel: DomainItemViewModel,
    item: DomainItemData
) {
    // The async is awaited at once, so the lookup runs in sequence; the flag is true when the
    // query for the item's domainitemtype_id returns a row.
    val isTableSync = async {
        DatabaseUtil.safeExecuteAsOneOrNull(
            viewModel.configDatabase.action_DomainItemTypeQueries.findByActionId(item.domainitemtype_id)
        ) != null
    }.await()
    // For example, status "COMPLETE", sync on and no row leads to a push, while "DRAFT" leads to
    // none.
    if (status == "COMPLETE" && syncToEbuilder && !isTableSync) {
        // The push runs as a child of the receiver scope, so this function returns before it
        // finishes.
        launch {
            pushItemToEbuilder(viewModel, item)
        }
    }
}
