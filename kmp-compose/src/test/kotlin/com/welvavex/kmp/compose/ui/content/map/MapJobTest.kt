package com.welvavex.kmp.compose.ui.content.map

import moe.tlaster.precompose.viewmodel.viewModelScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.welvavex.data.UserPrefUtils
import com.welvavex.kmp.compose.ui.content.module.ui.BaseMapSelectionBottomSheet
import androidx.compose.runtime.mutableStateOf
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor
import com.welvavex.kmp.compose.ui.map.DesktopMapUiState
import com.welvavex.kmp.compose.ui.map.MapInteractionListener
import com.welvavex.kmp.compose.ui.map.addLocationOrReticlePoint
import com.welvavex.kmp.compose.ui.map.SizePositionHolder
import com.welvavex.kmp.compose.ui.map.UndoPointAction
import com.esri.core.geometry.Geometry
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference
import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.presenter.map.CreateFeatureHelper
import com.welvavex.presenter.map.MapRepository
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.handleDomainItemEvent
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.compose.ui.map.DesktopMapViewModel
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.mapAuthConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import unnamed.TokenStore

/**
 * The map of a module as the map screen runs it over the ArcGIS stand-in: the web map the platform stand-in names
 * for the module ("Water Utility"), the portal's basemaps (one chosen), the legend of its layers; and a point drawn
 * on the drawing map that the record screen opens for a work order's location field, stored on the record.
 * The JavaFX map view does not show headless: the test does what the view does with the view model (it loads the
 * map it is handed and its layers, and hands back the drawn point).
 */
@OptIn(ExperimentalMaterial3Api::class)
class MapJobTest {
    @get:Rule
    val program = ProgramRule()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val maps = mutableListOf<DesktopMapViewModel>()
    private var form: DomainItemViewModel? = null

    @After
    fun tearDown() {
        scope.cancel()
        maps.forEach { it.viewModelScope.cancel() }
        form?.viewModelScope?.cancel()
        GlobalState.currentApplicationId = null
    }

    /** The map screen's view model, as the map routes ask Koin for it. */
    private fun mapViewModel(domainItemId: Long?) =
        (program.koin.get<MapViewModel> { parametersOf(domainItemId) } as DesktopMapViewModel).also { maps += it }

