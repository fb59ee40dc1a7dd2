/*
 * Queues a save of a domain item only when its status is COMPLETE, syncing to Ebuilder is
 * requested, and its item type has no action row in the config database.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.DatabaseUtil
import com.welvavex.data.repository.domainitem.DomainItemData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.onSaveEventCoroutine(
    status: String,
    syncToEbuilder: Boolean,
    viewModel: DomainItemViewModel,
    item: DomainItemData,
    isBlocking: Boolean,
) {
    // async followed at once by await runs the lookup in sequence, and a null result counts as not
    // an action.
    val isAction = async {
        DatabaseUtil.safeExecuteAsOneOrNull(
            viewModel.configDatabase.action_DomainItemTypeQueries.findByActionId(item.domainitemtype_id)
        ) != null
    }.await()

    if (status == "COMPLETE" && syncToEbuilder && !isAction) {
        async { queueSave(viewModel, item, isBlocking) }.await()
    }
}
