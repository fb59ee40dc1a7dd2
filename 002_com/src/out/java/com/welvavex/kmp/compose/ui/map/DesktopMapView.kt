/*
 * Embeds an ArcGIS JavaFX MapView in Compose Desktop by wrapping it in a JFXPanel hosted by a
 * SwingPanel, and drives it from view-model state and flows. DesktopMapView collects the view
 * model's state and hands methods and state to _DesktopMapView, which remembers the map view, one
 * GeometryEditor and two point builders across recompositions. The map view is created later on
 * the JavaFX thread; until its callback stores it, the mode blocks and most flow handlers do
 * nothing. Flows from the common UI state add, undo, clear and commit collected points and capture
 * images, while flows from the platform state move the viewpoint and swap the map. On disposal the
 * visible extent is saved, then the location display is stopped and the view disposed on the
 * JavaFX thread.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.GeometryType
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.location.LocationDataSource
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.InteractionListener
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
import com.welvavex.kmp.compose.ui.content.map.ScreenLocation
import com.welvavex.kmp.util.info

import java.awt.GridLayout

import javafx.application.Platform
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.embed.swing.JFXPanel
import javafx.embed.swing.SwingFXUtils
import javafx.geometry.Point2D
import javafx.scene.Scene
import javafx.scene.input.MouseEvent
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color

import javax.swing.JComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Turns view-model StateFlows into Compose state, so a change to the identify button or the UI
 * state recomposes the inner view, and adapts view-model methods into plain lambdas.
 * currentLocation reads latestLocation each time it is called, not when this function composes,
 * and saveGeometryAndExit closes over onSave so a committed geometry reaches the same callback as
 * captured images.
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
    val mapUIState by desktopMapViewModel.uiState.collectAsState()
    val mapArcGISUiState = desktopMapViewModel.platformMapUiState
    _DesktopMapView(
        modifier = modifier,
        desktopMapUIState = mapArcGISUiState,
        onMapEvent = desktopMapViewModel::onMapEvent,
        commonMapUiState = mapUIState,
        enabled = enabled,
        identifying = identifying,
        loadMapLayers = desktopMapViewModel::loadMapLayers,
        saveLastViewPoint = desktopMapViewModel::saveLastViewPoint,
        noInteractionMapArea = noInteractionMapArea,
        onSave = onSave,
        saveGeometryAndExit = { desktopMapViewModel.collectGeometryAndExit(it, onSave) },
        currentLocation = { desktopMapViewModel.locationManager.latestLocation },
        compareAndAppendGeometry = { positionMetada, showSnackBar, collectedGeometry ->
            desktopMapViewModel.compareAndAppendGeometry(positionMetada, showSnackBar, collectedGeometry)
        }
    )
}

/**
 * Returns the larger of the given scale and 1129.0, so a missing or zero layer scale becomes
 * 1129.0 while 5000.0 stays 5000.0; updateMapViewPoint uses the result as the target scale when
 * centering on a geometry.
 */
fun getSafeMaxScale(
    maxscale: Double,
) : Double {
    return maxOf(maxscale, 1129.0)
}

