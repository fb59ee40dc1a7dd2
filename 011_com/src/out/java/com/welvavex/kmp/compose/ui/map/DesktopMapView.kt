/*
 * Embeds an ArcGIS JavaFX MapView in a Compose Desktop layout and keeps it in step with the map
 * view model. DesktopMapView collects view-model state and turns view-model methods into lambdas.
 * _DesktopMapView builds the map panel on the JavaFX thread, keeps the resulting MapView in
 * remembered state, and runs effects that pass each point, undo, clear, location and pan-mode
 * emission to collector functions. Those collectors share one remembered GeometryEditor and one
 * polygon builder and one polyline builder. Identify mode uses a rectangle tool whose change
 * listener is tracked per editor, while draw mode uses a styled vertex tool. The location display
 * is fed from the heading and location flows, and auto-pan changes are reported back as MapEvents.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.esri.arcgisruntime.geometry.Geometry as EsriGeometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.GeometryType
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.location.LocationDataSource
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.floor.FloorManager
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditorStyle
import com.esri.arcgisruntime.mapping.view.geometryeditor.ShapeTool
import com.esri.arcgisruntime.mapping.view.geometryeditor.ShapeToolType
import com.esri.arcgisruntime.mapping.view.geometryeditor.VertexTool
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.SimpleFillSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.InteropPanel
import com.welvavex.kmp.compose.ui.common.Reticle
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import com.welvavex.kmp.util.info

import java.awt.GridLayout
import java.awt.image.BufferedImage
import java.util.WeakHashMap

import javafx.application.Platform
import javafx.beans.value.ChangeListener
import javafx.embed.swing.JFXPanel
import javafx.embed.swing.SwingFXUtils
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color

import javax.swing.JComponent

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Stateful entry point that reads view-model state and hands everything to _DesktopMapView. Both
 * state flows are collected with collectAsState, so any change to them recomposes this function
 * and the map below it.
 */
@Composable
fun DesktopMapView(
    modifier: Modifier = Modifier,
    desktopMapViewModel: DesktopMapViewModel,
    enabled: Boolean,
    noInteractionMapArea: Pair<IntSize, Offset>?,
    onSave: (Any) -> Unit = {},
) {
    val identifying by desktopMapViewModel.identifyButtonState.collectAsState()
    val commonMapUiState by desktopMapViewModel.uiState.collectAsState()
    // This value is read directly rather than collected, because the composable below collects the
    // individual flows it holds.
    val desktopUiState = desktopMapViewModel.platformMapUiState

    // onSave is forwarded so that the view model can invoke it after it has collected the drawn
    // geometry.
    val saveGeometryAndExit = { mapGeometry: MapGeometry?, facilityId: String?, levelId: String? ->
        desktopMapViewModel.collectGeometryAndExit(mapGeometry, facilityId, levelId, onSave)
    }
    // The location is read when the lambda is called, not when it is created, so every added point
    // uses the latest fix.
    val currentLocation = { desktopMapViewModel.locationManager.getLatestLocation() }
    val compareAndAppendGeometry =
        { positionMetada: PositionMetaData,
          showSnackBar: Boolean,
          collectedGeometry: MapGeometry?,
            ->
            desktopMapViewModel.compareAndAppendGeometry(
                positionMetada, showSnackBar, collectedGeometry
            )
        }
    // This does nothing while no domain item is selected.
    val updateFloorAndLevelId: () -> Unit =
        {
            desktopMapViewModel.selectedDomainItemId?.let {
                desktopMapViewModel.updateExistingDomainItemFacilityAndLevelId(it)
            }
        }
    // The detectFacilityAtViewpoint lambda captures the commonMapUiState value from the current
    // composition.
    _DesktopMapView(
        modifier = modifier,
        identifying = identifying,
        desktopMapUIState = desktopUiState,
        commonMapUiState = commonMapUiState,
        enabled = enabled,
        onMapEvent = desktopMapViewModel::onMapEvent,
        loadMapLayers = desktopMapViewModel::loadMapLayers,
        saveLastViewPoint = desktopMapViewModel::saveLastViewPoint,
        noInteractionMapArea = noInteractionMapArea,
        onSave = onSave,
        saveGeometryAndExit = saveGeometryAndExit,
        currentLocation = currentLocation,
        compareAndAppendGeometry = compareAndAppendGeometry,
        updateFloorAndLevelId = updateFloorAndLevelId,
        detectFacilityAtViewpoint =
            { floorManager, viewpoint, mapScale ->
                detectFacilityAtViewpoint(
                    desktopMapViewModel,
                    viewpoint,
                    floorManager,
                    commonMapUiState,
                    mapScale,
                )
            },
    )
}

