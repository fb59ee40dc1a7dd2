package com.welvavex.kmp.compose.ui.content.map

import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import com.esri.arcgisruntime.data.ArcGISFeature
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.core.geometry.Point
import com.esri.core.geometry.SpatialReference
import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.load
import com.welvavex.data.repository.map.sync
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.presenter.map.MapRepository
import com.welvavex.kmp.compose.ui.common.typeviews.date.createDateDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.date.toInstant
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.kmp.compose.ui.map.DesktopMapViewModel
import com.welvavex.presenter.map.CreateFeatureHelper
import com.welvavex.presenter.map.FeatureLayerInfo
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * GIS features over the ArcGIS stand-in's "Water Utility" web map: a tap on the map identifies hydrant HYD-102; its
 * screen (GISFeatureItemViewModel, as the "/gis-feature-screen" route asks Koin for it) shows its attributes and the
 * attachment its layer holds; its flow is edited and saved to the layer; a new hydrant is created in the layer chosen
 * in the create-feature dialogs, at a point drawn on the map, and opened from there. A work order created from
 * HYD-102's screen and discarded leaves no record of the hydrant behind.
 */
class GisFeatureJobTest {
    @get:Rule
    val program = ProgramRule()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val viewModels = mutableListOf<ViewModel>()
    private val hydrants = ServiceFeatureTable("http://127.0.0.1/arcgis/rest/services/Water/FeatureServer/0")
    private val cleanUp = mutableListOf<suspend () -> Unit>()

    @After
    fun tearDown() {
        scope.cancel()
        viewModels.forEach { it.viewModelScope.cancel() }
        GlobalState.currentApplicationId = null
        // The stand-in's layers live as long as the process: undo what the test did to them.
        runBlocking { cleanUp.reversed().forEach { it() } }
    }

    private suspend fun hydrant(where: String): ArcGISFeature? =
        hydrants.queryFeaturesAsync(QueryParameters().apply { whereClause = where }).sync().result?.firstOrNull() as ArcGISFeature?

    private fun featureScreen(feature: FeatureItem): GISFeatureItemViewModel =
        program.koin.get<GISFeatureItemViewModel> {
            parametersOf(feature.featureId, feature.mapGeometry?.formatJsonGeometry().orEmpty(), feature.layerName, feature.description,
                feature.displayValue, null, GISFeatureMode.GIS_FEATURE_MODE)
        }.also { viewModels += it }

