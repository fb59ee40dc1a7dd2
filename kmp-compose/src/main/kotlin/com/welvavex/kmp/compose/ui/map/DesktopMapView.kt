/*
 * Embeds an ArcGIS Runtime JavaFX MapView in a Compose Desktop screen through a JFXPanel shown by
 * a SwingPanel, and connects it to the view model's flows and callbacks. DesktopMapView turns
 * view-model state into Compose state and stable lambdas. _DesktopMapView builds the panel once,
 * then attaches the map, geometry editor, location display and interaction listener, and reacts to
 * flows for map changes, viewpoints, pan modes and add, undo, clear and save point actions. The
 * MapView sits in one MutableState shared by every effect and action, so each must cope with it
 * being null until the FX thread has built it. Identify mode and draw mode share one
 * GeometryEditor with different tools, and draw mode also collects points in polygon and polyline
 * builders.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.GeometryType
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.location.LocationDataSource
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditorStyle
import com.esri.arcgisruntime.mapping.view.geometryeditor.ShapeTool
import com.esri.arcgisruntime.mapping.view.geometryeditor.ShapeToolType
import com.esri.arcgisruntime.mapping.view.geometryeditor.VertexTool
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.SimpleFillSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import com.esri.core.geometry.Geometry.Type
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

import javafx.application.Platform
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.embed.swing.JFXPanel
import javafx.embed.swing.SwingFXUtils
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color

import javax.swing.JComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Reads the identify button state and the common UI state as Compose state. It wraps view-model
 * methods in lambdas remembered per view model, so _DesktopMapView gets the same function
 * references on each recomposition while the view model is unchanged.
 */