/**
 * Owns the MapView lifecycle: it creates the view, syncs its disabled, identify and draw state on
 * each recomposition, runs the flow-collecting effects, hosts the Swing panel, and draws the
 * reticle overlay while in draw mode.
 */
@Composable
fun _DesktopMapView(
    modifier: Modifier = Modifier,
    identifying: Boolean,
    desktopMapUIState: DesktopMapUiState,
    commonMapUiState: CommonMapUiState,
    enabled: Boolean = true,
    onMapEvent: (MapEvent) -> Unit,
    loadMapLayers: suspend () -> Unit,
    saveLastViewPoint: (MapGeometry) -> Unit,
    noInteractionMapArea: Pair<IntSize, Offset>?,
    onSave: (Any) -> Unit,
    saveGeometryAndExit: (MapGeometry?, String?, String?) -> Unit,
    currentLocation: () -> PositionMetaData?,
    compareAndAppendGeometry: (PositionMetaData, Boolean, MapGeometry?) -> Boolean,
    updateFloorAndLevelId: () -> Unit,
    detectFacilityAtViewpoint: (
        FloorManager, Viewpoint?, Double?,
    ) -> Unit,
) {
    // This scope is cancelled when the composable leaves the composition, and it is handed to the
    // location data source.
    val scope = rememberCoroutineScope()
    // Holds the JFXPanel once the JavaFX thread has built it. The SwingPanel is only composed
    // after this value is non-null.
    val container = remember { mutableStateOf<JComponent?>(null) }
    // Stays null until the createArcGISPanel callback runs, so every block that touches the view
    // checks it first.
    val mapView = remember { mutableStateOf<MapView?>(null) }
    // Combined with mapFlow in the layer-loading effect, and set in the same callback that fills
    // mapView.
    val mapViewFlow = MutableStateFlow<MapView?>(null)

    // SizePositionHolder holds the area of no-interaction with the map view
    val noInteractionMapAreaHolder = remember { SizePositionHolder(noInteractionMapArea) }
    // The holder is updated on every recomposition, so code that captured the remembered holder
    // earlier still sees the current no-interaction area.
    noInteractionMapAreaHolder.setSizePosition(noInteractionMapArea)

    // region Identify and Select Geometry
    val geometryEditor = remember { GeometryEditor() }
    // endregion

    //region draw mode reticle
    val isReticleEnabled = remember { mutableStateOf(false) }
    // endregion

    //region collector for point, polygon and polyline
    val polygonBuilder = remember {
        // Both builders use the same internal spatial reference that startCollectingGeometry
        // projects into, so seeded vertices and added points share one coordinate system.
        PolygonBuilder(SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id))
    }
    val polylineBuilder = remember {
        PolylineBuilder(SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id))
    }
    // endregion

    val reticlePosition = remember {
        // Root position of the reticle in dp units. onGloballyPositioned writes it and the
        // add-point collector reads it.
        mutableStateOf(Offset.Zero)
    }
    val density = LocalDensity.current

    //region disable map or keep it interactive based on enabled state
    if (mapView.value != null) {
        // The update is scheduled only when the view's disabled flag differs from !enabled. For
        // example, with enabled=false and the flag false, the runnable sets the flag to true on
        // the JavaFX thread, which is the thread that owns the view's properties.
        if (mapView.value?.disableProperty()?.value != !enabled) {
            // Keyed on enabled, so the same Runnable is reused until enabled changes.
            val runnable = remember(enabled) {
                Runnable { mapView.value?.disableProperty()?.value = !enabled }
            }
            Platform.runLater(runnable)
        }
    }
    //endregion

    //region handle interaction with map overlays
    if (mapView.value != null) {
        // Syncs identify state on recomposition: it starts the rectangle identify when the button
        // is on and the editor is idle, and stops it when the button is off and the editor is
        // running.
        if (commonMapUiState.mapMode.value.isIdentifyEnabled()) {
            val mapView = mapView.value!!
            val geometryEditorState = geometryEditor.isStarted
            if (identifying && !geometryEditorState) {
                startIdentifying(geometryEditor, mapView, onMapEvent)
            } else if (!identifying && geometryEditorState) {
                mapView.stopIdentifying()
            }
        }

        // Runs on every recomposition in draw mode. startCollectingGeometry resets the tool and
        // style each time, but only starts the editor when it is not already started.
        if (commonMapUiState.mapMode.value == MapMode.DRAW_MODE) {
            val mapView = mapView.value!!
            startCollectingGeometry(
                commonMapUiState.collectGeometryType,
                commonMapUiState.drawingGeometryWithMetadata?.toMapGeometry(),
                geometryEditor,
                polygonBuilder,
                polylineBuilder,
            )
        }
    }
    //endregion

    //region effect to collect add Point in collectGeometryMode
    LaunchedEffect(commonMapUiState) {
        // collectLatest cancels the handling of the previous point if a new emission arrives. The
        // effect restarts whenever a new commonMapUiState object is passed in.
        commonMapUiState.addPointFlow.collectLatest {
            addPointCollector(
                desktopMapUIState,
                currentLocation,
                commonMapUiState,
                polygonBuilder,
                geometryEditor,
                polylineBuilder,
                compareAndAppendGeometry,
                mapView,
                reticlePosition,
                onMapEvent,
                it,
            )
        }
    }
    //endregion

    //region effect to undo last point collected
    LaunchedEffect(commonMapUiState) {
        // Undo handling gets this effect's scope so that work it launches ends with the effect.
        commonMapUiState.undoPointFlow.collectLatest {
            undoPointCollector(
                mapView,
                this@LaunchedEffect,
                commonMapUiState,
                polygonBuilder,
                geometryEditor,
                polylineBuilder,
                it,
            )
        }
    }
    //endregion

    //region effect to clear geometry in edit state
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.clearPointsFlow.collectLatest {
            // Clearing acts on the shared builders, so later added points start from empty parts.
            clearPointsCollector(mapView, this@LaunchedEffect, polygonBuilder, polylineBuilder, it)
        }
    }
    //endregion
    //region effect to update collected geometry with current location
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.addLocationFlow.collectLatest {
            // saveGeometryAndExit is passed so that this collector can finish collection and hand
            // the geometry back through onSave.
            addLocationCollector(
                mapView,
                this@LaunchedEffect,
                commonMapUiState,
                desktopMapUIState,
                polygonBuilder,
                polylineBuilder,
                saveGeometryAndExit,
                it,
            )
        }
    }
    //endregion

    //region pan to location mode change
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.panToLocationMode.collectLatest {
            // Pan-mode changes also toggle isReticleEnabled, which decides whether the draw-mode
            // reticle is shown.
            panToLocationCollector(commonMapUiState, isReticleEnabled, it)
        }
    }
    //endregion

    //region update FloorManager
    LaunchedEffect(mapView.value?.map?.floorManager) {
        // Mirrors the map's floor manager into desktop UI state. The key is the floor manager read
        // at composition, so attaching a map with floors re-runs this.
        desktopMapUIState.floorManager.value = mapView.value?.map?.floorManager
    }
    //endregion

    //region effect to load layers and symbols
    LaunchedEffect(Unit) {
        // The combined flow emits once both sources have values, and again on each new map or
        // view. Because the effect is keyed on Unit, the block keeps the identifying and
        // commonMapUiState values from the first composition.
        combine(desktopMapUIState.mapFlow, mapViewFlow, mapFlowTransform)
            .collectLatest {
                flowCollector(
                    geometryEditor,
                    commonMapUiState,
                    identifying,
                    onMapEvent,
                    noInteractionMapAreaHolder,
                    polylineBuilder,
                    polygonBuilder,
                    loadMapLayers,
                    updateFloorAndLevelId,
                    it,
                )
            }
    }
    //endregion

    //region effect to create arcgisPanel and listen for view point changes
    LaunchedEffect(Unit) {
        info("DesktopMapView: launched effect")
        // The callback runs later on the JavaFX thread, after the scene and MapView exist.
        createArcGISPanel { swingComponent, createdMapView ->
            info("createArcGISPanel Returned ${mapView.value} --   ${mapView.value?.map}")
            // Detaches the map from the view held before, if any, before the new view replaces it.
            mapView.value?.map = null
            container.value = swingComponent
            mapView.value = createdMapView
            mapViewFlow.value = createdMapView
            mapView.value?.disableProperty()?.value = !enabled
            // A transparent selection color hides the runtime's own selection highlight.
            mapView.value?.selectionProperties?.color = Color.TRANSPARENT
            // On every viewpoint change, the bounding geometry of the visible area goes to
            // facility detection and the level ids are refreshed. Both steps are skipped when the
            // map has no floor manager.
            mapView.value?.addViewpointChangedListener {
                val currentViewpoint = it.source.getCurrentViewpoint(
                    Viewpoint.Type.BOUNDING_GEOMETRY
                )
                mapView.value?.map?.floorManager?.let {
                    detectFacilityAtViewpoint(
                        it,
                        currentViewpoint,
                        mapView.value?.mapScale,
                    )
                    updateFloorAndLevelId()
                }
            }
            // The location display is wired only after a MapView exists, and it starts with the
            // pan mode held at that moment.
            initializeLocationDataSource(
                createdMapView,
                scope,
                onMapEvent,
                desktopMapUIState.headingFlow,
                desktopMapUIState.locationFlow,
                desktopMapUIState.panToLocationMode.value,
            )
        }
        // These three sync loops are children of this effect, so they are cancelled together when
        // the composable is disposed.
        launch {
            syncPanToLocationMode(desktopMapUIState, mapView)
        }
        launch {
            syncFloorAndLevel(desktopMapUIState, mapView, updateFloorAndLevelId)
        }
        launch {
            syncMapMode(commonMapUiState, mapView, onSave)
        }
    }
    //endregion

    //region update last viewpoint
    LaunchedEffect(mapView) {
        // Restores the last saved viewpoint, except in advance-locate and draw modes, where the
        // view stays where it is. The cast assumes the saved geometry is a DesktopMapGeometry, and
        // any other MapGeometry type would throw here.
        if (desktopMapUIState.lastSavedViewPoint != null &&
            commonMapUiState.mapMode.value != MapMode.ADVANCE_LOCATE_MODE &&
            commonMapUiState.mapMode.value != MapMode.DRAW_MODE
        ) {
            val mapGeometry = desktopMapUIState.lastSavedViewPoint as DesktopMapGeometry
            desktopMapUIState.updateMapViewPointFlow.emit(
                MapViewPoint(mapGeometry, null, false),
            )
        }
    }
    //endregion

    //region update location data source pan to location mode
    LaunchedEffect(desktopMapUIState.panToLocationMode.value) {
        // Re-applies the auto-pan mode when the mode in state changes. Nothing happens while the
        // view is still null.
        mapView.value?.setPanToLocationMode(desktopMapUIState.panToLocationMode.value)
    }
    //endregion

    //region dispose mapView
    DisposableEffect(Unit) {
        onDispose {
            // On dispose, the view is torn down and saveLastViewPoint receives the viewpoint so
            // that it can be restored next time.
            disposeMapView(mapView, saveLastViewPoint)
        }
    }
    //endregion

    if (container.value != null) {
        // The factory runs once. A 1x1 GridLayout makes the JFXPanel fill the InteropPanel, which
        // also subscribes to the panel's mouse events.
        SwingPanel(
            modifier = modifier
                .fillMaxSize()
                .onGloballyPositioned {
                },
            factory = {
                val s = InteropPanel()
                s.layout = GridLayout(1, 1)
                val component = container.value!!
                s.subscribeToMouseEvents(component)
                s.add(component)
                s
            },
        )
    }

    val localDensity = LocalDensity.current

    if (mapView.value != null) {
        BoxWithConstraints(
            modifier = modifier.fillMaxSize(),
        ) {
            // The reticle appears only in draw mode while the pan-mode collector has it enabled.
            if (commonMapUiState.mapMode.value == MapMode.DRAW_MODE &&
                isReticleEnabled.value
            ) {
                val reticleCanvasSize: Dp = 150.dp
                Reticle(
                    this,
                    Modifier
                        .size(reticleCanvasSize)
                        .onGloballyPositioned { coordinates ->
                            val pos = coordinates.positionInRoot()
                            // positionInRoot is in pixels and is stored as a dp number. For
                            // example, at density 2 a pixel x of 300 becomes 150.
                            reticlePosition.value =
                                Offset(
                                    with(localDensity) { pos.x.toDp() }.value,
                                    with(localDensity) { pos.y.toDp() }.value,
                                )
                        },
                )
            }
        }
    }
}