/**
 * Stateless over its inputs: all view-model access comes through parameters and lambdas, and state
 * lives only in values remembered here and in the MapView once it exists.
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
    saveGeometryAndExit: (MapGeometry) -> Unit,
    currentLocation: () -> PositionMetaData?,
    compareAndAppendGeometry: (PositionMetaData, Boolean, MapGeometry?) -> Boolean,
) {
    // This scope ends with the composition and is handed to the location data source created once
    // the map view exists.
    val coroutineScope = rememberCoroutineScope()
    // Both stay null until the createArcGISPanel callback stores them; writing them triggers the
    // recomposition that adds the SwingPanel and enables the mode blocks.
    val mapView = remember { mutableStateOf<MapView?>(null) }
    val container = remember { mutableStateOf<JComponent?>(null) }

    // Remembered once but updated on every recomposition, so the interaction listener, installed
    // only once, reads the latest no-interaction area instead of the value from the first
    // composition.
    val noInteractionMapAreaHolder = remember { SizePositionHolder(noInteractionMapArea) }
    noInteractionMapAreaHolder.setSizePosition(noInteractionMapArea)
    // A single editor serves identify mode (rectangle tool) and draw mode (vertex tool); it is
    // attached to the map view after creation, so mapView.geometryEditor and this value are the
    // same object from then on.
    val geometryEditor = remember { GeometryEditor() }
    val isReticleEnabled = remember { mutableStateOf<Boolean>(false) }
    // The builders hold the points collected across add and undo events and are emptied on clear
    // and on commit; both use the internal spatial reference so projected seed geometry and
    // appended location points share one reference.
    val polygonBuilder =
        remember { PolygonBuilder(SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)) }
    val polylineBuilder =
        remember { PolylineBuilder(SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)) }
    // Written by the reticle's positioning callback with values already converted to dp.
    val reticlePosition = remember { mutableStateOf<Offset>(Offset.Zero) }
    val density = LocalDensity.current

    if (mapView.value != null) {
        // The JavaFX map view's disabled state has to be changed on the FX thread
        if (mapView.value?.disableProperty()?.value != !enabled) {
            // Keyed on enabled, so one Runnable is reused while enabled is unchanged; it is still
            // posted on each recomposition in which the property has not yet been updated by the
            // JavaFX thread.
            val runnable = remember(enabled) {
                Runnable {
                    mapView.value?.disableProperty()?.value = !enabled
                }
            }
            Platform.runLater(runnable)
        }
    }

    if (mapView.value != null) {
        // Identify mode is toggled only when the requested state and the editor's isStarted
        // disagree, so repeated recompositions neither start a second rectangle tool nor stop an
        // editor twice.
        if (commonMapUiState.mapMode.value.isIdentifyEnabled()) {
            val mv = mapView.value!!
            val geometryEditorState = geometryEditor.isStarted
            if (identifying && !geometryEditorState) {
                startIdentifying(geometryEditor, mv, onMapEvent)
            } else if (!identifying && geometryEditorState) {
                stopIdentifying(mv)
            }
        }
        // Runs on every recomposition in draw mode; startCollectingGeometry resets the tool and
        // style each time but starts the editor and seeds the builders only while the editor is
        // not started.
        if (commonMapUiState.mapMode.value == MapMode.DRAW_MODE) {
            startCollectingGeometry(
                geometryType = commonMapUiState.collectGeometryType,
                selectedGeometry = commonMapUiState.originalMetaData?.toMapGeometry(),
                geometryEditor = geometryEditor,
                polygonBuilder = polygonBuilder,
                polylineBuilder = polylineBuilder
            )
        }
        // Enters composition the first time the map view is present and reloads layers for each
        // map emission, each load in its own child coroutine so a slow load does not hold up the
        // next emission.
        LaunchedEffect(Unit) {
            desktopMapUIState.mapFlow.collect {
                launch { loadMapLayers() }
            }
        }
    }
    // For each add request, appends the current location to the collected shape. No location fix
    // means the request is dropped, and the editor's geometry is converted to a MapGeometry
    // snapshot (or null when empty) so compareAndAppendGeometry can accept or reject the point,
    // with snackbar display requested.
    LaunchedEffect(key1 = commonMapUiState) {
        commonMapUiState.addPointFlow.collectLatest {
            val positionMetaData = currentLocation() ?: return@collectLatest
            val collectedGeometry = geometryEditor.geometry?.let { geometry ->
                MapGeometry.create(
                    EsriWktUtils.convert(geometry),
                    EsriWktUtils.convert(geometry.spatialReference)
                )
            }
            if (!compareAndAppendGeometry(positionMetaData, true, collectedGeometry)) {
                return@collectLatest
            }
            // Only a location that converts to a DesktopMapGeometry wrapping a native Point is
            // used; anything else ends this request without changing the editor.
            val point = (positionMetaData.toMapGeometry() as? DesktopMapGeometry)?.nativeGeometry as? Point
                ?: return@collectLatest
            // Point collection replaces the geometry with the latest point alone; Polygon appends
            // to the polygon builder, and every other type appends to the polyline builder, so
            // three adds in polygon mode give a three-vertex polygon.
            val geometry = when (commonMapUiState.collectGeometryType) {
                Geometry.Type.Point -> point
                Geometry.Type.Polygon -> polygonBuilder.apply { addPoint(point) }.toGeometry()
                else -> polylineBuilder.apply { addPoint(point) }.toGeometry()
            }
            // The editor always shows the builder's whole geometry, not just the new point.
            geometryEditor.replaceGeometry(geometry)
        }
    }
    LaunchedEffect(key1 = commonMapUiState) {
        // Removes the last point of the last part; any type other than Polygon uses the polyline
        // builder. With no parts or no points nothing is removed, yet the editor is still given
        // the builder's current, possibly empty, geometry.
        commonMapUiState.undoPointFlow.collectLatest {
            launch {
                val builder =
                    if (commonMapUiState.collectGeometryType == Geometry.Type.Polygon) polygonBuilder else polylineBuilder
                builder.parts.lastOrNull()?.let { part ->
                    if (part.pointCount > 0) {
                        part.removePoint(part.pointCount - 1)
                    }
                }
                geometryEditor.replaceGeometry(builder.toGeometry())
            }
        }
    }
    LaunchedEffect(key1 = commonMapUiState) {
        // Empties both builders and the editor's geometry, so the next add starts a new shape.
        commonMapUiState.clearPointsFlow.collectLatest {
            launch {
                polygonBuilder.parts.clear()
                polylineBuilder.parts.clear()
                mapView.value?.geometryEditor?.clearGeometry()
            }
        }
    }
    LaunchedEffect(key1 = commonMapUiState) {
        // Commits the shape shown in the editor; when there is no geometry or it cannot be
        // converted nothing is saved and the builders keep their points. Builders are cleared
        // before saving so a later session starts empty.
        commonMapUiState.addLocationFlow.collectLatest {
            launch {
                val geometry = mapView.value?.geometryEditor?.geometry ?: return@launch
                val mapGeometry = MapGeometry.create(
                    EsriWktUtils.convert(geometry),
                    EsriWktUtils.convert(geometry.spatialReference)
                ) ?: return@launch
                polygonBuilder.parts.clear()
                polylineBuilder.parts.clear()
                saveGeometryAndExit(mapGeometry)
            }
        }
    }
    // The reticle is shown only in draw mode while the pan mode is DO_NOT_PAN; the draw mode is
    // read at each pan-mode emission, so a mode change alone does not update the flag.
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.panToLocationMode.collectLatest { mode ->
            isReticleEnabled.value =
                commonMapUiState.mapMode.value == MapMode.DRAW_MODE && mode == PanToLocationMode.DO_NOT_PAN
        }
    }

    // One-time setup for this composition. Parameters captured here, such as identifying and
    // enabled, are the values from the first composition, since a Unit key never restarts the
    // effect.
    LaunchedEffect(Unit) {
        info("DesktopMapView: launched effect")
        // createArcGISPanel returns at once; this callback runs later on the JavaFX thread, and
        // the property writes below happen there directly.
        createArcGISPanel { mapViewPanel, mapViewInstance ->
            info("createArcGISPanel Returned ${mapView.value} --   ${mapView.value?.map}")
            // Any earlier view loses its map before the new view replaces it; on first creation
            // there is no earlier view.
            mapView.value?.map = null
            container.value = mapViewPanel
            mapView.value = mapViewInstance

            // The editor is attached before initializeMapView so the tools it sets belong to the
            // view's own editor, and layers are loaded only after the listeners and tools are in
            // place.
            launch {
                mapView.value?.geometryEditor = geometryEditor
                initializeMapView(
                    mapView = mapView.value,
                    mapMode = commonMapUiState.mapMode.value,
                    identifying = identifying,
                    geometryType = commonMapUiState.collectGeometryType,
                    selectedGeometry = commonMapUiState.originalMetaData?.toMapGeometry(),
                    onMapEvent = onMapEvent,
                    noInteractionMapArea = noInteractionMapAreaHolder,
                    geometryEditor = geometryEditor,
                    polylineBuilder = polylineBuilder,
                    polygonBuilder = polygonBuilder
                )
                loadMapLayers()
            }
            mapView.value?.disableProperty()?.value = !enabled
            // Transparent selection color, so the view's own selection highlight is not drawn.
            mapView.value?.selectionProperties?.color = Color.TRANSPARENT

            mapView.value?.addViewpointChangedListener {
                it.source.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE)
            }

            // Wires the location display to the platform state's heading and location flows and
            // applies the pan mode current at creation.
            initializeLocationDataSource(
                mapViewInstance,
                coroutineScope,
                onMapEvent,
                desktopMapUIState.headingFlow,
                desktopMapUIState.locationFlow,
                desktopMapUIState.panToLocationMode.value
            )

        }
        // Viewpoint requests received before the view exists fall through the null checks in
        // updateMapViewPoint and are lost.
        launch {
            desktopMapUIState.updateMapViewPointFlow.collect {
                updateMapViewPoint(it, mapView)
            }
        }
        launch {
            desktopMapUIState.mapFlow.collect { map ->
                mapView.value?.map = map
            }
        }
        launch {
            // Each capture request exports the current view image and passes it to onSave; with no
            // view nothing happens.
            commonMapUiState.captureFlow.collect {
                onCaptureActionEvent(mapView.value, onSave)
            }
        }
    }
    // This is keyed on the map view itself, so it runs again once the view exists and emits only
    // when there is a view.
    LaunchedEffect(mapView.value) {
        // The saved viewpoint is restored only when not in advance-locate or draw mode; the cast
        // requires the saved value to be a DesktopMapGeometry and throws otherwise.
        if (mapView.value != null
            && desktopMapUIState.lastSavedViewPoint != null
            && commonMapUiState.mapMode.value != MapMode.ADVANCE_LOCATE_MODE
            && commonMapUiState.mapMode.value != MapMode.DRAW_MODE
        ) {
            val mapGeometry = desktopMapUIState.lastSavedViewPoint as DesktopMapGeometry
            desktopMapUIState.updateMapViewPointFlow.emit(MapViewPoint(mapGeometry, null, false))
        }
    }
    // Keyed on the pan-mode value, so each change restarts the effect and applies the new mode to
    // an existing view.
    LaunchedEffect(desktopMapUIState.panToLocationMode.value) {
        mapView.value?.let {
            setPanToLocationMode(it, desktopMapUIState.panToLocationMode.value)
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // The bounding geometry is read and saved on the composition thread before the view is
            // disposed, and nothing is saved when there is no view or the conversion returns null.
            mapView.value?.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY)?.targetGeometry?.let { geometry ->
                MapGeometry.create(
                    EsriWktUtils.convert(geometry),
                    EsriWktUtils.convert(geometry.spatialReference)
                )?.let { saveLastViewPoint(it) }
            }
            // The location display is stopped and the view disposed on the FX thread.
            mapView.value?.let { view ->
                Platform.runLater {
                    view.locationDisplay.stop()
                    view.dispose()
                }
            }
        }
    }
    // The SwingPanel enters composition only after the JFXPanel exists; its factory runs once and
    // passes the panel to subscribeToMouseEvents before adding it.
    container.value?.let {
        SwingPanel(
            factory = {
                InteropPanel().apply {
                    // A 1x1 grid makes the single JFXPanel fill the interop panel.
                    layout = GridLayout(1, 1)
                    add(container.value!!.also { c ->
                        subscribeToMouseEvents(c)
                    })
                }
            },
            modifier = modifier
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                }
        )
    }
    val localDensity = LocalDensity.current
    mapView.value?.let {
        BoxWithConstraints(
            modifier.fillMaxSize()
        ) {
            // The reticle overlays the map only in draw mode with the reticle flag set by the
            // pan-mode effect.
            if (commonMapUiState.mapMode.value == MapMode.DRAW_MODE && isReticleEnabled.value) {
                val reticleCanvasSizeDp = 150.dp // Adjust the size as needed
                Reticle(
                    scope = this,
                    modifier = Modifier
                        .size(reticleCanvasSizeDp)
                        .onGloballyPositioned { coordinates ->
                            val position = coordinates.positionInRoot()
                            // positionInRoot gives pixels; dividing by density stores dp, so at
                            // density 2 a position of (300, 200) px becomes (150, 100).
                            val xPosition = with(localDensity) { position.x.toDp() }
                            val yPosition = with(localDensity) { position.y.toDp() }
                            reticlePosition.value = Offset(xPosition.value, yPosition.value)
                        }
                )
            }

        }
    }
}

/**
 * Moves the viewpoint and selection for one request. Without a selected item it either centers on
 * the geometry's extent center at the floored scale or fits the whole geometry with padding 20 (or
 * 0); with a selected item it always centers at the floored scale. A geometry that is not a
 * DesktopMapGeometry skips the move but still updates the selection.
 */