@Composable
fun DesktopMapView(
    modifier: Modifier = Modifier,
    desktopMapViewModel: DesktopMapViewModel,
    enabled: Boolean,
    noInteractionMapArea: Pair<IntSize, Offset>?,
    onSave: (Any?) -> Unit = {},
) {

    val identifying by desktopMapViewModel.identifyButtonState.collectAsState()

    val commonMapUiState by desktopMapViewModel.uiState.collectAsState()

    val platformMapUiState = desktopMapViewModel.platformMapUiState

    val onMapEvent = remember(desktopMapViewModel) {
        desktopMapViewModel::onMapEvent
    }
    val loadMapLayers = remember(desktopMapViewModel) {
        desktopMapViewModel::loadMapLayers
    }

    val saveLastViewPoint = remember(desktopMapViewModel) {
        desktopMapViewModel::saveLastViewPoint
    }

    // Keyed on onSave as well because the lambda captures it; a new onSave yields a new lambda.
    val saveGeometryAndExit = remember(desktopMapViewModel, onSave) {
        { mapGeometry: MapGeometry ->
            desktopMapViewModel.collectGeometryAndExit(
                mapGeometry,
                onSave,
            )
        }
    }

    // Passed as a function rather than a value, so each call reads the location manager's latest
    // location at that moment, not the one seen at composition.
    val currentLocation = remember(desktopMapViewModel) {
        { desktopMapViewModel.locationManager.latestLocation }
    }

    val compareAndAppendGeometry = remember(desktopMapViewModel) {
        { positionMetada: PositionMetaData,
          showSnackBar: Boolean,
          collectedGeometry: MapGeometry?,
          ->
            desktopMapViewModel.compareAndAppendGeometry(
                positionMetada,
                showSnackBar,
                collectedGeometry,
            )
        }
    }

        _DesktopMapView(
            modifier = modifier,
            identifying = identifying,
            desktopMapUIState = platformMapUiState,
            commonMapUiState = commonMapUiState,
            enabled = enabled,
            onMapEvent = onMapEvent,
            loadMapLayers = loadMapLayers,
            saveLastViewPoint = saveLastViewPoint,
            noInteractionMapArea = noInteractionMapArea,
            onSave = onSave,
            saveGeometryAndExit = saveGeometryAndExit,
            currentLocation = currentLocation,
            compareAndAppendGeometry = compareAndAppendGeometry,
        )

}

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
    onSave: (Any?) -> Unit,
    saveGeometryAndExit: (MapGeometry) -> Unit,
    currentLocation: () -> PositionMetaData?,
    compareAndAppendGeometry: (PositionMetaData, Boolean, MapGeometry?) -> Boolean,
) {
    val coroutineScope = rememberCoroutineScope()

    // Both stay null until createArcGISPanel's callback runs on the FX thread. The container gates
    // the SwingPanel and the mapView gates the identify, draw and reticle branches.
    val mapView = remember { mutableStateOf<MapView?>(null) }
    val container = remember { mutableStateOf<JComponent?>(null) }

    // The holder is remembered once, but its sizePosition is overwritten on every recomposition.
    // The interaction listener keeps this same holder, so it sees the latest no-interaction area
    // without being rebuilt.
    val noInteractionMapAreaholder =
        remember { SizePositionHolder(noInteractionMapArea) }
    noInteractionMapAreaholder.sizePosition = noInteractionMapArea

    // Single editor shared by identify (rectangle tool) and draw (vertex tool), and assigned to
    // the view when it is created.
    val geometryEditor = remember { GeometryEditor() }

    val isReticleEnabled = remember { mutableStateOf(false) }

    // If draw mode is enabled, then collect all points of the polygon
    val polygonBuilder = remember {
        PolygonBuilder(SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id))
    }

    // If draw mode is enabled, then collect all points of the polyline
    val polylineBuilder = remember {
        PolylineBuilder(SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id))
    }

    // Reticle position, handed to the add point action
    val reticlePosition = remember { mutableStateOf(Offset.Zero) }

    // In draw mode a tap on the map adds the point under the reticle (or the device's position)
    val mapTapHandler = remember(commonMapUiState) {
        DesktopMapTapHandler(desktopMapUIState, currentLocation, commonMapUiState, polygonBuilder, geometryEditor,
            polylineBuilder, compareAndAppendGeometry, mapView, reticlePosition, onMapEvent)
    }

    val density = LocalDensity.current

    // The test is true when the view's disabled flag differs from !enabled. For example, enabled =
    // false on a view that is not disabled posts a runnable that disables it. The change is posted
    // with Platform.runLater so the JavaFX property is set on the FX thread.
    if (mapView.value != null && !(mapView.value?.disableProperty()?.value == !enabled)) {
        val runnable = remember(enabled) {
            Runnable { mapView.value?.disableProperty()?.value = !enabled }
        }
        Platform.runLater(runnable)
    }

    // Identify starts only when the button is on and the editor is idle, and stops only when the
    // button is off and the editor is running. Recompositions with no change in either state do
    // nothing.
    identifying.let {
        if (mapView.value != null && commonMapUiState.mapMode.value.isIdentifyEnabled) {

            val _mapView = mapView.value!!
            val geometryEditorState = geometryEditor.isStarted

            if (it && !geometryEditorState) {
                startIdentifying(geometryEditor, _mapView, onMapEvent)
            } else if (!it && geometryEditorState) {
                stopIdentifying(_mapView)
            }
        }

        // Runs on every recomposition in draw mode. startCollectingGeometry resets the tool and
        // style each time, but starts the editor and seeds the builders only when the editor is
        // not yet started.
        if (mapView.value != null && commonMapUiState.mapMode.value == MapMode.DRAW_MODE) {

            val _mapView = mapView.value!!

            val collectGeometryType = commonMapUiState.collectGeometryType

            val currentGeometry = commonMapUiState.originalMetaData

            startCollectingGeometry(
                collectGeometryType,
                currentGeometry?.toMapGeometry(),
                geometryEditor,
                polygonBuilder,
                polylineBuilder,
            )
        }

        if (mapView.value != null) {

            // Joins the composition only once the view exists. Keyed on Unit, it is not restarted
            // afterwards while this branch stays composed.
            LaunchedEffect(Unit) {
                desktopMapUIState.mapFlow.collect {
                    // Layers are reloaded when the basemap has no base layers or more than one; a
                    // map with exactly one base layer is taken as is. The reload runs in its own
                    // launch so collecting the next map is not blocked by it. A null map is skipped.
                    if (it != null && (it.basemap.baseLayers.size == 0 || it.basemap.baseLayers.size > 1)) {
                        launch {
                            println("${it.basemap.baseLayers.size} base layers loaded.. reloading all map dependant layers")
                            loadMapLayers()
                        }
                    }
                }
            }
        }
    }

    // collectLatest cancels an unfinished add-point run when a new emission arrives. The effect
    // restarts when commonMapUiState changes, because the flow belongs to that state.
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.addPointFlow.collectLatest {
            addLocationOrReticlePoint(
                desktopMapUIState,
                currentLocation,
                commonMapUiState,
                polygonBuilder,
                geometryEditor,
                polylineBuilder,
                compareAndAppendGeometry,
                mapView,
                reticlePosition,
                onMapEvent
                )
        }
    }

    // UndoPointAction is the collector. It receives this effect's scope and the same editor and
    // builders that draw mode fills.
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.undoPointFlow.collectLatest(
            UndoPointAction(mapView, this, commonMapUiState, polygonBuilder, geometryEditor, polylineBuilder)
        )
    }

    LaunchedEffect(commonMapUiState) {
        // ClearGeometryAction receives the view and both builders but not the editor.
        commonMapUiState.clearPointsFlow.collectLatest(
            ClearGeometryAction(mapView, this, polygonBuilder, polylineBuilder)
        )
    }

    // An addLocationFlow emission hands the collected geometry to SaveGeometryAction, which is
    // given saveGeometryAndExit to finish.
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.addLocationFlow.collectLatest(
            SaveGeometryAction(
                mapView,
                this,
                commonMapUiState,
                desktopMapUIState,
                polygonBuilder,
                polylineBuilder,
                saveGeometryAndExit,
            )
        )
    }

    // Drives isReticleEnabled. The reticle is drawn only when this is true and the map is in draw
    // mode.
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.panToLocationMode.collectLatest(
            ReticleEnabledAction(commonMapUiState, isReticleEnabled)
        )
    }

    // Runs once. createArcGISPanel returns at once and runs its callback later on the FX thread.
    // The three launches at the end start immediately and work on a null view until the callback
    // fills it.
    LaunchedEffect(Unit) {
        info("DesktopMapView: launched effect")
        createArcGISPanel { jComponent: JComponent, newMapView: MapView ->
            info("createArcGISPanel Returned ${mapView.value} --   ${mapView.value?.map}")
            // Detaches the map from any earlier view before replacing it; on the first call there
            // is none.
            mapView.value?.map = null
            container.value = jComponent
            mapView.value = newMapView

            // launch here uses this effect's scope, so the map setup is cancelled together with
            // the effect.
            launch {
                // The current mapFlow value is assigned here, since the collector below may
                // already have run while the view was still null.
                mapView.value?.map = desktopMapUIState.mapFlow.value
                // The view draws and edits through the editor the draw and identify modes use (as loadMapAndLayers sets it).
                mapView.value?.geometryEditor = geometryEditor

                mapView.value?.let {
                    setPanToLocationMode(it, desktopMapUIState.panToLocationMode.value)
                }

                // The event callback is wrapped. In draw mode a single tap goes to mapTapHandler
                // to add a point, and every other event is forwarded to onMapEvent unchanged.
                initializeMapView(
                    mapView.value,
                    commonMapUiState.mapMode.value,
                    identifying,
                    commonMapUiState.collectGeometryType,
                    commonMapUiState.originalMetaData?.toMapGeometry(),
                    { event ->
                        if (event is MapEvent.SingleTapEvent && commonMapUiState.mapMode.value == MapMode.DRAW_MODE) {
                            coroutineScope.launch { mapTapHandler.onMapTap(true) }
                        } else {
                            onMapEvent(event)
                        }
                    },
                    noInteractionMapAreaholder,
                    geometryEditor,
                    polylineBuilder,
                    polygonBuilder,
                )
            }
            // The records' graphics overlays (and the selection, child and saved query overlays) go on this view.
            launch { collectDomainOverlays(desktopMapUIState, mapView) }

            // Set directly because this callback already runs inside Platform.runLater in
            // createArcGISPanel, which is the FX thread.
            mapView.value?.disableProperty()?.value = !enabled

            // Set transparent to reset red selection

            mapView.value?.selectionProperties?.color = javafx.scene.paint.Color.TRANSPARENT

            mapView.value?.addViewpointChangedListener {
                it.source.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE)
            }

            // The location display is fed from the UI state's heading and location flows and
            // starts in the current pan mode.
            initializeLocationDataSource(
                newMapView,
                coroutineScope,
                onMapEvent,
                desktopMapUIState.headingFlow,
                desktopMapUIState.locationFlow,
                desktopMapUIState.panToLocationMode.value,
            )
        }

        launch {
            // Each new map from the flow is assigned to the view; the safe call does nothing
            // before the view exists.
            desktopMapUIState.mapFlow.collect { mapView.value?.map = it }
        }

        launch {
            // Each MapViewPoint moves the view and updates the selected graphic through
            // updateMapViewPoint.
            desktopMapUIState.updateMapViewPointFlow.collect {
                updateMapViewPoint(it, mapView)
            }
        }

        launch {
            collectMapActionEvents(commonMapUiState, mapView, onSave)
        }
    }

    // Keyed on the MapView itself, so this runs once the view exists. The last
    // saved viewpoint is restored except in advance-locate and draw mode.
    LaunchedEffect(mapView.value) {
        // The emission is consumed by the updateMapViewPointFlow collector above. A null selected
        // item id sends it down updateMapViewPoint's no-selection branch.
        if (mapView.value != null && desktopMapUIState.lastSavedViewPoint != null && commonMapUiState.mapMode.value != MapMode.ADVANCE_LOCATE_MODE && commonMapUiState.mapMode.value != MapMode.DRAW_MODE) {
            desktopMapUIState.updateMapViewPointFlow.emit(
                MapViewPoint(
                    desktopMapUIState.lastSavedViewPoint!! as DesktopMapGeometry,
                    null,
                    false,
                ),
            )
        }
    }
    // Reapplies the pan mode whenever the UI state's mode changes. The view also gets the current
    // mode once when it is created.
    LaunchedEffect(desktopMapUIState.panToLocationMode.value) {
        mapView.value?.let {
            setPanToLocationMode(it, desktopMapUIState.panToLocationMode.value)
        }
    }

    // On leaving the composition, the map is detached and the visible area is saved, which keeps
    // the current centre and scale. The location display is stopped and the view disposed on the
    // FX thread.
    DisposableEffect(Unit) {
        onDispose {
            println("DesktopMapView: dispose effect ${mapView.value?.map}")
            mapView.value?.let {
                it.map = null
                // The visible area is read here, before the view is disposed on the FX thread
                // below.
                saveLastViewPoint(
                    DesktopMapGeometry(
                        it.visibleArea,
                    ),
                )
                // Stopping the location display and disposing the view are posted to the FX
                // thread, which owns the JavaFX control.
                Platform.runLater {
                    it.locationDisplay.stop()
                    it.dispose()
                }
            }
        }
    }

    // Composed only after the container exists. The factory runs once and puts the JFXPanel into a
    // one-cell grid so it fills the Swing panel.
    container.value?.let {
        SwingPanel(
            factory = {
                val panel = InteropPanel()
                panel.layout = GridLayout(1, 1)
                val mapComponent = container.value!!

                panel.subscribeToMouseEvents(mapComponent)
                panel.add(mapComponent)
                panel
            },
            modifier = modifier
                .fillMaxSize()
                .onGloballyPositioned {},
        )
    }

    val localDensity = LocalDensity.current

    // The overlay box sits over the map and holds only the reticle, which shows in draw mode when
    // the reticle is enabled.
    mapView.value?.let {
        BoxWithConstraints(
            modifier = modifier.fillMaxSize(),
        ) {
            if (commonMapUiState.mapMode.value == MapMode.DRAW_MODE && isReticleEnabled.value) {
                val reticleCanvasSize = 150.dp
                val modifier =
                    Modifier
                        .size(reticleCanvasSize)
                        .onGloballyPositioned { coordinates ->
                            with(localDensity) {
                                // Stores the reticle canvas's top-left corner in the root,
                                // converted from pixels to dp values. For example, at density 2 a
                                // root position of (300 px, 200 px) is stored as Offset(150, 100).
                                // This is the canvas corner, not its centre.
                                reticlePosition.value =
                                    Offset(
                                        coordinates.positionInRoot().x.toDp().value,
                                        coordinates.positionInRoot().y.toDp().value,
                                    )
                            }
                        }

                Reticle(modifier = modifier)
            }
        }
    }
}