/**
 * Map scales are denominators, so taking the larger value keeps the zoom no closer than 1:1129.
 * For example, a maxScale of 0.0 (no limit) or 500 becomes 1129.0, while 2000 stays 2000.
 */
fun getSafeMaxScale(maxscale: Double): Double {
    return max(maxscale, 1129.0)
}

/**
 * Moves the view to the point's native geometry, then clears graphic selection and reselects the
 * item's graphic when an id is present.
 */
internal fun updateMapViewPoint(
    desktopMapViewPoint: MapViewPoint,
    mapView: MutableState<MapView?>,
) {
    val id = desktopMapViewPoint.selectedDomainItemId
    (desktopMapViewPoint.geometry as? DesktopMapGeometry)?.nativeGeometry?.let {
        when {
            // With no selected item and the safe-scale flag set, the view centers on the
            // geometry's extent center at the safe scale.
            id == null && desktopMapViewPoint.applySafeMaxScale -> {
                mapView.value?.setViewpointCenterAsync(
                    it.extent.center,
                    getSafeMaxScale(mapView.value?.map?.basemap?.baseLayers?.firstOrNull()?.maxScale ?: 0.0),
                )
            }

            // Fits the whole geometry in view, with 20 units of padding when requested and none
            // otherwise.
            id == null && !desktopMapViewPoint.applySafeMaxScale -> {
                mapView.value?.setViewpointGeometryAsync(
                    it,
                    if (desktopMapViewPoint.shouldAddPadding) 20.0 else 0.0,
                )
            }

            else -> {
                // Any selected item id centers the view at the safe scale, whatever the flag says.
                mapView.value?.setViewpointCenterAsync(
                    it.extent.center,
                    getSafeMaxScale(mapView.value?.map?.basemap?.baseLayers?.firstOrNull()?.maxScale ?: 0.0),
                )
            }
        }
    }
    mapView.value?.let {
        // These returns exit updateMapViewPoint itself, because let is inline. Selection is reset
        // even when no id follows.
        val graphicOverlay = it.graphicsOverlays ?: return
        resetSelectedGraphics(graphicOverlay)
        id ?: return
        selectGraphicInGraphicOverlay(graphicOverlay, id)
    }
}