internal fun updateMapViewPoint(
    desktopMapViewPoint: MapViewPoint,
    mapView: MutableState<MapView?>
) {
    val viewpointDomainItemId = desktopMapViewPoint.selectedDomainItemId
    (desktopMapViewPoint.geometry as? DesktopMapGeometry)?.nativeGeometry?.let { nativeGeomtry ->
        if (viewpointDomainItemId == null) {
            if (desktopMapViewPoint.applySafeMaxScale) {
                mapView.value?.let {
                    it.setViewpointCenterAsync(
                        nativeGeomtry.extent.center,
                        getSafeMaxScale(
                            mapView.value?.map?.basemap?.baseLayers?.firstOrNull()?.maxScale
                                ?: 0.0
                        )
                    )
                }
            } else {
                mapView.value?.setViewpointGeometryAsync(
                    nativeGeomtry, if (desktopMapViewPoint.shouldAddPadding) 20.0 else 0.0
                )
            }
        } else {
            mapView.value?.let {
                it.setViewpointCenterAsync(
                    nativeGeomtry.extent.center,
                    getSafeMaxScale(
                        mapView.value?.map?.basemap?.baseLayers?.firstOrNull()?.maxScale ?: 0.0
                    )
                )
            }
        }
    }
    // Selection is always reset first, so a request without a selected item clears the previous
    // highlight; with an item, that item's graphic is selected again.
    mapView.value?.graphicsOverlays?.let { graphicsOverlay ->
        resetSelectedGraphics(graphicsOverlay)
        viewpointDomainItemId?.let { selectedDomainId ->
            selectGraphicInGraphicOverlay(graphicsOverlay, selectedDomainId)
        }
    }
}