/**
 * Map scales are denominators, so the larger value is the less zoomed-in one. A maxscale smaller
 * than MAX_ZOOM_TO_GEOMETRY_SCALE, or the 0.0 used when there is no base layer, yields the
 * constant.
 */
fun getSafeMaxScale(maxscale: Double): Double {
    return maxOf(maxscale, MAX_ZOOM_TO_GEOMETRY_SCALE)
}

/**
 * The JFXPanel is created on the calling thread. The scene and MapView are built on the FX thread,
 * and andThen is called there with both, so callers receive them asynchronously.
 */
private fun createArcGISPanel(andThen: (JComponent, MapView) -> Unit) {
    val jfxPanel = JFXPanel()
    // JavaFX would exit when this panel, its last one, leaves the screen (e.g. for a record), and no map
    // panel could be built again on return.
    Platform.setImplicitExit(false)

    Platform.runLater {
        val jfxStackPane = StackPane()
        val jfxScene = Scene(jfxStackPane)
        val mapView = MapView()
        jfxStackPane.children.add(mapView)
        jfxPanel.scene = jfxScene
        andThen(jfxPanel, mapView)
    }
}

/**
 * Switches the shared editor to a rectangle tool, shows it, and starts a polygon geometry. When
 * the user finishes a rectangle, the editor's geometry property changes and the listener below
 * turns that change into an identify event.
 */
