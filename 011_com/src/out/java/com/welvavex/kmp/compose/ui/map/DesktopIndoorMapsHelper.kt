/*
 * Extension functions on DesktopMapViewModel that manage indoor floors for the desktop ArcGIS map.
 * loadFloorManager should run first, because it loads the map's FloorManager and publishes it in
 * platformMapUiState.floorManager, which the other functions read. extractAvailableLevels and
 * getVisibleLevelIds walk every facility's levels on Dispatchers.Default. levelSelectedEvent shows
 * one level. detectFacilityAtViewpoint fills the shared floor picker state from the facility under
 * the view, and clears it through resetFloorPickerUiUpdates when no facility is found or an error
 * occurs.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.floor.FloorManager
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.FacilityLevelData
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns without changes while no map is loaded. Once the manager is loaded, it selects the level
 * that getDomainItemLevelId gives for the current domain item, if that lookup returns one.
 */
suspend fun DesktopMapViewModel.loadFloorManager() {
    val map = platformMapUiState.mapFlow.value ?: return
    val floorManager = map.floorManager
    if (floorManager != null) {
        // The manager is loaded before it is published, so readers of floorManager find its
        // facilities and levels ready.
        floorManager.load()
        platformMapUiState.floorManager.value = floorManager
        val domainItemLevelId = getDomainItemLevelId(getDomainItemId())
        domainItemLevelId?.let { levelSelectedEvent(it) }
    } else {
        platformMapUiState.floorManager.value = null
        info("No FloorManager available in the map.")
    }
}

suspend fun DesktopMapViewModel.extractAvailableLevels() {
    withContext(Dispatchers.Default) {
        // A set keeps each level number only once. For example, two facilities that both have
        // levels 0 and 1 yield [0, 1] after sorting.
        val levels = mutableSetOf<Int>()

        try {
            platformMapUiState.floorManager.value?.let { floorManager ->
                floorManager.facilities.forEach { facility ->
                    facility.levels.forEach { level ->
                        val floorId = level.levelNumber
                        levels.add(floorId)
                        info("Found level: ${level.longName} (ID: $floorId)")
                    }
                }
            }

            uiState.value.availableLevels.value = levels.sorted()
        } catch (ex: Exception) {
            errorLog("Error extracting floors", ex)
            // On failure the published list is emptied, even if some levels had already been
            // collected.
            uiState.value.availableLevels.value = emptyList()
        }
    }
}

/**
 * Returns an empty list when no floor manager is published.
 */
suspend fun DesktopMapViewModel.getVisibleLevelIds(): List<String> {
    return withContext(Dispatchers.Default) {
        val levelIdsList = mutableListOf<String>()
        // Errors are logged and not rethrown, so the ids gathered before the failure are still
        // returned.
        try {
            platformMapUiState.floorManager.value?.let { floorManager ->
                floorManager.facilities?.forEach { facility ->
                    facility.levels.forEach { level ->
                        if (level.isVisible) {
                            levelIdsList.add(level.levelId)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            errorLog("Error extracting levels", ex)
        }

        levelIdsList
    }
}

fun DesktopMapViewModel.levelSelectedEvent(selectedLevelId: String) {
    // The selection is stored even when no floor manager exists.
    uiState.value.selectedLevelId.value = selectedLevelId

    platformMapUiState.floorManager.value?.let { manager ->
        manager.levels.forEach { level ->
            level.isVisible = (level.levelId == selectedLevelId)
        }
        info("LevelSelectedEvent: Set level visibility for selectedLevelId ID $selectedLevelId")
    }
}

fun DesktopMapViewModel.detectFacilityAtViewpoint(
    viewpoint: Viewpoint?,
    floorManager: FloorManager?,
    commonMapUiState: CommonMapUiState,
    mapScale: Double?
) {
    // A scale above 5000, such as 10000, hides the picker. A scale of 2000 lets detection
    // continue.
    if (viewpoint == null || floorManager == null || mapScale == null || mapScale > 5000.0) {
        debug("detectFacilityAtViewpoint: viewpoint or floorManager is null")
        commonMapUiState.isFloorPickerVisible.value = false
        return
    }

    try {
        val allFacilities = floorManager.facilities
        if (allFacilities.isNullOrEmpty()) {
            info("detectFacilityAtViewpoint: no facilities found")
            commonMapUiState.isFloorPickerVisible.value = false
            return
        }

        // The intersection test below uses the viewpoint's target geometry as it is.
        val mapCenter: Geometry? = viewpoint.targetGeometry
        if (mapCenter == null || mapCenter.isEmpty) {
            info("detectFacilityAtViewpoint: mapCenter is null or empty")
            commonMapUiState.isFloorPickerVisible.value = false
            return
        }

        // The last facility whose geometry contains the map center wins
        val detectedFacility = allFacilities.lastOrNull { facility ->
            facility.geometry?.let { geometry ->
                GeometryEngine.intersects(geometry, mapCenter)
            } ?: false
        }
        info("Detected facility: ${detectedFacility?.name}")

        if (detectedFacility != null) {
            platformMapUiState.currentFacility.value = detectedFacility
            commonMapUiState.selectedFacilityId.value = detectedFacility.facilityId

            // Levels are ordered by verticalOrder, so orders 2, 0, 1 come out as 0, 1, 2.
            val levelsList = detectedFacility.levels.map {
                FacilityLevelData(
                    it.levelId,
                    it.longName,
                    it.shortName,
                    it.levelNumber,
                    it.verticalOrder,
                )
            }.sortedBy { it.verticalOrder }

            // availableLevels receives verticalOrder values, not levelNumber values.
            val levels = levelsList.map {
                it.verticalOrder
            }
            commonMapUiState.availableLevels.value = levels

            info("Detected facility: ${detectedFacility.name}, Levels: $levels")

            // Auto-select first level if not already selected
            if (commonMapUiState.selectedLevelId.value.isEmpty() && levelsList.isNotEmpty()) {
                // After sorting, the first entry is the level with the lowest verticalOrder.
                val firstLevelId = levelsList.first().id
                commonMapUiState.selectedLevelId.value = firstLevelId
                info("Auto-selected level: $firstLevelId")
            }

            commonMapUiState.isFloorPickerVisible.value = true
            commonMapUiState.availableLevelsList.value = levelsList
        } else {
            info("No facility detected at viewpoint")
            resetFloorPickerUiUpdates(commonMapUiState)
        }
    } catch (e: Exception) {
        errorLog("Error detecting facility at viewpoint", e)
        resetFloorPickerUiUpdates(commonMapUiState)
    }
}

/**
 * Restores the state for having no facility. selectedLevelId is left as it was.
 */
private fun DesktopMapViewModel.resetFloorPickerUiUpdates(commonMapUiState: CommonMapUiState) {
    platformMapUiState.currentFacility.value = null
    commonMapUiState.selectedFacilityId.value = ""
    commonMapUiState.availableLevels.value = emptyList()
    commonMapUiState.availableLevelsList.value = emptyList()
    commonMapUiState.isFloorPickerVisible.value = false
}