/**
 * Exports the view image asynchronously and, once done, converts the JavaFX image to an AWT image
 * and then to a Compose ImageBitmap for onSave. get() runs only after completion, so it does not
 * block; a failed export makes it throw inside the listener and onSave is not called.
 */
internal fun onCaptureActionEvent(
    mapView: MapView?,
    onSave: (Any) -> Unit
) {
    mapView?.let { mapView ->
        val exportJob = mapView.exportImageAsync()
        exportJob.addDoneListener {
            val image = exportJob.get()
            val imageBitmap =
                SwingFXUtils.fromFXImage(image, null).toComposeImageBitmap()

            onSave(imageBitmap)
        }
    }
}

/**
 * The panel is returned together with its MapView only through andThen, which runs on the JavaFX
 * thread after the scene is built.
 */
private fun createArcGISPanel(andThen: (JComponent, MapView) -> Unit) {
    // Creating the JFXPanel first also starts the JavaFX toolkit
    val fxPanel = JFXPanel()
    // The scene graph is built on the JavaFX thread, where JavaFX requires scene changes to
    // happen.
    javafx.application.Platform.runLater {
        val root = StackPane()
        val scene = Scene(root)
        val mapView = MapView()
        root.children.add(mapView)
        fxPanel.scene = scene
        andThen(fxPanel, mapView)
    }
}