/**
 * Exports the current view as an image and passes a Compose ImageBitmap to onSave. get() rethrows
 * a failed export inside the done listener, and nothing happens when mapView is null.
 */
internal fun onCaptureActionEvent(mapView: MapView?, onSave: (Any) -> Unit) {
    mapView?.let {
        val exportJob = mapView.exportImageAsync()
        exportJob.addDoneListener {
            val image = exportJob.get()
            // Converts the JavaFX image to an AWT BufferedImage so that Compose can wrap it.
            val bufferedImage: BufferedImage = SwingFXUtils.fromFXImage(image, null)!!
            val imageBitmap = bufferedImage.toComposeImageBitmap()
            onSave(imageBitmap)
        }
    }
}

/**
 * The JFXPanel is created on the caller's thread, which starts the JavaFX runtime. The scene and
 * MapView must be built on the JavaFX thread, so andThen also runs there.
 */
private fun createArcGISPanel(andThen: (JComponent, MapView) -> Unit) {
    val fxPanel = JFXPanel()
    Platform.runLater {
        val stackPane = StackPane()
        val scene = Scene(stackPane)
        val mapView = MapView()
        stackPane.children.add(mapView)

        // Add container to parent panel
        fxPanel.scene = scene

        // From here on the JPanel and mapview are available
        andThen(fxPanel, mapView)
    }
}

