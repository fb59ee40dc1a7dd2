/*
 * Asks the sync manager to schedule an upload sync when the repository reports unsynced domain
 * items. Both checks are skipped while a sync is in progress.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.util.info

private suspend fun ModuleViewModel.triggerUploadTimerIfUnsynced() {
        if (syncManager.getCurrentSyncStatus() != SyncStatus.INPROGRESS) {
            val unSyncedDomainItems =
                domainItemRepository.getUnSyncedDomainItems()

            // An empty list schedules nothing.
            if (unSyncedDomainItems.isNotEmpty()) {
                info("checking to trigger upload timer")
                syncManager.scheduleUploadSync()
            }
        }
    }