private fun startIdentifying(
    geometryEditor: GeometryEditor,
    mapView: MapView,
    onMapEvent: (MapEvent) -> Unit
) {
    // A new tool object is created on each call, so the listener's identity check tells this
    // call's tool apart from any later one.
    val rectangleEditTool = ShapeTool.create(ShapeToolType.RECTANGLE)
    geometryEditor.setTool(rectangleEditTool)
    geometryEditor.isVisible = true
    // The listener fires on every geometry change and removes itself once the editor uses another
    // tool. Only a non-empty geometry hides the editor and reports it with the current map scale.
    geometryEditor.geometryProperty().addListener(object :
        ChangeListener<com.esri.arcgisruntime.geometry.Geometry> {
        override fun changed(
            observable: ObservableValue<out com.esri.arcgisruntime.geometry.Geometry>,
            oldValue: com.esri.arcgisruntime.geometry.Geometry?,
            newValue: com.esri.arcgisruntime.geometry.Geometry?
        ) {
            if (geometryEditor.tool !== rectangleEditTool) {
                observable.removeListener(this)
                return
            }
            info("Geometry changed ${newValue?.toJson()}")
            if (newValue != null && !newValue.isEmpty) {
                // After a non-empty rectangle is drawn the editor is hidden, and the rectangle is
                // reported together with the current map scale.
                geometryEditor.isVisible = false

                val internalGeom = EsriWktUtils.convert(newValue)
                val internalSR = EsriWktUtils.convert(newValue.spatialReference)
                // The non-null assertion throws if the rectangle cannot be converted.
                val geom = MapGeometry.create(
                    nativeGeometry = internalGeom,
                    appSpatialReference = internalSR
                )
                onMapEvent(
                    MapEvent.IdentifyFeaturesEvent(
                        geom!!, mapView.mapScale
                    )
                )
            }
        }
    })
    // Starts as POLYGON because the rectangle tool produces polygon geometry.
    geometryEditor.start(GeometryType.POLYGON)
}