    @Test
    fun aFeatureIsIdentifiedEditedAndOneIsCreated() {
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-WO"
        // signIn's config sync may still be writing: the map opens once the module's web maps are there.
        program.compose.waitUntil(20_000) { program.get<MapRepository>().getWebMaps().isNotEmpty() }
        runBlocking {
            load(hydrants)
            // The layer holds a photo of HYD-102 (as the GIS server would).
            val feature = assertNotNull(hydrant("FACILITYID = 'HYD-102'"))
            val photo = feature.addAttachmentAsync(byteArrayOf(1, 2, 3), "image/jpeg", "valve.jpg").sync().result!!
            cleanUp += { feature.deleteAttachmentAsync(photo).sync() }
        }

        // The map, as the map screen and its view load it.
        val map = (program.koin.get<MapViewModel> { parametersOf(null) } as DesktopMapViewModel).also { viewModels += it }
        runBlocking { map.setOrUpdateMapDatasource() }
        program.compose.waitUntil(10_000) { map.platformMapUiState.mapFlow.value != null }
        runBlocking(Dispatchers.Default) {
            load(map.platformMapUiState.mapFlow.value!!)
            map.loadMapLayers()
        }

        // A tap at HYD-102 (the view hands the map point, in the map's Web Mercator).
        val tap = assertNotNull(map.mapRepository.mapHelperInterface.project(MapGeometry.create(Point(-105.2655, 40.014), null), SpatialReference.create(3857)))
        map.onMapEvent(MapEvent.SingleTapEvent(tap, 1.0, 5_000.0))
        program.compose.waitUntil(10_000) { map.identifyQueryResults?.containsKey("Hydrants") == true }
        val identified = map.identifyQueryResults!!.getValue("Hydrants").single()
        assertEquals("HYD-102", identified.displayValue)

        // Its screen: the attributes and the layer's attachment.
        val screen = featureScreen(identified)
        scope.launch { screen.attachmentsUIState.collect {} }
        program.compose.waitUntil(10_000) { screen.canEdit.value }
        val fields = screen.featureEditAttributesUIState.value!!.domainItemAttributes!!
        assertEquals("900", fields.getValue("FLOW").value.toString().substringBefore('.'))
        // A date field holds the layer's date as the screen's date fields read it (HYD-102 was installed on 5 July 2023).
        assertEquals(Instant.fromEpochMilliseconds(1_688_515_200_000), fields.getValue("INSTALLDATE").value)
        program.compose.waitUntil(10_000) {
            screen.attachmentsUIState.value?.domainItemAttributes?.values?.firstOrNull()?.attachments?.isNotEmpty() == true
        }
        val listed = screen.attachmentsUIState.value!!.domainItemAttributes!!.values.first().attachments!!.single()
        assertTrue("valve" in listed.attachmentName, listed.attachmentName)

        // Edited and saved: the layer has the new flow; the view shows the install date as the date editor gave it.
        val installed = runBlocking { hydrant("FACILITYID = 'HYD-102'") }!!.attributes["INSTALLDATE"]
        cleanUp += { hydrant("FACILITYID = 'HYD-102'")!!.let { it.attributes["FLOW"] = 900; it.attributes["INSTALLDATE"] = installed; hydrants.updateFeatureAsync(it).sync() } }
        screen.showEditScreen()
        val snackbars = Collections.synchronizedList(mutableListOf<Any>())
        scope.launch(start = CoroutineStart.UNDISPATCHED) { screen.snackbarFlow.collect { snackbars += it } }
        screen.onUiEvent(AttributeEditorUiEvent.ValueChangedEvent("FLOW", "1100"), updatedFields = mutableListOf())
        screen.onUiEvent(AttributeEditorUiEvent.ValueChangedEvent("INSTALLDATE", toInstant(1_796_860_800_000, LocalTime(7, 4))), updatedFields = mutableListOf())
        screen.onUiEvent(AttributeEditorUiEvent.SaveGisFeature, updatedFields = mutableListOf("FLOW", "INSTALLDATE"))
        program.compose.waitUntil(10_000) { runBlocking { hydrant("FACILITYID = 'HYD-102'") }?.attributes?.get("FLOW") == 1100 }
        program.compose.waitUntil(10_000) { screen.readonlyView.value }
        // One save, one "saved" snackbar.
        program.compose.waitUntil(10_000) { snackbars.isNotEmpty() }
        Thread.sleep(500)
        assertEquals(1, snackbars.size, snackbars.toString())
        assertEquals(DateUtilsJvm.format(LocalDateTime(2026, 12, 10, 7, 4)), screen.readOnlyUIState.value.domainItemAttributes!!.getValue("INSTALLDATE").createDateDisplayItem().value)

        // A new hydrant: the layer chosen in the create-feature dialogs, its point drawn on the map.
        val dialogs = program.get<CreateFeatureHelper>()
        val layers = runBlocking { dialogs.getInitialDialogState() }
        assertTrue(layers.listContent!!.any { it.itemId == "ML-HYD" })
        assertNull(dialogs.getNextDialogStateForState(layers, "ML-HYD"))
        val chosen = assertNotNull(dialogs.getSelectedTemplate())
        // The create route's view model, from its query (selectedLayer, selectedLayerName, geometryType).
        val create = program.koin.get<GISFeatureCreateViewModel> {
            parametersOf(FeatureLayerInfo(chosen.id, chosen.layerName, chosen.selectedAssetType, chosen.selectedAssetTemplate, chosen.geometryType), null)
        }.also { viewModels += it }
        program.compose.waitUntil(10_000) { create.featureAttributesUIState.value != null }
        create.onUiEvent(AttributeEditorUiEvent.ValueChangedEvent("FACILITYID", "HYD-900"))
        create.onUiEvent(AttributeEditorUiEvent.DrawGeometryEvent("SHAPE"), onNavigateForResult = { PositionMetaData().init(Point(-105.2705, 40.0125)) })
        program.compose.waitUntil(10_000) {
            create.featureAttributesUIState.value?.domainItemAttributes?.values?.any { it.value is PositionMetaData } == true
        }
        var opened: String? = null
        create.onUiEvent(AttributeEditorUiEvent.SaveGisFeature, onNavigate = { opened = it })
        program.compose.waitUntil(10_000) { opened != null }
        val created = assertNotNull(runBlocking { hydrant("FACILITYID = 'HYD-900'") })
        cleanUp += { hydrants.deleteFeatureAsync(created).sync() }
        assertTrue(opened!!.startsWith("/gis-feature-screen") && "featureId=${created.attributes["OBJECTID"]}" in opened!!, opened)
        assertEquals(-105.2705, (created.geometry as com.esri.arcgisruntime.geometry.Point).x, 1e-6)
        assertTrue(map.mapRepository.isFeatureUnsynced(created.attributes["OBJECTID"].toString(), "Hydrants"))

        // HYD-102's Create → New Work Order: the form is made for the hydrant (named by its screen's display value),
        // but nothing is stored for the hydrant while it is open, and Discard leaves no record behind.
        val work = SessionDatabases().work
        fun assetRecords() = work.recordsQueries.recordsQueries.selectActive().executeAsList().filter { it.relateditemtype == "GeoServices" }
        screen.createDomainItemWithFeaturesAction("CLS-WO")
        val types = assertNotNull(screen.dialogDelegate.dialogState.value)
        var route: String? = null
        screen.onDialogListItemSelected(types, types.listContent!!.first { it.itemId == "DIT-WO" }, types.extraArgs.filterValues { it != null }.mapValues { it.value!! }) { route = it; null }
        program.compose.waitUntil(10_000) { route != null }
        assertTrue("\"featureDescription\":\"HYD-102\"" in route!!, route)
        val form = program.koin.get<DomainItemViewModel> { parametersOf(true, null, route!!.substringAfter("navModel="), null) }.also { viewModels += it }
        scope.launch { form.domainItemUiState.collect {} }
        program.compose.waitUntil(10_000) { form.domainItemUiState.value.unsavedChanges }
        assertEquals(emptyList(), assetRecords())
        form.showExitConfirmationDialog {}
        val exit = assertNotNull(form.dialogDelegate.dialogState.value)
        form.handleDialogActions(exit.copy(performedAction = DialogAction.NEUTRAL), {}, {})
        program.compose.waitUntil(10_000) { work.domainItemQueries.findByInternalId(form.domainItemId).executeAsOneOrNull() == null }
        assertEquals(emptyList(), assetRecords())
    }
}
