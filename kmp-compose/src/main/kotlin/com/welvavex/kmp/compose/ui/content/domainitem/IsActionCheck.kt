/*
 * Reports whether a domain item type id is listed as an action in the configuration database.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.DatabaseUtil

internal suspend fun DomainItemViewModel.isAction(domainItemTypeId: String): Boolean {
    return DatabaseUtil.safeExecuteAsOneOrNull(
        configDatabase.action_DomainItemTypeQueries.findByActionId(
            domainItemTypeId,
        ),
    ) != null
}