private fun startIdentifying(
    geometryEditor: GeometryEditor,
    mapView: MapView,
    onMapEvent: (MapEvent) -> Unit,
) {
    // A rectangle shape tool lets the user draw the area to identify features in.
    val tool = ShapeTool.create(ShapeToolType.RECTANGLE)
    geometryEditor.tool = tool

    geometryEditor.isVisible = true
    val property = geometryEditor.geometryProperty()
    // A listener is added on each call and removes itself once the editor uses another tool, so
    // only the current identify reacts. Every non-empty geometry hides the editor and sends one
    // identify event with the current map scale.
    property.addListener(object : ChangeListener<com.esri.arcgisruntime.geometry.Geometry?> {
        override fun changed(
            observable: ObservableValue<out com.esri.arcgisruntime.geometry.Geometry?>,
            oldValue: com.esri.arcgisruntime.geometry.Geometry?,
            newValue: com.esri.arcgisruntime.geometry.Geometry?,
        ) {
            // Compared by reference with this call's tool. Once the editor holds any other tool,
            // whether a new rectangle or the draw-mode vertex tool, this listener removes itself.
            if (geometryEditor.tool !== tool) {
                observable.removeListener(this)
                return
            }
            info("Geometry changed ${newValue?.toJson()}")
            // Null or empty geometries are ignored, for example the empty polygon the editor
            // starts with.
            if (newValue != null && !newValue.isEmpty) {
                geometryEditor.isVisible = false
                val geom = EsriWktUtils.convert(newValue)
                val sr = EsriWktUtils.convert(newValue.spatialReference)

                // The geometry is converted to the common MapGeometry form with its spatial
                // reference; the !! throws if create returns null.
                val geometry = MapGeometry.create(geom, sr)!!

                onMapEvent(
                    MapEvent.IdentifyFeaturesEvent(
                        area = geometry,
                        currentScale = mapView.mapScale,
                    ),
                )
            }
        }
    })
    geometryEditor.start(GeometryType.POLYGON)
}

