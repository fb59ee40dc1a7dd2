/*
 * Saves the id of the revert-target web map, or without a revert id the first permitted map, as
 * the selected web map preference; no match saves nothing.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.UserPrefUtils

internal fun MapViewModel.dismissWebMapAccessRestrictedDialog(dialogState: MapViewModel.WebMapAccessRestrictedDialogState) {
    val selectedWebMap = if (dialogState.revertToWebMapId != null) {
        dialogState.availableWebMaps?.find { it.webmapid == dialogState.revertToWebMapId }
    } else {
        dialogState.availableWebMaps?.let { findFirstPermittedWebMap(it) }
    }
    selectedWebMap?.webmapid?.let { UserPrefUtils.setPref("pk_selected_webmap", it) }
}