/**
 * Switches the editor to a rectangle tool and reports each non-empty drawn rectangle as an
 * identify event, along with the current map scale.
 */
private fun startIdentifying(
    geometryEditor: GeometryEditor,
    mapView: MapView,
    onMapEvent: (MapEvent) -> Unit,
) {
    val shapeTool = ShapeTool.create(ShapeToolType.RECTANGLE)
    geometryEditor.tool = shapeTool
    geometryEditor.isVisible = true

    // The old listener is removed first, so repeated starts never stack listeners on one editor.
    removeIdentifyListener(geometryEditor)
    val listener = ChangeListener<EsriGeometry> { _, _, newValue ->
        info("Geometry changed ${newValue?.toJson()}")
        // After a non-empty rectangle the editor is hidden, and the geometry is converted through
        // WKT helpers into a MapGeometry before it is sent.
        if (newValue != null && !newValue.isEmpty) {
            geometryEditor.isVisible = false

            val geometry = EsriWktUtils.convert(newValue)
            val spatialRef = EsriWktUtils.convert(newValue.spatialReference)
            val mapGeometry = MapGeometry.create(geometry, spatialRef)
            onMapEvent(
                MapEvent.IdentifyFeaturesEvent(mapGeometry!!, mapView.mapScale),
            )
        }
    }
    // Stored per editor so that removeIdentifyListener can find it. Weak keys let a dropped editor
    // be garbage-collected.
    identifyListeners[geometryEditor] = listener
    geometryEditor.geometryProperty().addListener(listener)
    // The rectangle tool produces polygon geometry, so the editor starts in POLYGON mode.
    geometryEditor.start(GeometryType.POLYGON)
}

