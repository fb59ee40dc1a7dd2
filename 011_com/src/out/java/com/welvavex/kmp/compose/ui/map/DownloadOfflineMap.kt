/*
 * Downloads an offline map area for a list item, forwards percentage progress to the item, and on
 * success records and loads the download. Progress starts before the helper call and stops after
 * it, whatever the result. On success the folder size and timestamp are computed, the thumbnail is
 * saved if present, and the repository and list item are updated. A fixed delay follows, then the
 * offline map is reloaded and older copies are purged. Failures other than cancellation become an
 * error snackbar.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.OfflineMapAreaData
import com.welvavex.data.asyncApplyAction
import com.welvavex.data.repository.map.DownloadOfflineMapTask
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.getCurrentTimestampSeconds
import com.welvavex.kmp.compose.ErrorMessages
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.util.toImageBitmap
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds
import unnamed.FILE_PATH_SEPARATOR
import unnamed.documentRoot

internal suspend fun downloadOfflineMap(
    event: MapEvent,
    mapRepository: MapRepository,
    fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    viewModel: DesktopMapViewModel,
) {
    // The cast throws if the event isn't DownloadOfflineMapArea, so only that event may be routed
    // here.
    val offlineMapAreaListItem = (event as MapEvent.DownloadOfflineMapArea).offlineMapAreaListItem
    offlineMapAreaListItem.progressStart()
    val mapHelperBase = mapRepository.mapHelperInterface
    val webMapId = offlineMapAreaListItem.webMapId
    val portalItemId = offlineMapAreaListItem.portalItemId

    val downloadOfflineMapAreaResult =
        mapHelperBase.downloadOfflineMapArea(
            webMapId = webMapId,
            portalItemId = portalItemId,
        ) { progress ->
            info("MapViewModel", "Downloading offline map area ${offlineMapAreaListItem.displayName} $progress%")
            offlineMapAreaListItem.progressUpdate(progress)
        }

    // Stop the progress
    offlineMapAreaListItem.progressStop()
    if (!downloadOfflineMapAreaResult.ok) {
        // Don't show error snackbar if the task was cancelled.
        if (downloadOfflineMapAreaResult.errorCode != "DOWNLOAD_OFFLINE_MAP_TASK_CANCELLED") {
            viewModel.onMapEvent(
                MapEvent.ShowSnackBar(
                    message = ErrorMessages.DownloadOfflineMapTask[downloadOfflineMapAreaResult.errorCode],
                    snackBarType = SnackbarType.ERROR,
                ),
            )
        }
    } else {
        val dateUpdated = getCurrentTimestampSeconds()
        // Size is measured on the folder returned by getExistingOfflineMapDirectoryPath with its
        // third argument set to false, after the download has written it.
        val size =
            DownloadOfflineMapTask.getFolderSize(
                filePath =
                    DownloadOfflineMapTask.getExistingOfflineMapDirectoryPath(
                        webMapId = offlineMapAreaListItem.webMapId,
                        portalItemId = offlineMapAreaListItem.portalItemId,
                        false,
                    ),
            )

        // Save the thumbnail
        val thumbnailData = (downloadOfflineMapAreaResult.data as OfflineMapAreaData?)?.thumbnailData
        val fileExtension = "png"
        val fileName = "${offlineMapAreaListItem.portalItemId}.$fileExtension"
        val filePath = "${documentRoot}$FILE_PATH_SEPARATOR$fileName"
        // Short-circuit: saveFile is only called when the result carried thumbnail data; otherwise
        // fileSaved is false and the stored file name becomes null.
        val fileSaved =
            thumbnailData != null &&
                fileDependenciesHelperInterface.fileStorage.saveFile(
                    imageBitmap = thumbnailData.toImageBitmap(),
                    filePath = filePath,
                )

        mapRepository.updateOfflineMapArea(
            offlineMapAreaId = offlineMapAreaListItem.id,
            dateUpdated = dateUpdated,
            size = size,
            downloaded = true, // The download was successful, so update the downloaded status
            fileName = if (fileSaved) fileName else null,
        )

        // Update the list item with the new date and size
        offlineMapAreaListItem.dateUpdated = dateUpdated
        offlineMapAreaListItem.size = size
        info("Wait for 10 seconds to allow rename to succeed (to avoid Window file locks causing problems)...")
        // The pause holds this coroutine for 10 seconds before reloading, giving the file system
        // time to finish renames on Windows.
        delay(10.seconds)

        info("Wait for 10 seconds to allow rename to succeed (to avoid Window file locks causing problems) complete.")
        // Reload the map
        viewModel.loadOfflineWebMap(webMapId = webMapId, portalItemId = portalItemId)

        // Purge older offline maps of this area in the background
        asyncApplyAction({
            // The purge starts only after the reload call and uses the same webMapId and
            // portalItemId as the download.
            DownloadOfflineMapTask.purgeOldOfflineMaps(
                webMapId = offlineMapAreaListItem.webMapId,
                portalItemId = offlineMapAreaListItem.portalItemId,
            )
        })
    }
}