    @Test
    fun theWebMapBasemapsAndLegendLoadAndADrawnPointIsStoredOnTheRecord() {
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-WO"
        // signIn's config sync may still be writing: the map opens once the module's web maps are there.
        program.compose.waitUntil(20_000) { program.get<MapRepository>().getWebMaps().isNotEmpty() }

        val map = mapViewModel(null)
        runBlocking { map.setOrUpdateMapDatasource() }
        program.compose.waitUntil(10_000) { map.platformMapUiState.mapFlow.value != null }
        val webMap = map.platformMapUiState.mapFlow.value!!
        // The map view's collector reads the base layers of the map it is handed, before the view has loaded it.
        assertEquals(0, webMap.basemap.baseLayers.size)
        runBlocking(Dispatchers.Default) {
            load(webMap)
            map.loadMapLayers()
        }
        assertEquals(LoadStatus.LOADED, webMap.loadStatus)
        assertEquals("Water Utility", webMap.item?.title)

        // The portal's basemaps after "Default"; the one chosen becomes the map's.
        program.compose.waitUntil(10_000) { map.baseMapDisplayItemsFlow.value.size > 1 }
        val basemaps = map.baseMapDisplayItemsFlow.value
        assertEquals(listOf("Default", "Streets (blank)", "Imagery (blank)"), basemaps.map { it.title })
        // Chosen on the base map sheet as the module view hosts it: the map takes it and the choice is kept for
        // the next start.
        program.show { BaseMapSelectionBottomSheet(map, rememberBottomSheetScaffoldState(), 500.dp) {} }
        program.compose.onNodeWithText("Imagery (blank)").performClick()
        program.compose.waitUntil(10_000) { webMap.basemap?.item?.itemId == basemaps[2].id }
        program.compose.waitUntil(10_000) { UserPrefUtils.getStringPref("pk_selected_basemap") == basemaps[2].id }

        program.compose.waitUntil(10_000) { !map.uiState.value.mapLegend.value.isNullOrEmpty() }
        val legend = map.uiState.value.mapLegend.value!!
        assertEquals(listOf("Hydrants", "Water Mains", "Pressure Zones"), legend.map { it.name })
        assertEquals(listOf("Active", "Inactive", "Proposed", "Other"), legend.first().legend.map { it.name })
        // "Select Asset Group" (a new GIS feature) lists the layers of the web map shown, not those of the module's other one.
        val groups = runBlocking(Dispatchers.Default) { program.get<CreateFeatureHelper>().getInitialDialogState() }.listContent
        assertEquals(listOf("Hydrants", "Water Mains", "Pressure Zones"), groups?.map { it.itemName })

        // A work order's location, drawn on the map.
        val type = requireNotNull(program.get<ConfigCacheInterface>().domainItemTypeCache["DIT-WO"])
        val records = program.get<DomainItemRepositoryInterface>()
        val record = runBlocking { records.createEmptyDomainItem(null, type, null) }
        val form = program.koin.get<DomainItemViewModel> { parametersOf(false, record.domainItem.internalid, null, null) }.also { this@MapJobTest.form = it }
        scope.launch { form.domainItemUiState.collect {} }
        fun field(name: String): AttributeUiState? = form.domainItemUiState.value.attributes.domainItemAttributes?.get(name)
        program.compose.waitUntil(20_000) { field("Location") != null }
        form.updateField("Address", "12 Pearl St")
        form.updateField("Priority", "3")
        form.updateField("Status", "OPEN")

        val drawn = Point(-105.2702, 40.0151)
        var route: String? = null
        form.onUiEvent(AttributeEditorUiEvent.DrawGeometryEvent("Location"), {}) { drawingRoute ->
            route = drawingRoute
            // The drawing route's map, as standAloneMapDrawingRoute sets it up; a click adds the point, Save hands it back.
            val drawing = mapViewModel(record.domainItem.internalid)
            // The route names the form's geometry type ("PNT": a point); with the point drawn, Add Location is on.
            val type = drawingRoute.substringAfter("geometryType=").substringBefore('&').toInt()
            drawing.initWithData(Geometry.Type.entries[type], null, null, false)
            drawing.compareAndAppendGeometry(PositionMetaData().init(drawn), false, null)
            assertTrue(drawing.uiState.value.enableAddLocation.value)
            var result: Any? = null
            drawing.collectGeometryAndExit(MapGeometry.create(drawn, null)) { result = it }
            result
        }
        program.compose.waitUntil(10_000) { (field("Location")?.value as? PositionMetaData)?.latestPosition?.x == drawn.x }
        assertTrue(route!!.startsWith("/stand-alone-map-drawing-view"), route)

        runBlocking { handleDomainItemEvent(form, DomainItemEvents.OnSaveDomainItemEvent(), { null }, {}) }
        program.compose.waitUntil(20_000) { form.domainItemUiState.value.isDomainItemSaved == true }
        val stored = runBlocking { records.getDomainItem(record.domainItem.internalid) }?.domainItem?.values_json?.valuesMap?.get("Location")
        val position = assertNotNull(PositionMetaData.parseMetadata(stored?.toString()))
        assertEquals(drawn.y, position.latestPosition?.y)

        // A tap on its marker (its layer searchable) lists it as the module's list does: the type's description and the record's title.
        val id = record.domainItem.internalid.toString()
        map.mapRepository.storeLayerPreference(map.uiState.value.mapLayers.value!!.values.first { it.name == "Work Orders" }.copy(isSearchable = true))
        program.compose.waitUntil(10_000) { map.uiState.value.filteredDomainItemList.value?.any { it.id.toString() == id && it.geometry != null } == true }
        val tap = assertNotNull(map.mapRepository.mapHelperInterface.project(MapGeometry.create(drawn, null), SpatialReference.create(3857)))
        map.onMapEvent(MapEvent.SingleTapEvent(tap, 1.0, 5_000.0))
        program.compose.waitUntil(10_000) { map.identifyQueryResults?.values?.flatten()?.any { it.featureId == id } == true }
        val row = map.identifyQueryResults!!.values.flatten().single { it.featureId == id }
        assertEquals("Work Order" to "Work Order", row.description to row.displayValue)
    }