/**
 * Shared by startIdentifying and removeIdentifyListener, keyed by editor.
 */
private val identifyListeners = WeakHashMap<GeometryEditor, ChangeListener<EsriGeometry>>()

private fun removeIdentifyListener(geometryEditor: GeometryEditor) {
    identifyListeners.remove(geometryEditor)?.let { geometryEditor.geometryProperty().removeListener(it) }
}

/**
 * Sets up draw mode: a vertex tool with a black-and-white style, and, on the first start only, the
 * editor and builders seeded from the selected geometry.
 */
private fun startCollectingGeometry(
    geometryType: Geometry.Type,
    selectedGeometry: MapGeometry?,
    geometryEditor: GeometryEditor,
    polygonBuilder: PolygonBuilder,
    polylineBuilder: PolylineBuilder,
) {
    // Detaches the identify listener so that drawing edits do not emit identify events.
    removeIdentifyListener(geometryEditor)
    val vertexTool = VertexTool()

    vertexTool.apply {
        // Existing vertices can still be moved, but clicks on the map do not create new ones.
        configuration.isAllowVertexCreation = false
    }

    val geometryEditorStyle = GeometryEditorStyle()

    geometryEditorStyle.apply {
        vertexSymbol = SimpleMarkerSymbol(
            SimpleMarkerSymbol.Style.CIRCLE,
            Color.WHITE,
            20f,
        ).apply {
            outline = SimpleLineSymbol(
                SimpleLineSymbol.Style.SOLID,
                Color.BLACK,
                2f,
            )
        }

        selectedVertexSymbol = SimpleMarkerSymbol(
            SimpleMarkerSymbol.Style.CIRCLE,
            Color.BLACK,
            20f,
        )

        fillSymbol = SimpleFillSymbol(
            SimpleFillSymbol.Style.SOLID,
            Color.rgb(0, 0, 0, 0.2),
            SimpleLineSymbol(
                SimpleLineSymbol.Style.SOLID,
                Color.BLACK,
                1.0f,
            ),
        )
        // Null symbols hide feedback lines, feedback vertices and mid-vertex handles.
        feedbackLineSymbol = null
        feedbackVertexSymbol = null
        midVertexSymbol = null
        selectedMidVertexSymbol = null

        lineSymbol = SimpleLineSymbol(
            SimpleLineSymbol.Style.SOLID,
            Color.BLACK,
            1.0f,
        )

        // Point geometries get no vertex text labels.
        if (geometryType == Geometry.Type.Point) {
            vertexTextSymbol = null
        }
    }

    // configure the vertex tool to use the new style
    vertexTool.style = geometryEditorStyle
    geometryEditor.tool = vertexTool

    // start the GeometryEditor if not already active
    if (!geometryEditor.isStarted) {
        val desktopGeometry = (selectedGeometry as? DesktopMapGeometry)?.nativeGeometry
        if (desktopGeometry != null) {
            // The geometry is projected into the internal reference so that the editor and
            // builders match.
            val projectedGeometry =
                GeometryEngine.project(desktopGeometry, SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id))
            geometryEditor.start(projectedGeometry)
            // Every vertex of every part is copied into the matching builder, so that added points
            // extend the existing shape. Other geometry types are not copied into either builder.
            when (projectedGeometry) {
                is Polygon -> {
                    projectedGeometry.parts.forEach { geometryPart ->
                        geometryPart.points.forEach { point ->
                            polygonBuilder.addPoint(point)
                        }
                    }
                }

                is Polyline -> {
                    projectedGeometry.parts.forEach { geometryPart ->
                        geometryPart.points.forEach { point ->
                            polylineBuilder.addPoint(point)
                        }
                    }
                }

                else -> {}
            }
        } else {
            // With no existing geometry, the editor starts empty with the mapped type. Line and
            // Polyline both map to POLYLINE.
            val esriGeomType =
                when (geometryType) {
                    Geometry.Type.Point -> GeometryType.POINT
                    Geometry.Type.Polygon -> GeometryType.POLYGON
                    Geometry.Type.Polyline -> GeometryType.POLYLINE
                    Geometry.Type.Line -> GeometryType.POLYLINE
                    Geometry.Type.Envelope -> GeometryType.ENVELOPE
                    Geometry.Type.MultiPoint -> GeometryType.MULTIPOINT
                    Geometry.Type.Unknown -> GeometryType.UNKNOWN
                }

            geometryEditor.start(esriGeomType)
        }
    }
}

