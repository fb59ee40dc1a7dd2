/*
 * Downloads map data for the signed-in user when the sync manager reports that a sync is due.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.ebuildersync.EBuilderMapRepositoryInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface

class DownloadMapDataCommand(
    private val credentials: CredentialsServiceInterface,
    private val ebuilderMapRepository: EBuilderMapRepositoryInterface,
    private val syncManager: SyncInterface,
) : DownloadMapDataCommandInterface {

    override suspend fun <T : DownloadMapDataCommandInterface.ViewState<T>> execute(onNavigate: (route: String) -> Unit): Boolean {
        val userId = credentials.userId ?: return false
        if (syncManager.shouldSync(userId)) {
            ebuilderMapRepository.fetchAndStoreMapData()
        }
        // This line is reached whether or not a fetch ran. True only means a user id was present;
        // a missing user id returns false.
        return true
    }
}
