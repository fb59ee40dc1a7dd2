package com.welvavex.data.repository.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import tables.map.OfflineMapArea

/**
 * One offline map area of a web map in the offline maps list, with the progress of its download
 * ([progress] in percent, shown while [progressVisible]). [dateUpdated] is in epoch seconds, [size]
 * in bytes.
 */
class OfflineMapAreaListItem(
    val id: String,
    val portalItemId: String,
    val webMapId: String,
    val displayName: String,
    val description: String?,
    var dateUpdated: Long,
    var size: Long,
    val downloaded: Boolean,
) {
    val progress: MutableState<Int> = mutableStateOf(0)
    val progressVisible: MutableState<Boolean> = mutableStateOf(false)

    fun progressStart() {
        progress.value = 0
        progressVisible.value = true
    }

    fun progressUpdate(percent: Int) {
        progress.value = percent.coerceIn(0, 100)
    }

    fun progressStop() {
        progressVisible.value = false
    }

    companion object {
        fun fromOfflineMapArea(area: OfflineMapArea) = OfflineMapAreaListItem(
            id = area.portalItemId,
            portalItemId = area.portalItemId,
            webMapId = area.webmapid,
            displayName = area.displayName,
            description = area.description,
            dateUpdated = area.last_sync,
            size = area.size,
            downloaded = area.downloaded,
        )
    }
}