/**
 * Acts on the editor held by the view, if any: it removes that editor's identify listener and then
 * stops it.
 */
private fun MapView.stopIdentifying() {
    geometryEditor?.let { removeIdentifyListener(it) }
    geometryEditor?.stop()
}

/**
 * Only PictureMarkerSymbol instances are resized: most to 32 by 32, and the ping animation to 64
 * by 64. Other symbol types keep their size.
 */
private fun tryToResizeDefaultLocationIcons(mapView: MapView) {
    val defaultLocationSymbol = mapView.locationDisplay.defaultSymbol
    if (defaultLocationSymbol is PictureMarkerSymbol) {
        defaultLocationSymbol.height = 32f
        defaultLocationSymbol.width = 32f
    }

    val courseSymbol = mapView.locationDisplay.courseSymbol
    if (courseSymbol is PictureMarkerSymbol) {
        courseSymbol.height = 32f
        courseSymbol.width = 32f
    }

    val headingSymbol = mapView.locationDisplay.headingSymbol
    if (headingSymbol is PictureMarkerSymbol) {
        headingSymbol.height = 32f
        headingSymbol.width = 32f
    }

    val accuracySymbol = mapView.locationDisplay.accuracySymbol
    if (accuracySymbol is PictureMarkerSymbol) {
        accuracySymbol.height = 32f
        accuracySymbol.width = 32f
    }

    val acquiringSymbol = mapView.locationDisplay.acquiringSymbol
    if (acquiringSymbol is PictureMarkerSymbol) {
        acquiringSymbol.height = 32f
        acquiringSymbol.width = 32f
    }

    val pingAnimationSymbol = mapView.locationDisplay.pingAnimationSymbol
    if (pingAnimationSymbol is PictureMarkerSymbol) {
        pingAnimationSymbol.height = 64f
        pingAnimationSymbol.width = 64f
    }
}