private fun startCollectingGeometry(
    geometryType: Geometry.Type,
    selectedGeometry: MapGeometry?,
    geometryEditor: GeometryEditor,
    polygonBuilder: PolygonBuilder,
    polylineBuilder: PolylineBuilder
) {
    // Vertex creation is turned off, so vertices come from the point builders rather than from
    // clicks on the map.
    val vertexEditTool = VertexTool().apply {
        configuration.setAllowVertexCreation(false)
    }
    // The style shows white vertices with a black outline, black selected vertices, a 20% black
    // fill and thin black lines, and it hides feedback and mid-vertex symbols.
    val vertexEditStyle = GeometryEditorStyle()

    // Create a simple marker symbol white circle with black outline
    val symbol =
        SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, javafx.scene.paint.Color.WHITE, 20f)
    symbol.outline = SimpleLineSymbol(
        SimpleLineSymbol.Style.SOLID, javafx.scene.paint.Color.BLACK, 2f
    )
    vertexEditStyle.vertexSymbol = symbol

    // Create a simple marker symbol black circle
    val selectedSymbol =
        SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, javafx.scene.paint.Color.BLACK, 20f)
    vertexEditStyle.selectedVertexSymbol = selectedSymbol

    vertexEditStyle.fillSymbol = SimpleFillSymbol(
        SimpleFillSymbol.Style.SOLID,
        javafx.scene.paint.Color.rgb(0, 0, 0, 0.2),
        SimpleLineSymbol(
            SimpleLineSymbol.Style.SOLID, javafx.scene.paint.Color.BLACK, 1f
        )
    )
    vertexEditStyle.setFeedbackLineSymbol(null)
    vertexEditStyle.setFeedbackVertexSymbol(null)
    vertexEditStyle.midVertexSymbol = null
    vertexEditStyle.selectedMidVertexSymbol = null
    vertexEditStyle.lineSymbol =
        SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, javafx.scene.paint.Color.BLACK, 1f)
    // Vertex text is removed only for point collection.
    if (geometryType == Geometry.Type.Point) {
        vertexEditStyle.vertexTextSymbol = null
    }
    vertexEditTool.style = vertexEditStyle
    geometryEditor.setTool(vertexEditTool)
    // Guarded so that calls from repeated recompositions change the tool but neither restart the
    // editor nor seed the builders twice.
    if (!geometryEditor.isStarted) {
        val selectedGeomtryNative = (selectedGeometry as? DesktopMapGeometry)?.nativeGeometry
        if (selectedGeomtryNative != null) {
            // An existing geometry is projected to the builders' spatial reference before editing,
            // so points added later line up with the seeded ones.
            val projectedGeometry =
                GeometryEngine.project(
                    selectedGeomtryNative,
                    SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)
                )
            geometryEditor.start(projectedGeometry)
            // Points of every part are added in order through addPoint; a selected Point or any
            // other type seeds neither builder.
            when (projectedGeometry) {
                is Polygon -> {
                    projectedGeometry.parts.forEach { part ->
                        part.points.forEach {
                            polygonBuilder.addPoint(it)
                        }
                    }
                }

                is Polyline -> {
                    projectedGeometry.parts.forEach { part ->
                        part.points.forEach {
                            polylineBuilder.addPoint(it)
                        }
                    }
                }
            }
        } else {
            // Exhaustive mapping from the app's geometry type to the editor's type; Line is edited
            // as a POLYLINE.
            geometryEditor.start(
                when (geometryType) {
                    Geometry.Type.Point -> GeometryType.POINT
                    Geometry.Type.Polygon -> GeometryType.POLYGON
                    Geometry.Type.Polyline -> GeometryType.POLYLINE
                    Geometry.Type.Envelope -> GeometryType.ENVELOPE
                    Geometry.Type.Unknown -> GeometryType.UNKNOWN
                    Geometry.Type.Line -> GeometryType.POLYLINE
                    Geometry.Type.MultiPoint -> GeometryType.MULTIPOINT
                }
            )
        }
    }
}

