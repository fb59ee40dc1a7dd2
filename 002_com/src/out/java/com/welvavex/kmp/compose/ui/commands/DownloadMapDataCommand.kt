/*
 * Downloads map data when the sync manager says the current user is due for a sync, and reports
 * whether a user was found.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.ebuildersync.EBuilderMapRepositoryInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface

class DownloadMapDataCommand(
    private val credentials: CredentialsServiceInterface,
    private val ebuilderMapRepository: EBuilderMapRepositoryInterface,
    private val syncManager: SyncInterface
) : DownloadMapDataCommandInterface {
    override suspend fun <T : DownloadMapDataCommandInterface.ViewState<T>> execute (
        onNavigate: (String) -> Unit
    ): Boolean {
        // The value is the user id, not the account id. It returns false only when there is no
        // user, and true even when no fetch happens.
        val accountId = credentials.getUserId() ?: return false
        if(syncManager.shouldSync(accountId)) {
            ebuilderMapRepository.fetchAndStoreMapData()
        }
        return true
    }
}