/**
 * Configures a vertex tool and style on the shared editor on every call. It starts the editor only
 * when the editor is idle, either from the selected geometry or as an empty geometry of the
 * requested type.
 */
private fun startCollectingGeometry(
    geometryType: Type,
    selectedGeometry: MapGeometry?,
    geometryEditor: GeometryEditor,
    polygonBuilder: PolygonBuilder,
    polylineBuilder: PolylineBuilder,
) {
    // Vertex tool that only moves existing vertices
    val tool = VertexTool()
    tool.configuration.allowVertexCreation = false
    // A geometry editor style defines the symbols to use when drawing the edits
    val style = GeometryEditorStyle()
    val symbol =
        SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, javafx.scene.paint.Color.WHITE, 20f)
    symbol.outline =
        SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, javafx.scene.paint.Color.BLACK, 2f)
    style.vertexSymbol = symbol
    style.selectedVertexSymbol =
        SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, javafx.scene.paint.Color.BLACK, 20f)
    style.fillSymbol =
        SimpleFillSymbol(
            SimpleFillSymbol.Style.SOLID,
            Color.rgb(0, 0, 0, 0.2),
            SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, javafx.scene.paint.Color.BLACK, 1f),
        )
    // Nulling these symbols leaves the editor drawing no feedback lines, feedback vertices or
    // mid-vertex handles.
    style.feedbackLineSymbol = null
    style.feedbackVertexSymbol = null
    style.midVertexSymbol = null
    style.selectedMidVertexSymbol = null
    style.lineSymbol =
        SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, javafx.scene.paint.Color.BLACK, 1f)
    // Points get no vertex text symbol; other types keep the style's default.
    if (geometryType == Type.Point) style.vertexTextSymbol = null
    tool.style = style

    geometryEditor.tool = tool
    // This guard stops repeated calls during recomposition from restarting the editor or adding
    // the same points to the builders again.
    if (!geometryEditor.isStarted) {
        // Edit the selected geometry, projected to the internal spatial reference, and seed the
        // builders with its points; without one, start an empty geometry of the requested type.
        val existingGeometry = (selectedGeometry as? DesktopMapGeometry)?.nativeGeometry
        if (existingGeometry != null) {
            val projectedGeometry =
                GeometryEngine.project(
                    existingGeometry,
                    SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id),
                )
            geometryEditor.start(projectedGeometry)
            // Only polygons and polylines are copied into the builders, part by part in vertex
            // order. Other projected types are edited but not added to either builder.
            when (projectedGeometry) {
                is Polygon -> {
                    projectedGeometry.parts.forEach {
                        it.points.forEach { point ->
                            polygonBuilder.addPoint(point)
                        }
                    }
                }

                is Polyline -> {
                    projectedGeometry.parts.forEach {
                        it.points.forEach { point ->
                            polylineBuilder.addPoint(point)
                        }
                    }
                }

                else -> {}
            }
        } else {
            // Maps the requested Type to the editor's geometry type; Polyline and Line both start
            // a polyline.
            val type =
                when (geometryType) {
                    Type.Point -> GeometryType.POINT
                    Type.Envelope -> GeometryType.ENVELOPE
                    Type.Polygon -> GeometryType.POLYGON
                    Type.Polyline, Type.Line -> GeometryType.POLYLINE

                    Type.MultiPoint -> GeometryType.MULTIPOINT
                    Type.Unknown -> GeometryType.UNKNOWN
                }

            geometryEditor.start(type)
        }
    }
}

