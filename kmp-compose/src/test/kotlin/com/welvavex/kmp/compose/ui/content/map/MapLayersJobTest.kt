package com.welvavex.kmp.compose.ui.content.map

import moe.tlaster.precompose.viewmodel.viewModelScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onAllNodesWithText
import com.esri.arcgisruntime.layers.FeatureLayer
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.maplayer.MapLayerContent
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.kmp.compose.ui.map.DesktopMapViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * The map's layer list: the web map's feature layers and the layers the module's records are drawn on (from the
 * configuration the config sync wrote), each with its visibility; hiding a layer in the list (what the list's
 * switch does, MapScreen.onLayerSelectionUpdated) keeps the user's choice and hides the layer on the map.
 */
class MapLayersJobTest {
    @get:Rule
    val program = ProgramRule()
    private var map: DesktopMapViewModel? = null
    private var again: DesktopMapViewModel? = null

    @After
    fun tearDown() {
        map?.viewModelScope?.cancel()
        again?.viewModelScope?.cancel()
        GlobalState.currentApplicationId = null
        GlobalState.currentClassificationId = null
    }

    @Test
    fun theLayerListShowsEachLayerAndHidingOneHidesItOnTheMap() {
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-WO"
        GlobalState.currentClassificationId = "CLS-WO"
        // signIn's config sync may still be writing: the map opens once the module's web maps are there.
        program.compose.waitUntil(20_000) { program.get<MapRepository>().getWebMaps().isNotEmpty() }
        val map = (program.koin.get<MapViewModel> { parametersOf(null) } as DesktopMapViewModel).also { map = it }
        runBlocking { map.setOrUpdateMapDatasource() }
        program.compose.waitUntil(10_000) { map.platformMapUiState.mapFlow.value != null }
        val webMap = map.platformMapUiState.mapFlow.value!!
        runBlocking(Dispatchers.Default) {
            load(webMap)
            map.loadMapLayers()
        }

        val layers = map.uiState.value.mapLayers.value!!.values.sortedBy { it.order }
        assertEquals(listOf("Hydrants", "Water Mains", "Pressure Zones"), layers.take(3).map { it.name })
        assertEquals(setOf("Work Orders", "Hydrant Inspections"), layers.drop(3).map { it.name }.toSet())
        // Feature layers show; of the records' layers, the one of the classification the module shows.
        assertTrue(layers.take(3).all { it.isVisible })
        assertEquals(listOf("Work Orders"), layers.drop(3).filter { it.isVisible }.map { it.name })

        // The sheet's eye (MapLayerContent) tells a shown layer from a hidden one, and Select All's some-shown state from both.
        val eyes = listOf(SharedRes.images.ic_map_visible, SharedRes.images.ic_map_inVisible, SharedRes.images.ic_map_partial_select_all)
        assertEquals(3, eyes.map { it.image.getRGB(24, 24) }.distinct().size)

        val hydrants = layers.first()
        map.mapRepository.saveLayerPreference(map.viewModelScope, hydrants.copy(isVisible = false))
        map.onMapEvent(MapEvent.LayerVisibilityOrSearchabilityChanged(hydrants.copy(isVisible = false)))
        val hydrantLayer = webMap.operationalLayers.first { it.id == hydrants.id } as FeatureLayer
        program.compose.waitUntil(10_000) { !hydrantLayer.isVisible }
        program.compose.waitUntil(10_000) { map.uiState.value.mapLayers.value?.get(hydrants.id)?.isVisible == false }
        assertEquals(layers.filter { it.id != hydrants.id }.map { it.isVisible },
            layers.filter { it.id != hydrants.id }.map { map.uiState.value.mapLayers.value!!.getValue(it.id).isVisible })

        // The choice is the user's: a map opened again starts with the layer hidden.
        assertFalse(map.mapRepository.isLayerVisible(hydrants.id, default = true))

        // A records' layer turned on and searchable is so again in a map opened later (as after a restart).
        val inspections = layers.first { it.name == "Hydrant Inspections" }
        map.mapRepository.storeLayerPreference(inspections.copy(isVisible = true, isSearchable = true))
        val again = (program.koin.get<MapViewModel> { parametersOf(null) } as DesktopMapViewModel).also { this.again = it }
        runBlocking { again.setOrUpdateMapDatasource() }
        program.compose.waitUntil(10_000) { again.platformMapUiState.mapFlow.value != null }
        runBlocking(Dispatchers.Default) {
            load(again.platformMapUiState.mapFlow.value!!)
            again.loadMapLayers()
        }
        assertTrue(again.uiState.value.mapLayers.value!!.getValue(inspections.id).isVisible)
        assertTrue(again.uiState.value.mapLayers.value!!.getValue(inspections.id).isSearchable)
    }

    @Test
    fun theLayerListShowsLayersThatArriveAfterItOpened() {
        // The sheet may open before the map's layers are loaded, and is then given the loaded list.
        var layers by mutableStateOf<Collection<MapLayerSelectionModel>>(emptyList())
        program.show { ModusTheme { MapLayerContent(layers, {}, {}, {}) } }
        program.compose.runOnIdle { layers = listOf(MapLayerSelectionModel("Hydrants", null, "layer-1", isVisible = true, isSearchable = true)) }
        program.compose.waitUntil(10_000) { program.compose.onAllNodesWithText("Hydrants").fetchSemanticsNodes().isNotEmpty() }
    }
}