    @Test
    fun undoTakesOffTheLastPointOfAShapeDrawnBackToItsFirstCorner() {
        val sr = com.esri.arcgisruntime.geometry.SpatialReference.create(3857)
        val polygon = PolygonBuilder(sr).apply { addPoint(0.0, 0.0); addPoint(10.0, 0.0); addPoint(10.0, 10.0); addPoint(0.0, 0.0) }
        val editor = GeometryEditor()
        val view = mutableStateOf<MapView?>(MapView().apply { geometryEditor = editor })
        val undo = UndoPointAction(view, scope, CommonMapUiState(collectGeometryType = Geometry.Type.Polygon), polygon, editor, PolylineBuilder(sr))
        runBlocking { undo(PositionMetaData()) }
        assertEquals(listOf(0.0 to 0.0, 10.0 to 0.0, 10.0 to 10.0), polygon.parts.first().points.map { it.x to it.y })
    }

    @Test
    fun theLegendOpensWithALayerThatHasNoLegendItems() {
        program.show { MapLegendComposable.View(listOf(LayerLegend("L-0", "Sketches", emptyList()))) }
        program.compose.onNodeWithTag("mapLegendSearchField").assertExists()
    }

    @Test
    fun advancedLocateOfAFeatureWithAnIdButNoGeometryWarnsInsteadOfNavigating() {
        // The map view model loads the module's web maps from the signed-in session.
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-WO"
        val map = mapViewModel(null)
        map._uiState.value.gisAssetModel = GisAssetModel(featureId = "7", featureLayerName = "Hydrants")
        var route: String? = null
        map.onAdvancedLocate { route = it }
        assertNull(route)
    }

    @Test
    fun aGisFeatureOpenedOnTheMapShowsTheHierarchyOfItsLayersRelatedFeaturesARecordRelatedByAnIdWithoutASlashShowsNone() {
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-WO"
        program.compose.waitUntil(20_000) { program.get<MapRepository>().getMapLayerInfo("Water Mains") != null }
        val map = mapViewModel(null)
        // Main 1 has two hydrants related to it; its description ("Main 1") names no layer.
        val main = GisAssetModel(featureId = "1", featureDescription = "Main 1", featureLayerName = "Water Mains", geometry = """{"x":0.0,"y":0.0}""")
        map.initGisFeatureMap(Json.encodeToString(GisAssetModel.serializer(), main), null, GISFeatureMode.GIS_FEATURE_MODE, true)
        program.compose.waitUntil(10_000) { map.uiState.value.initialMapActivity.header.value?.shouldShowHierarchy == true }

        val shown = kotlin.jvm.internal.Ref.BooleanRef()
        runBlocking { mapViewModel(null).applyShouldShowHierarchy(DomainItemData(1, domainitemtype_id = "DIT-WO", relateditemid1 = "42"), shown) }
        assertFalse(shown.element)
    }

