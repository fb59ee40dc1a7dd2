package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welvavex.data.UserPrefUtils
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ui.WebMapsBottomSheetContent
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.core.geometry.Geometry
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference
import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.DownloadOfflineMapTask
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.load
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.sync.common.AssetConfigurations
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.content.module.ui.offlineMapAreaClickHandler
import com.welvavex.kmp.compose.ui.map.DesktopMapViewModel
import com.welvavex.kmp.compose.ui.screens.GISFeatureCreateScreen
import com.welvavex.kmp.compose.ui.screens.handleMapCaptureEvent
import com.welvavex.kmp.compose.ui.screens.registerSensorListenerInAdvanceLocate
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.map.FeatureLayerInfo
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javax.imageio.ImageIO
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.compose.ui.map.onCaptureActionEvent
import java.net.URLDecoder
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The map's offline areas, the create-feature entry and the map variants other screens open, each through the view
 * models their routes build: the preplanned map areas of the module's web map are listed and one is downloaded and
 * opened; the create-feature dialogs hand on to the feature form's route; the capture map (from a record's map
 * capture), the advance locate map, the stand-alone map of a record's child and the add-child map.
 * The JavaFX map view does not show headless: the test does what the screens and the view do with the view models.
 */
class MapVariantsJobTest {
    @get:Rule
    val program = ProgramRule()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val viewModels = mutableListOf<ViewModel>()

    @After
    fun tearDown() {
        scope.cancel()
        viewModels.forEach { (it as? ModuleViewModel)?.clear() ?: it.viewModelScope.cancel() }
        GlobalState.currentApplicationId = null
    }

    private fun signIn() {
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-WO"
        // signIn's config sync may still be writing: the map opens once the module's web maps are there.
        program.compose.waitUntil(20_000) { program.get<MapRepository>().getWebMaps().isNotEmpty() }
    }

    /** The map view model, as each map route asks Koin for it. */
    private fun mapViewModel(domainItemId: Long?) =
        (program.koin.get<MapViewModel> { parametersOf(domainItemId) } as DesktopMapViewModel).also { viewModels += it }

    private fun query(route: String): Map<String, String> =
        route.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    /**
     * What Capture gets from the map view (DesktopMapView's onCaptureActionEvent) while its panel lays it out at
     * 320x200 in a scene that has no size of its own (JavaFX without a screen: Monocle's headless platform).
     */
    private fun viewImage(): ImageBitmap {
        System.setProperty("glass.platform", "Monocle"); System.setProperty("monocle.platform", "Headless"); System.setProperty("prism.order", "sw")
        runCatching { Platform.startup {} }
        val image = CompletableFuture<Any?>()
        Platform.runLater {
            val view = MapView()
            StackPane(view).also { Scene(it); it.resize(320.0, 200.0); it.layout() }
            onCaptureActionEvent(view) { image.complete(it) }
        }
        return image.get(10, TimeUnit.SECONDS) as ImageBitmap
    }

    /** A new work order and its record screen's view model. */
    private fun newWorkOrder(): Pair<Long, DomainItemViewModel> {
        val type = requireNotNull(program.get<ConfigCacheInterface>().domainItemTypeCache["DIT-WO"])
        val record = runBlocking { program.get<DomainItemRepositoryInterface>().createEmptyDomainItem(null, type, null) }
        val id = record.domainItem.internalid
        return id to program.koin.get<DomainItemViewModel> { parametersOf(false, id, null, null) }.also { viewModels += it }
    }