/**
 * Stops whatever editor is on the view, which is the shared editor assigned at creation.
 */
private fun stopIdentifying(mapView: MapView) {
    mapView.geometryEditor?.stop()
}

/**
 * Resizes only picture-marker location symbols: five to 32 by 32 and the ping animation to 64 by
 * 64. Null symbols and other symbol types are left unchanged.
 */
private fun tryToResizeDefaultLocationIcons(mapView: MapView) {
    mapView.locationDisplay.defaultSymbol?.let {
        if (it is PictureMarkerSymbol) {
            it.height = 32f
            it.width = 32f
        }
    }

    mapView.locationDisplay.courseSymbol?.let {
        if (it is PictureMarkerSymbol) {
            it.height = 32f
            it.width = 32f
        }
    }

    mapView.locationDisplay.headingSymbol?.let {
        if (it is PictureMarkerSymbol) {
            it.height = 32f
            it.width = 32f
        }
    }

    mapView.locationDisplay.accuracySymbol?.let {
        if (it is PictureMarkerSymbol) {
            it.height = 32f
            it.width = 32f
        }
    }

    mapView.locationDisplay.acquiringSymbol?.let {
        if (it is PictureMarkerSymbol) {
            it.height = 32f
            it.width = 32f
        }
    }

    mapView.locationDisplay.pingAnimationSymbol?.let {
        if (it is PictureMarkerSymbol) {
            it.height = 64f
            it.width = 64f
        }
    }
}

