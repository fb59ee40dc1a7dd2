/*
 * Downloads offline maps for an app through the eBuilder data repository, turning any exception
 * into a logged error and a false result.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.kmp.util.errorLog

class OfflineMapDownloadCommand internal constructor(private val ebuilderDataRepository: EbuilderDataRepositoryInterface) : OfflineMapDownloadCommandInterface {
    override suspend fun execute(appId: String): Boolean {
        try {
            // The empty trailing lambda means nothing is done with what the repository passes to
            // it.
            ebuilderDataRepository.downloadOfflineMapsForUser(
                appId = appId
            ) { }
        } catch (e: Exception) {
            errorLog(TAG, "Error downloading offline maps for project: $appId", e)
            return false
        }
        return true
    }
}

private const val TAG = "OfflineMapDownloadCommand"
