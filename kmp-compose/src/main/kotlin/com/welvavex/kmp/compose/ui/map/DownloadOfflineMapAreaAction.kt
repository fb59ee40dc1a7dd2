/*
 * Downloads one offline map area for a DownloadOfflineMapArea event and shows the download's
 * progress on the list item. Failures other than cancellation are shown in an error snackbar. On
 * success it records the folder size, the date and an optional thumbnail in the repository and on
 * the item. After a fixed pause it loads the downloaded map through the view model, then purges
 * older offline maps via asyncApplyAction.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.OfflineMapAreaData
import com.welvavex.data.asyncApplyAction
import com.welvavex.data.repository.map.DownloadOfflineMapTask
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.currentTimestampSeconds
import com.welvavex.kmp.compose.ErrorMessages
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.util.toImageBitmap
import kotlinx.coroutines.delay
import unnamed.FILE_PATH_SEPARATOR
import unnamed.documentRoot
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class DownloadOfflineMapAreaAction(private val event: MapEvent,
                                private val mapRepository: MapRepository,
                                private val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
                                private val viewModel: DesktopMapViewModel) {
    suspend operator fun invoke() {
        // The cast throws for any other MapEvent, so this action must only be built with a
        // DownloadOfflineMapArea event.
        val offlineMapAreaListItem = (event as MapEvent.DownloadOfflineMapArea).offlineMapAreaListItem
        offlineMapAreaListItem.progressStart()

        var result = mapRepository.mapHelperInterface.downloadOfflineMapArea(
            offlineMapAreaListItem.webMapId,
            offlineMapAreaListItem.portalItemId
        ) { reportDownloadProgress(event, it) }

        offlineMapAreaListItem.progressStop()

        if (!result.ok) {
            // Cancellation ends quietly: progress is already stopped and no snackbar is shown,
            // while other error codes are turned into a message through ErrorMessages.
            if (result.errorCode != "DOWNLOAD_OFFLINE_MAP_TASK_CANCELLED") {
                viewModel.onMapEvent(MapEvent.ShowSnackBar(
                    ErrorMessages.DownloadOfflineMapTask.get(result.errorCode),
                    SnackbarType.ERROR
                ))
            }
            return
        }

        // Update database with size and date.
        val dateUpdated = currentTimestampSeconds

        val directory = DownloadOfflineMapTask.getExistingOfflineMapDirectoryPath(
            offlineMapAreaListItem.webMapId,
            offlineMapAreaListItem.portalItemId,
            false)

        // The size is measured from the map directory now on disk and stored in both the
        // repository and the list item.
        val folderSize = DownloadOfflineMapTask.getFolderSize(directory)

        var savedThumbnail = false
        val thumbnailData = (result.data as OfflineMapAreaData?)?.thumbnailData
        // Only the bare file name "<portalItemId>.png" is passed to the repository, and null is
        // passed when there is no thumbnail data or saving fails.
        val thumbnailImagePath = "$documentRoot${FILE_PATH_SEPARATOR}${offlineMapAreaListItem.portalItemId}.${"png"}"
        if (thumbnailData != null) {
            val thumbnailImageBitmap = thumbnailData.toImageBitmap()
            savedThumbnail = fileDependenciesHelperInterface.fileStorage.saveFile(thumbnailImageBitmap, thumbnailImagePath)
        }

        mapRepository.updateOfflineMapArea(
            offlineMapAreaListItem.id,
            dateUpdated,
            folderSize,
            true,
            if (savedThumbnail) "${offlineMapAreaListItem.portalItemId}.${"png"}" else null
        )
        offlineMapAreaListItem.dateUpdated = dateUpdated
        offlineMapAreaListItem.size = folderSize

        info("Wait for 10 seconds to allow rename to succeed (to avoid Window file locks causing problems)...")
        // Per the log text, this ten-second pause before loading lets a rename succeed despite
        // Windows file locks.
        delay(10.toDuration(DurationUnit.SECONDS))
        info("Wait for 10 seconds to allow rename to succeed (to avoid Window file locks causing problems) complete.")

        viewModel.loadOfflineWebMap(offlineMapAreaListItem.webMapId, offlineMapAreaListItem.portalItemId)

        asyncApplyAction {
            DownloadOfflineMapTask.purgeOldOfflineMaps(offlineMapAreaListItem.webMapId, offlineMapAreaListItem.portalItemId)
        }
    }

    /**
     * This is the download callback: it casts the event again, logs the percentage and forwards it
     * to the item's progress.
     */
    private fun reportDownloadProgress(event: MapEvent, progress: Int) {
        info(
            "MapViewModel",
            "Downloading offline map area ${(event as MapEvent.DownloadOfflineMapArea).offlineMapAreaListItem.displayName} $progress%")

        event.offlineMapAreaListItem.progressUpdate(progress)
    }
}