/**
 * Replaces the location source with one fed by read-only views of the heading and location flows,
 * starts the display and applies the initial pan mode. Later auto-pan changes are reported back as
 * PanToLocationModeChanged events.
 */
private fun initializeLocationDataSource(
    mapView: MapView,
    scope: CoroutineScope,
    onMapEvent: (MapEvent) -> Unit,
    headingFlow: MutableSharedFlow<Double>,
    locationFlow: MutableSharedFlow<LocationDataSource.Location>,
    initialPanToLocateMode: PanToLocationMode,
) {
    // set the location datasource
    mapView.locationDisplay.locationDataSource =
        CustomLocationDataSource(
            scope = scope,
            headingFlow = headingFlow.asSharedFlow(),
            locationFlow = locationFlow.asSharedFlow(),
        )

    mapView.locationDisplay.startAsync()

    tryToResizeDefaultLocationIcons(mapView)

    setPanToLocationMode(mapView, initialPanToLocateMode)

    mapView.locationDisplay.addAutoPanModeChangedListener {
        info("LocationDisplay autoPanMode changed to $it")
        val mapMode: PanToLocationMode = when (it.autoPanMode) {
            // A null or OFF mode resets the map rotation to 0 and is reported as DO_NOT_PAN.
            null, LocationDisplay.AutoPanMode.OFF -> {
                mapView.setViewpointRotationAsync(0.0)
                PanToLocationMode.DO_NOT_PAN
            }
            LocationDisplay.AutoPanMode.RECENTER -> PanToLocationMode.PAN_TO_LOCATION
            // Both navigation modes are reported as PAN_TO_LOCATION_AND_COMPASS, although
            // setPanToLocationMode sets only COMPASS_NAVIGATION for that value.
            LocationDisplay.AutoPanMode.NAVIGATION,
            LocationDisplay.AutoPanMode.COMPASS_NAVIGATION,
            -> {
                PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS
            }
        }
        onMapEvent(MapEvent.PanToLocationModeChanged(mapMode))
    }
}

private fun setPanToLocationMode(mapView: MapView, panMode: PanToLocationMode) {
    when (panMode) {
        PanToLocationMode.DO_NOT_PAN -> {
            mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.OFF
        }
        PanToLocationMode.PAN_TO_LOCATION -> {
            // A wander extent factor of 0 recentres the display on every location update.
            mapView.locationDisplay.wanderExtentFactor = 0f
            mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.RECENTER
        }
        PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> {
            mapView.locationDisplay.autoPanMode =
                LocationDisplay.AutoPanMode.COMPASS_NAVIGATION
        }
    }
}