/**
 * Sets up a CustomLocationDataSource that reads the read-only heading and location flows, starts
 * the display, resizes its icons, applies the initial pan mode, and reports later auto-pan
 * changes.
 */
private fun initializeLocationDataSource(
    mapView: MapView,
    scope: CoroutineScope,
    onMapEvent: (MapEvent) -> Unit,
    headingFlow: MutableSharedFlow<Double>,
    locationFlow: MutableSharedFlow<LocationDataSource.Location>,
    initialPanToLocateMode: PanToLocationMode,
) {
    val enhancedLocationDataSource =
        CustomLocationDataSource(
            scope = scope,
            headingFlow = headingFlow.asSharedFlow(),
            locationFlow = locationFlow.asSharedFlow(),
        )

    mapView.locationDisplay.setLocationDataSource(enhancedLocationDataSource)
    mapView.locationDisplay.startAsync()
    tryToResizeDefaultLocationIcons(mapView)
    mapView.setPanToLocationMode(initialPanToLocateMode)
    // Maps AutoPanMode back to PanToLocationMode. RECENTER becomes PAN_TO_LOCATION, and both
    // navigation modes become PAN_TO_LOCATION_AND_COMPASS. OFF or null also rotates the map back
    // to north before reporting DO_NOT_PAN.
    mapView.locationDisplay.addAutoPanModeChangedListener {
        info("LocationDisplay autoPanMode changed to $it")
        val panMode =
            when (it.autoPanMode) {
                LocationDisplay.AutoPanMode.RECENTER -> {
                    PanToLocationMode.PAN_TO_LOCATION
                }

                LocationDisplay.AutoPanMode.NAVIGATION, LocationDisplay.AutoPanMode.COMPASS_NAVIGATION -> {
                    PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS
                }

                LocationDisplay.AutoPanMode.OFF, null -> {
                    mapView.setViewpointRotationAsync(0.0)
                    PanToLocationMode.DO_NOT_PAN
                }
            }
        onMapEvent(
            MapEvent.PanToLocationModeChanged(
                panMode,
            ),
        )
    }
}

/**
 * Inverse of the listener mapping. A wander extent factor of 0 makes the view recenter on every
 * location update. As a round trip, NAVIGATION is reported as the compass mode, which sets
 * COMPASS_NAVIGATION.
 */
private fun MapView.setPanToLocationMode(panMode: PanToLocationMode) {
    when (panMode) {
        PanToLocationMode.PAN_TO_LOCATION -> {
            locationDisplay.setWanderExtentFactor(0f)
            locationDisplay.autoPanMode =
                LocationDisplay.AutoPanMode.RECENTER
        }

        PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> {
            locationDisplay.autoPanMode =
                LocationDisplay.AutoPanMode.COMPASS_NAVIGATION
        }

        PanToLocationMode.DO_NOT_PAN -> {
            locationDisplay.autoPanMode =
                LocationDisplay.AutoPanMode.OFF
        }
    }
}

/**
 * Applies the current mode to a view: it starts identify when requested and allowed, starts
 * collecting in draw mode, and installs the interaction listener whenever the view is non-null.
 */
internal fun initializeMapView(
    mapView: MapView?,
    mapMode: MapMode,
    identifying: Boolean,
    geometryType: Geometry.Type,
    selectedGeometry: MapGeometry?,
    onMapEvent: (MapEvent) -> Unit,
    noInteractionMapArea: SizePositionHolder,
    geometryEditor: GeometryEditor,
    polylineBuilder: PolylineBuilder,
    polygonBuilder: PolygonBuilder,
) {
    when {
        identifying && mapView != null && mapMode.isIdentifyEnabled() -> {
            startIdentifying(geometryEditor, mapView, onMapEvent)
        }
    }
    when {
        mapView != null && mapMode == MapMode.DRAW_MODE -> {
            startCollectingGeometry(
                geometryType,
                selectedGeometry,
                geometryEditor,
                polygonBuilder,
                polylineBuilder,
            )
        }
    }

    // The listener receives the holder rather than the area itself, so later area updates apply
    // without reinstalling it.
    mapView?.interactionListener = mapInteractionListener(mapView, noInteractionMapArea, onMapEvent)
}