    @Test
    fun theWebMapsOfflineAreasAreListedAndOneIsDownloadedAndOpened() {
        signIn()
        val map = mapViewModel(null)
        // The list the offline areas sheet shows: the preplanned areas of the module's web map.
        program.compose.waitUntil(10_000) { map.uiState.value.offlineMapAreaListState.value?.size == 2 }
        val areas = map.uiState.value.offlineMapAreaListState.value!!
        assertEquals(listOf("Downtown", "North Service Area"), areas.map { it.displayName }.sorted())
        assertTrue(areas.none { it.downloaded })

        // A tap on an area not yet downloaded downloads it; its row and the list then say so.
        val downtown = areas.first { it.displayName == "Downtown" }
        map.offlineMapAreaClickHandler()(downtown)
        program.compose.waitUntil(10_000) {
            map.uiState.value.offlineMapAreaListState.value?.firstOrNull { it.id == downtown.id }?.downloaded == true
        }
        val stored = map.mapRepository.getOfflineMapAreas().single { it.portalItemId == downtown.portalItemId }
        val mmpk = File(DownloadOfflineMapTask.getExistingOfflineMapDirectoryPath(downtown.webMapId, downtown.portalItemId, false))
        assertTrue(mmpk.isFile && mmpk.length() > 0, mmpk.path)
        assertEquals(mmpk.path, stored.path)
        assertEquals(mmpk.length(), stored.size)
        // A second area downloaded (and opened) keeps the first one's package.
        val north = areas.first { it.displayName == "North Service Area" }
        map.offlineMapAreaClickHandler()(north)
        program.compose.waitUntil(10_000) { map.uiState.value.offlineMapAreaListState.value?.firstOrNull { it.id == north.id }?.downloaded == true }
        Thread.sleep(11_500) // the download opens its map after 10 s, then purges
        assertTrue(mmpk.isFile, mmpk.path)

        // A tap on the downloaded area opens the map from it.
        val downloaded = map.uiState.value.offlineMapAreaListState.value!!.first { it.id == downtown.id }
        map.offlineMapAreaClickHandler()(downloaded)
        program.compose.waitUntil(10_000) { map.uiState.value.selectedWebMapUiState.value?.mapDataSource == MapDataSource.OFFLINE_WEBMAP }
        assertEquals(downtown.portalItemId, map.uiState.value.selectedWebMapUiState.value?.offlineMapAreaItemId)
        program.compose.waitUntil(10_000) { map.platformMapUiState.mapFlow.value?.item?.itemId == downtown.webMapId }

        // The web maps sheet of the map's more actions lists the module's web maps.
        program.show {
            ModusTheme { PreComposeApp {
                WebMapsBottomSheetContent(program.get<MapRepository>().getWebMaps(), areas, rememberBottomSheetScaffoldState(), 350.dp, {},
                    map.uiState.value.selectedWebMapUiState)
            } }
        }
        program.compose.waitUntil(10_000) { program.compose.onAllNodesWithText("Streets and Parks").fetchSemanticsNodes().isNotEmpty() }
        // Picking another web map keeps it for the user and the map switches to it.
        program.compose.onNodeWithText("Streets and Parks").performClick()
        program.compose.waitUntil(10_000) { UserPrefUtils.getStringPref("pk_selected_webmap") == "9f8e7d6c5b4a43219876fedcba012345" }
        program.compose.waitUntil(10_000) { map.uiState.value.selectedWebMapUiState.value?.selectedWebMapId == "9f8e7d6c5b4a43219876fedcba012345" }
    }

    @Test
    fun theCreateFeatureDialogsOpenTheFeatureFormOfTheChosenLayer() {
        signIn()
        val module = program.koin.get<ModuleViewModel> { parametersOf(null, false) }.also { viewModels += it }
        // The add button's sheet lists "Assets" (Cityworks); choosing it opens the dialog of the feature layers.
        program.compose.waitUntil(20_000) {
            module.uiState.value.activityTypesToStart.any { it.classificationId == AssetConfigurations.assetClassificationId }
        }
        module.raiseEvent(ModuleViewEvents.FabClickEvent)
        program.compose.waitUntil(10_000) { module.uiState.value.bottomSheetContent == BottomSheetContent.AddActivitySheetContent }
        val assets = module.uiState.value.activityTypesToStart.first { it.classificationId == AssetConfigurations.assetClassificationId }
        module.raiseEvent(ModuleViewEvents.AddActivityTypeSelectedEvent(assets) { null })
        program.compose.waitUntil(10_000) { module.createFeatureDialogDelegate.dialogState.value != null }
        val layers = module.createFeatureDialogDelegate.dialogState.value!!
        assertEquals(DialogTag.HIERARCHY_CATEGORY, layers.tag)
        assertEquals(BottomSheetContent.None, module.uiState.value.bottomSheetContent)
        var route: String? = null
        module.onCreateFeatureDialogListItemSelected(layers, layers.listContent!!.first { it.itemId == "ML-HYD" }, emptyMap()) { route = it }
        program.compose.waitUntil(10_000) { route != null }
        assertTrue(route!!.startsWith(GISFeatureCreateScreen.route), route)

        // The form, as the create route builds its view model from the query.
        val q = query(route!!)
        val form = program.koin.get<GISFeatureCreateViewModel> {
            parametersOf(
                FeatureLayerInfo(q.getValue("selectedLayer"), q.getValue("selectedLayerName"), q["selectedAssetType"], q["selectedTemplate"],
                    Geometry.Type.entries[q.getValue("geometryType").toInt()]),
                null,
            )
        }.also { viewModels += it }
        assertEquals(Geometry.Type.Point, form.featureLayerInfo.geometryType)
        program.compose.waitUntil(10_000) { form.featureAttributesUIState.value?.domainItemAttributes?.containsKey("FACILITYID") == true }
    }

