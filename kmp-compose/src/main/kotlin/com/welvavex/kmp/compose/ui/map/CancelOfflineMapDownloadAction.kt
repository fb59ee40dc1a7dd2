/*
 * Cancels an in-progress offline map area download through the map helper, stops the list item's
 * progress indicator whatever the outcome, and posts an error snackbar event to the view model
 * when the cancel request fails.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ErrorMessages
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.presenter.map.MapRepository

internal class CancelOfflineMapDownloadAction(private val mapRepository: MapRepository, private val event: MapEvent.CancelDownloadOfflineMapArea, private val viewModel: DesktopMapViewModel) {
    suspend operator fun invoke() {
        val response = mapRepository.getMapHelperInterface()
            .cancelDownloadOfflineMapArea(event.offlineMapAreaListItem.portalItemId)
        event.offlineMapAreaListItem.progressStop()
        // A failed cancel's error code is turned into a message by
        // ErrorMessages.DownloadOfflineMapTask.
        if (!response.ok) {
            viewModel.onMapEvent(
                MapEvent.ShowSnackBar(
                    ErrorMessages.DownloadOfflineMapTask.get(response.errorCode), SnackbarType.ERROR
                )
            )
        }
    }
}