/**
 * With a selected item id, or with applySafeMaxScale set, it centres on the geometry's extent at
 * the safe maximum scale of the first base layer. Otherwise it fits the whole geometry, with 20
 * padding if shouldAddPadding. Geometries that are not DesktopMapGeometry, or that have no native
 * geometry, leave the view where it is, but the selection is still reset below.
 */
internal fun updateMapViewPoint(
    desktopMapViewPoint: MapViewPoint,
    mapView: MutableState<MapView?>,
) {
    // Update map view point
    val viewpointDomainItemId = desktopMapViewPoint.selectedDomainItemId
    (desktopMapViewPoint.geometry as? DesktopMapGeometry)?.nativeGeometry?.let {
        if (viewpointDomainItemId == null) {
            if (desktopMapViewPoint.applySafeMaxScale) {
                mapView.value?.setViewpointCenterAsync(
                    it.extent.center,
                    getSafeMaxScale(
                        mapView.value?.map?.basemap?.baseLayers?.firstOrNull()?.maxScale
                            ?: 0.0,
                    ),
                )
            } else {
                mapView.value?.setViewpointGeometryAsync(
                    it,
                    if (desktopMapViewPoint.shouldAddPadding) 20.0 else 0.0,
                )
            }
        } else {
            mapView.value?.setViewpointCenterAsync(
                it.extent.center,
                getSafeMaxScale(
                    mapView.value?.map?.basemap?.baseLayers?.firstOrNull()?.maxScale ?: 0.0,
                ),
            )
        }
    }

    mapView.value?.graphicsOverlays?.let {
        resetSelectedGraphics(it)
        // Returns after clearing, so a viewpoint without an item id leaves no graphic selected.
        if (viewpointDomainItemId == null) return
        selectGraphicInGraphicOverlay(it,
            viewpointDomainItemId,
        )
    }
}

/**
 * Exports the current map image asynchronously and passes it to onSave as a Compose ImageBitmap,
 * converting FX image to BufferedImage to ImageBitmap. With a null view, onSave is never called.
 * exportJob.get() rethrows inside the listener if the export failed.
 */
internal fun onCaptureActionEvent(
    mapView: MapView?,
    onSave: (Any?) -> Unit,
) {
    if (mapView != null) {
        val exportJob = mapView.exportImageAsync()
        exportJob.addDoneListener {
            val image = exportJob.get()
            val bufferedImage = SwingFXUtils.fromFXImage(image, null)
            val imageBitmap = bufferedImage.toComposeImageBitmap()
            onSave(imageBitmap)
        }
    }
}

/**
 * Sets up a newly created view in a fixed order: start identifying if the button is on and the
 * mode allows it, start draw-mode collecting, then install the interaction listener. Each step is
 * skipped for a null view.
 */
internal fun initializeMapView(
    mapView: MapView?,
    mapMode: MapMode,
    identifying: Boolean,
    geometryType: Type,
    selectedGeometry: MapGeometry?,
    onMapEvent: (MapEvent) -> Unit,
    noInteractionMapArea: SizePositionHolder,
    geometryEditor: GeometryEditor,
    polylineBuilder: PolylineBuilder,
    polygonBuilder: PolygonBuilder,
) {
    if (identifying) {
        if (mapView != null && mapMode.isIdentifyEnabled) {
            startIdentifying(geometryEditor, mapView, onMapEvent)
        }
    }

    if (mapView != null && mapMode == MapMode.DRAW_MODE) {
        startCollectingGeometry(
            geometryType,
            selectedGeometry,
            geometryEditor,
            polygonBuilder,
            polylineBuilder,
        )
    }
    // The listener keeps the holder itself, so later no-interaction area updates take effect
    // without reinstalling it.
    if (mapView != null) {
        mapView.interactionListener =
            MapInteractionListener(
                mapView = mapView,
                noInteractionMapArea = noInteractionMapArea,
                onMapEvent = onMapEvent,
            )
    }
}