private fun stopIdentifying(
    mapView: MapView
) {
    // Stops the editor attached to the view, which is the shared editor once creation has
    // finished.
    mapView.geometryEditor?.stop()
}

/**
 * Only symbols that are PictureMarkerSymbols are resized, to 32x32 except the ping animation at
 * 64x64; other symbol types are left as they are.
 */
private fun tryToResizeDefaultLocationIcons(mapView: MapView) {
    (mapView.locationDisplay.defaultSymbol as? PictureMarkerSymbol)?.apply {
        height = 32f
        width = 32f
    }
    (mapView.locationDisplay.courseSymbol as? PictureMarkerSymbol)?.apply {
        height = 32f
        width = 32f
    }
    (mapView.locationDisplay.headingSymbol as? PictureMarkerSymbol)?.apply {
        height = 32f
        width = 32f
    }
    (mapView.locationDisplay.accuracySymbol as? PictureMarkerSymbol)?.apply {
        height = 32f
        width = 32f
    }
    (mapView.locationDisplay.acquiringSymbol as? PictureMarkerSymbol)?.apply {
        height = 32f
        width = 32f
    }
    (mapView.locationDisplay.pingAnimationSymbol as? PictureMarkerSymbol)?.apply {
        height = 64f
        width = 64f
    }
}

/**
 * Feeds the location display from read-only views of the heading and location flows. The display
 * starts without waiting for startAsync to finish, then icons are resized and the initial pan mode
 * applied; later SDK pan-mode changes are mapped back to PanToLocationMode and reported as events.
 */
