/*
 * Downloads an offline map area for one list item and feeds the item percentage progress. On
 * success it records the new timestamp, folder size and saved thumbnail in the repository and on
 * the item. It then waits ten seconds, loads the offline web map and finally purges older offline
 * maps. On failure, every error except cancellation becomes an error snackbar.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.OfflineMapAreaData
import com.welvavex.data.asyncApplyAction
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.getCurrentTimestampSeconds
import com.welvavex.kmp.compose.ErrorMessages
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.util.toImageBitmap
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import unnamed.FILE_PATH_SEPARATOR
import unnamed.documentRoot

internal class DownloadOfflineMapAction(private val event: MapEvent.DownloadOfflineMapArea, private val mapRepository: MapRepository, private val fileDependenciesHelperInterface: FileDependenciesHelperInterface, private val viewModel: DesktopMapViewModel) {
    suspend operator fun invoke() {
        event.offlineMapAreaListItem.progressStart()

        // This suspends until the download ends, and the lambda receives each progress percentage
        // as it arrives.
        val response = mapRepository.getMapHelperInterface().downloadOfflineMapArea(
            event.offlineMapAreaListItem.webMapId,
            event.offlineMapAreaListItem.portalItemId
        ) {
            info("MapViewModel", "Downloading offline map area ${event.offlineMapAreaListItem.displayName} $it%")
            event.offlineMapAreaListItem.progressUpdate(it)
        }

        // Progress is stopped on both outcomes, before the response is inspected.
        event.offlineMapAreaListItem.progressStop()

        if (!response.ok) {
            // a cancelled download shows no error snackbar
            if (response.errorCode != "DOWNLOAD_OFFLINE_MAP_TASK_CANCELLED") {
                viewModel.onMapEvent(
                    MapEvent.ShowSnackBar(
                        ErrorMessages.DownloadOfflineMapTask.get(response.errorCode), SnackbarType.ERROR
                    )
                )
            }
        } else {
            val time = getCurrentTimestampSeconds()
            // The size is measured on disk after the download, from the existing directory for
            // this web map and portal item.
            val totalFolderSize =
                com.welvavex.data.repository.map.DownloadOfflineMapTask.getFolderSize(
                    com.welvavex.data.repository.map.DownloadOfflineMapTask.getExistingOfflineMapDirectoryPath(
                        event.offlineMapAreaListItem.webMapId, 
                        event.offlineMapAreaListItem.portalItemId, 
                        false
                    )
                )

            val offlineMapAreaData = response.data as OfflineMapAreaData?
            val portalItemId = event.offlineMapAreaListItem.portalItemId
            val tbPath = documentRoot + FILE_PATH_SEPARATOR + "${portalItemId}.png"
            // With no thumbnail data, or if saving fails, this is false and the repository gets a
            // null thumbnail name; otherwise it stores the file name only, not the full tbPath.
            val successfulTbSave = offlineMapAreaData?.thumbnailData?.let { fileDependenciesHelperInterface.getFileStorage().saveFile(it.toImageBitmap(), tbPath) } ?: false

            mapRepository.updateOfflineMapArea(
                event.offlineMapAreaListItem.id, time, totalFolderSize, true,
                if (successfulTbSave) "${portalItemId}.png" else null
            )
            // These item fields are set to the same timestamp and size just given to the
            // repository.
            event.offlineMapAreaListItem.dateUpdated = time
            event.offlineMapAreaListItem.size = totalFolderSize

            info("Wait for 10 seconds to allow rename to succeed (to avoid Window file locks causing problems)...")
            delay(10.seconds)
            info("Wait for 10 seconds to allow rename to succeed (to avoid Window file locks causing problems) complete.")

            // The map is loaded only after the wait, so the downloaded files are in their final
            // place first.
            viewModel.loadOfflineWebMap(
                event.offlineMapAreaListItem.webMapId,
                event.offlineMapAreaListItem.portalItemId
            )

            // Purging older offline maps for this web map and portal item is the last step and is
            // handed to asyncApplyAction.
            asyncApplyAction {
                com.welvavex.data.repository.map.DownloadOfflineMapTask.purgeOldOfflineMaps(
                    event.offlineMapAreaListItem.webMapId, 
                    event.offlineMapAreaListItem.portalItemId
                )
            }
        }

    }
}
