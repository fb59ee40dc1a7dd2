/*
 * Picks a fallback web map when the access-restricted dialog is dismissed and saves its id as the
 * selected web map preference, using the dialog state's candidate maps and optional revert target.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.PrefUtilsInterface

/**
 * Action for dismissing the web map access restricted dialog and selecting an alternate map.
 */
internal class DismissWebMapAccessRestrictedDialogAction(
    private val dialogState: MapViewModel.WebMapAccessRestrictedDialogState,
    private val viewModel: MapViewModel,
    private val userPreferences: PrefUtilsInterface,
) {
    operator fun invoke() {
        val targetWebMap =
            if (dialogState.revertToWebMapId != null) {
                // If no available map matches the revert id, the result is null and no preference
                // is written.
                dialogState.availableWebMaps?.find { it.webmapid == dialogState.revertToWebMapId }
            } else {
                // Without a revert id, the view model chooses the first permitted map.
                dialogState.availableWebMaps?.let { viewModel.findFirstPermittedWebMap(it) }
            }

        targetWebMap?.webmapid?.let { mapId ->
            userPreferences.setPref(
                "pk_selected_webmap",
                mapId,
            )
        }
    }
}
