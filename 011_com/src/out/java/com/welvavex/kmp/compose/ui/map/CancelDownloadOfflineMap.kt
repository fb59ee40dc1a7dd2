/*
 * Cancels an in-progress offline map area download through the repository's map helper, stops the
 * list item's progress indicator, and reports a failed cancellation to the view model as an error
 * snackbar.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ErrorMessages
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.presenter.map.MapRepository

internal suspend fun cancelDownloadOfflineMap(
    mapRepository: MapRepository,
    event: MapEvent,
    viewModel: DesktopMapViewModel,
) {
    val mapHelperBase = mapRepository.mapHelperInterface
    // The cast throws if the event is any other MapEvent, so only CancelDownloadOfflineMapArea may
    // be routed here.
    val offlineMapAreaListItem = (event as MapEvent.CancelDownloadOfflineMapArea).offlineMapAreaListItem
    val downloadOfflineMapAreaResult =
        mapHelperBase.cancelDownloadOfflineMapArea(
            portalItemId = offlineMapAreaListItem.portalItemId,
        )

    // Stop the progress
    offlineMapAreaListItem.progressStop()
    if (!downloadOfflineMapAreaResult.ok) {
        viewModel.onMapEvent(
            MapEvent.ShowSnackBar(
                message = ErrorMessages.DownloadOfflineMapTask[downloadOfflineMapAreaResult.errorCode],
                snackBarType = SnackbarType.ERROR,
            ),
        )
    }
}