    @Test
    fun aClickInTheButtonAreaWhileDrawingKeepsThePointsDrawn() {
        val editor = GeometryEditor()
        val view = MapView().apply { geometryEditor = editor; resize(800.0, 600.0) }
        editor.start(com.esri.arcgisruntime.geometry.GeometryType.POLYLINE)
        editor.insertVertex(com.esri.arcgisruntime.geometry.Point(0.0, 0.0, view.spatialReference))
        editor.insertVertex(com.esri.arcgisruntime.geometry.Point(10.0, 0.0, view.spatialReference))
        val taps = mutableListOf<MapEvent>()
        // 50 px above the bottom edge: the buttons' area, where a click is no tap.
        MapInteractionListener(view, SizePositionHolder(), { taps += it }).onMouseClicked(
            javafx.scene.input.MouseEvent(
                view, view, javafx.scene.input.MouseEvent.MOUSE_CLICKED, 400.0, 550.0, 400.0, 550.0,
                javafx.scene.input.MouseButton.PRIMARY, 1, false, false, false, false, false, false, false, false, false, true, null,
            ),
        )
        assertEquals(2, (editor.geometry as com.esri.arcgisruntime.geometry.Polyline).parts.first().pointCount)
        assertTrue(taps.isEmpty())
    }

    @Test
    fun theDevicePositionIsAddedToALineBeingDrawnOnce() {
        val sr = com.esri.arcgisruntime.geometry.SpatialReference.create(4326)
        val line = PolylineBuilder(sr)
        val editor = GeometryEditor().apply { start(com.esri.arcgisruntime.geometry.GeometryType.POLYLINE) }
        val position = PositionMetaData().init(Point(-105.2702, 40.0151))
        runBlocking {
            addLocationOrReticlePoint(
                DesktopMapUiState(panToLocationMode = mutableStateOf(PanToLocationMode.PAN_TO_LOCATION)), { position },
                CommonMapUiState(collectGeometryType = Geometry.Type.Polyline), PolygonBuilder(sr), editor, line,
                { _, _, _ -> true }, mutableStateOf(null), mutableStateOf(androidx.compose.ui.geometry.Offset.Zero), {},
            )
        }
        assertEquals(1, (editor.geometry as com.esri.arcgisruntime.geometry.Polyline).parts.first().pointCount)
    }

    @Test
    fun anEbuilderProjectsWebMapLoadsFromThePortal() {
        program.signIn("harbor-construct", "demo", "demo")
        GlobalState.currentApplicationId = "P-100"
        program.compose.waitUntil(20_000) { program.get<MapRepository>().getWebMaps().isNotEmpty() }
        // The project's web map is secured: the user has signed in to it (Settings, Secured Web Maps).
        program.get<CredentialsServiceInterface>().persistOAuthToken(
            Json.encodeToString(TokenStore.serializer(), TokenStore(accessToken = "map-token", accessTokenExpiry = "2099-01-01T00:00:00Z")),
            mapAuthConfig.tokenStoreKey,
        )

        // The web map e-Builder names for the project, from the portal.
        val map = mapViewModel(null)
        runBlocking { map.setOrUpdateMapDatasource() }
        program.compose.waitUntil(10_000) { map.platformMapUiState.mapFlow.value != null }
        val webMap = map.platformMapUiState.mapFlow.value!!
        assertEquals(LoadStatus.LOADED, runBlocking(Dispatchers.Default) { load(webMap) }, webMap.loadError?.message)
        assertEquals("Project Sites", webMap.item?.title)
        assertEquals(listOf("Project Sites"), webMap.operationalLayers.map { it.name })
    }

    @Test
    fun anOfflineMapPackageThatFailsToLoadEndsInAFailedResult() {
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-WO"
        val folder = java.io.File(com.welvavex.data.repository.map.DownloadOfflineMapTask.getOfflineMapsDirectoryPath("broken-map"))
        folder.mkdirs()
        java.io.File(folder, "area-1.mmpk").writeText("not a map package")
        val result = runBlocking { mapViewModel(null).loadOfflineWebMap("broken-map", null) }
        assertTrue(result.isFailure, "a package that did not load is reported as a failure")
    }
}
