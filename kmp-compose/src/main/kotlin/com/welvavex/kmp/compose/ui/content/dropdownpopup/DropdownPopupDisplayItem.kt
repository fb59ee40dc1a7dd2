/*
 * Holds one dropdown entry whose title, selection and download state are seeded from constructor
 * values into Compose snapshot state, so composables reading them recompose on change.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

data class DropdownPopupDisplayItem(
    val initialTitle: String = "",
    var queryId: DropdownPopupAction = DropdownPopupAction.None,
    var isSelectedInitially: Boolean = false,
    val initialDownloadState: CityworksWorkOrderDownloadStatus = CityworksWorkOrderDownloadStatus.None,
    var count: Int = 0,
    var showCount: Boolean = false,
    var extras: Map<String, Any>? = null,
    var isEnabled: Boolean = true,
) {
    /**
     * These three are outside data-class equals, hashCode and copy, so copy() restarts from the
     * initial values rather than current ones.
     */
    var title by mutableStateOf(initialTitle)
    var isItemSelected by mutableStateOf(isSelectedInitially)
    var downloadState by mutableStateOf(initialDownloadState)
}