    @Test
    fun backInTheCreateFeatureDialogsOpenedAgainDoesNotReturnToTheLastOnes() {
        val dialogs = CreateFeatureDialogDelegate()
        val layers = DialogState(tag = DialogTag.HIERARCHY_CATEGORY, dialogTitle = "Layers")
        // Layers, then types, then templates; a template chosen closes the dialogs.
        dialogs.initDialogState(layers)
        dialogs.updateDialogState(layers.copy(dialogTitle = "Types"))
        dialogs.updateDialogState(layers.copy(dialogTitle = "Templates"))
        dialogs.handleDialogActions(layers.copy(dialogTitle = "Templates", performedAction = DialogAction.OK))
        assertNull(dialogs.dialogState.value)
        // Opened again: back on its first dialog stays there.
        dialogs.initDialogState(layers)
        dialogs.handleDialogActions(layers.copy(performedAction = DialogAction.ON_BACK))
        assertEquals("Layers", dialogs.dialogState.value?.dialogTitle)
    }

    @Test
    fun theCaptureAdvanceLocateStandAloneAndAddChildMapsOpenFromTheirScreens() {
        signIn()
        val records = program.get<DomainItemRepositoryInterface>()

        // Capture: the record's map capture opens the capture map; its Capture button asks the view for the image,
        // which goes to the record's documents.
        val (parent, form) = newWorkOrder()
        scope.launch { form.domainItemUiState.collect {} }
        program.compose.waitUntil(20_000) { form.domainItemUiState.value.attributes.domainItemAttributes?.get("Location") != null }
        // Its header offers Attach (the platform's record actions), which opens the attachment sheet and its Map capture.
        program.compose.waitUntil(10_000) { form.domainItemUiState.value.detailsHeader != null }
        assertTrue(form.domainItemUiState.value.detailsHeader!!.getQuickActionConfig(false).actions.any { actionButtonDetailsMap[it.action]?.item == QuickActionItems.ATTACH })
        val routes = mutableListOf<String>()
        var captureEvent: MapActionEvent? = null
        runBlocking {
            handleMapCaptureEvent({ route ->
                routes += route
                if (!route.startsWith("/capture-map-view")) return@handleMapCaptureEvent null
                val capture = mapViewModel(query(route)["domainItemId"]?.toLong())
                val asked = scope.launch { captureEvent = capture.uiState.value.modelToUiEventFlow.first() }
                capture.onMapEvent(MapEvent.CaptureEvent)
                asked.join()
                viewImage()
            }, form, AttributeEditorUiEvent.OnMapCaptureEvent(actionTarget = DocumentActionTarget.ActivityAttachmentDocument))
        }
        assertEquals(MapActionEvent.CaptureActionEvent, captureEvent)
        assertEquals("/documents-properties-view", routes.getOrNull(1)?.substringBefore('?'), routes.toString())
        val document = query(routes[1])
        assertTrue(document.getValue("DOCUMENT_NAME").startsWith("map_capture"), document.toString())
        // The image is the view's, at the size the view has.
        assertEquals(320 to 200, ImageIO.read(File(document.getValue("DOCUMENT_PATH_KEY"))).let { it.width to it.height })

        // Advance locate: toward the record's geometry, with the compass listening while the map is in that mode;
        // without a destination the map says so.
        val hydrant = MapGeometry.create(Point(-105.2655, 40.014), SpatialReference.create(4326))
        runBlocking { records.saveDomainItem(false, records.getDomainItem(parent)!!.domainItem.copy(geometry = hydrant.formatJsonGeometry()), emptyMap(), "DRAFT") }
        val locate = mapViewModel(parent)
        locate.initCompassNavigation(hydrant)
        runBlocking { registerSensorListenerInAdvanceLocate(locate) }
        assertEquals(MapMode.ADVANCE_LOCATE_MODE, locate.uiState.value.mapMode.value)
        assertTrue(locate.bottomSheetContent.value is BottomSheetContent.AdvancedLocateContent)
        // The map draws the record: its graphic in the records' overlay carries the id the view selects it by.
        runBlocking { locate.setOrUpdateMapDatasource() }
        program.compose.waitUntil(10_000) { locate.platformMapUiState.mapFlow.value != null }
        // (the layers load as the view's map collector has them, before the map has loaded)
        runBlocking(Dispatchers.Default) { locate.loadMapLayers() }
        program.compose.waitUntil(10_000) {
            locate.platformMapUiState.domainItemGraphicalOverlayFlow.value?.values?.any { o -> o.graphics.any { it.attributes["__id"] == parent } } == true
        }
        // The map's filter (a search, a filter) keeps a record while the layer that draws it, its form's, is shown.
        val listed = runBlocking { records.getDomainItemsList().first() }.single { it.domainItem.internalid == parent }
        assertTrue(with(locate) { listed.belongsToVisibleMapLayer(listOf(MapLayerSelectionModel("Work Orders", "Work Orders", "GL-WO", true, true, true, 0))) })
        val lost = mapViewModel(null)
        lost.initCompassNavigation(null)
        runBlocking { registerSensorListenerInAdvanceLocate(lost) }
        program.compose.waitUntil(10_000) { lost.snackBarState.value != null }
        assertEquals(SharedRes.strings.missing_destination_geometry, lost.snackBarState.value?.messageResource)
        assertNull(locate.snackBarState.value)

        // Stand-alone map: the record's child, shown on the map from the record's "view on map".
        val type = requireNotNull(program.get<ConfigCacheInterface>().domainItemTypeCache["DIT-INSP"])
        val child = runBlocking { records.createEmptyDomainItem(null, type, null) }.domainItem.internalid
        runBlocking { records.addDomainItemRelationshipForChildDomainItem(parent, child) }
        var standAloneRoute: String? = null
        form.onUiEvent(AttributeEditorUiEvent.OnViewOnMapEvent(selectedDomainItemId = child, description = "Work order"), { standAloneRoute = it }) { null }
        program.compose.waitUntil(10_000) { standAloneRoute != null }
        val standAloneQuery = query(standAloneRoute!!)
        assertTrue(standAloneRoute!!.startsWith("/stand-alone-map-view"), standAloneRoute)
        val standAlone = mapViewModel(standAloneQuery["domainItemId"]?.toLong())
        runBlocking {
            // What the screen does for a record with a chosen child.
            standAlone.updateMapMode(MapMode.VIEW_ASSETS_MODE)
            standAlone.initDomainItemMap(parent, standAloneQuery["childDomainItemId"]?.toLongOrNull(), showChildDomainItems = true)
            standAlone.loadChildDomainItems(parent, standAloneQuery["attributeId"].orEmpty(), standAloneQuery["childDomainItemId"]?.toLongOrNull())
        }
        program.compose.waitUntil(10_000) {
            standAlone.uiState.value.childDomainItems.value?.values?.flatten()?.any { it.domainItem.internalid == child } == true
        }
        program.compose.waitUntil(10_000) { standAlone.bottomSheetContent.value is BottomSheetContent.ChildDomainItemHeaderContent }
        assertEquals(child, standAlone.detailsHeader?.domainItemId)

        // Add a child on the map: a hydrant identified on the map and chosen in the list becomes an asset of the record.
        val addChild = mapViewModel(parent)
        runBlocking {
            addChild.updateMapMode(MapMode.ADD_CHILD_MAP_MODE)
            addChild.loadChildDomainItems(parent, "", null)
            addChild.setOrUpdateMapDatasource()
        }
        program.compose.waitUntil(10_000) { addChild.platformMapUiState.mapFlow.value != null }
        runBlocking(Dispatchers.Default) {
            load(addChild.platformMapUiState.mapFlow.value!!)
            addChild.loadMapLayers()
            load(ServiceFeatureTable("http://127.0.0.1/arcgis/rest/services/Water/FeatureServer/0"))
        }
        val tap = assertNotNull(addChild.mapRepository.mapHelperInterface.project(MapGeometry.create(Point(-105.2655, 40.014), null), SpatialReference.create(3857)))
        addChild.onMapEvent(MapEvent.SingleTapEvent(tap, 1.0, 5_000.0))
        program.compose.waitUntil(10_000) { addChild.identifyQueryResults?.containsKey("Hydrants") == true }
        val identified = addChild.identifyQueryResults!!.getValue("Hydrants").single()
        addChild.identifyFeaturesHelper.updateSelectedFeatures(listOf(identified))
        val assets = addChild.onSelectedGisFeatures("DIT-WO", addChild.identifyFeaturesHelper.selectedFeatures.value)
        assertEquals(listOf("HYD-102"), assets.map { it.displayValue })
        assertEquals("Hydrants", assets.single().featureLayerName)
    }
}
