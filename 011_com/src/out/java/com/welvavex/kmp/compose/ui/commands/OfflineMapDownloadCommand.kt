/*
 * Runs the repository's offline map download for one app id and turns its outcome into a Boolean,
 * logging any thrown exception instead of passing it on.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.kmp.util.errorLog

internal class OfflineMapDownloadCommand(
    private val ebuilderDataRepository: EbuilderDataRepositoryInterface
) : OfflineMapDownloadCommandInterface {
    
    override suspend fun execute(appId: String, updateProgress: (Int) -> Unit): Boolean {
        return try {
            // Progress values from the repository go straight to the caller's callback.
            ebuilderDataRepository.downloadOfflineMapsForUser(appId, updateProgress = updateProgress)
            true
        } catch (e: Exception) {
            errorLog(
                "OfflineMapDownloadCommand",
                "Error downloading offline maps for project: $appId",
                e
            )
            false
        }
    }
}