private fun initializeLocationDataSource(
    mapView: MapView,
    coroutineScope: CoroutineScope,
    onMapEvent: (MapEvent) -> Unit,
    headingFlow: MutableSharedFlow<Double>,
    locationFlow: MutableSharedFlow<LocationDataSource.Location>,
    initialPanToLocateMode: PanToLocationMode
) {
    val locationDataSource = CustomLocationDataSource(
        coroutineScope,
        headingFlow.asSharedFlow(),
        locationFlow.asSharedFlow()
    )
    mapView.locationDisplay.locationDataSource = locationDataSource
    mapView.locationDisplay.startAsync()
    tryToResizeDefaultLocationIcons(mapView)
    setPanToLocationMode(mapView, initialPanToLocateMode)
    mapView.locationDisplay.addAutoPanModeChangedListener {
        info("LocationDisplay autoPanMode changed to ${it}")
        onMapEvent(
            MapEvent.PanToLocationModeChanged(
                when (it.autoPanMode) {
                    // Turning auto-pan off also resets the map rotation to 0.0, so the map returns
                    // to north-up.
                    null, LocationDisplay.AutoPanMode.OFF -> {
                        mapView.setViewpointRotationAsync(0.0)
                        PanToLocationMode.DO_NOT_PAN
                    }

                    LocationDisplay.AutoPanMode.RECENTER -> PanToLocationMode.PAN_TO_LOCATION
                    // Both navigation modes map to PAN_TO_LOCATION_AND_COMPASS, so the app cannot
                    // tell them apart.
                    LocationDisplay.AutoPanMode.NAVIGATION, LocationDisplay.AutoPanMode.COMPASS_NAVIGATION -> PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS
                }
            )
        )

    }
}

/**
 * Applies an app pan mode to the location display; only PAN_TO_LOCATION changes the wander extent
 * factor, and the other modes leave it as it was.
 */
private fun setPanToLocationMode(
    mapView: MapView,
    panMode: PanToLocationMode
) {
    when (panMode) {
        PanToLocationMode.PAN_TO_LOCATION -> {
            // A factor of 0 makes the display recenter on every location update rather than only
            // when the location nears the view edge.
            mapView.locationDisplay.wanderExtentFactor = 0f
            mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.RECENTER
        }

        PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> {
            mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.COMPASS_NAVIGATION
        }

        PanToLocationMode.DO_NOT_PAN -> {
            mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.OFF
        }
    }
}

/**
 * Prepares a newly created view: starts identifying or geometry collection when the mode and flags
 * ask for it, then installs a listener that keeps the default pan and zoom handling and
 * additionally reports presses as map taps. Identifying and collection are checked separately, so
 * both run when both conditions hold.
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
    polygonBuilder: PolygonBuilder
) {
    if (identifying && mapView != null && mapMode.isIdentifyEnabled()) {
        startIdentifying(
            geometryEditor = geometryEditor,
            mapView = mapView,
            onMapEvent = onMapEvent
        )
    }
    if (mapView != null && mapMode == MapMode.DRAW_MODE) {
        startCollectingGeometry(
            geometryType = geometryType,
            selectedGeometry = selectedGeometry,
            geometryEditor = geometryEditor,
            polygonBuilder = polygonBuilder,
            polylineBuilder = polylineBuilder
        )
    }

    if (mapView != null) {
        mapView.setInteractionListener(
            object : MapView.DefaultInteractionListener(mapView) {
                override fun onMousePressed(event: MouseEvent) {
                    // Calling super first keeps the view's standard press handling for every
                    // press, including presses inside the no-interaction area.
                    super.onMousePressed(event)
                    val locationOffset =
                        Offset(
                            event.x.toFloat(),
                            event.y.toFloat()
                        )
                    // A press counts as inside the area only when the holder has a value and its
                    // size check accepts the press offset.
                    val areaFound =
                        noInteractionMapArea.isValueNotNull() && noInteractionMapArea.size
                            .contains(locationOffset)
                    // Taps inside the no-interaction area are not reported to the map
                    if (!areaFound) {
                        // Taps with no map location yet are ignored.
                        val tappedLocation =
                            mapView.screenToLocation(Point2D(event.x, event.y)) ?: return
                        onMapEvent(
                            MapEvent.MapTapped(
                                screenLocation = ScreenLocation(
                                    event.x.toFloat(),
                                    event.y.toFloat()
                                ),
                                mapLocation = tappedLocation.let {
                                    // The non-null assertion throws if the tapped location cannot
                                    // be converted to a MapGeometry.
                                    MapGeometry.create(
                                        EsriWktUtils.convert(it),
                                        EsriWktUtils.convert(it.spatialReference)
                                    )!!
                                }
                            )
                        )
                    }
                }
            }
        )
    }
}
