/*
 * Embeds an ArcGIS Runtime JavaFX MapView in a Compose desktop layout and connects it to
 * view-model state and events. DesktopMapView reads the view model and passes its state and
 * callbacks to _DesktopMapView. _DesktopMapView creates the JavaFX panel once, keeps the MapView
 * in Compose state and runs effects that react to map mode, identify state, point-editing flows,
 * floor changes and pan-to-location mode. One remembered GeometryEditor, PolygonBuilder and
 * PolylineBuilder are shared by every drawing and identify handler, so add, undo and clear all act
 * on the same builders. The remaining functions set viewpoints, export images, start rectangle
 * identify or vertex editing, and keep the location display's auto-pan mode and the app's
 * PanToLocationMode in sync in both directions.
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
import com.welvavex.kmp.compose.ui.content.map.IdentifyButtonState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import com.welvavex.kmp.util.info

import java.awt.GridLayout
import java.awt.image.BufferedImage

import javafx.application.Platform
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.embed.swing.JFXPanel
import javafx.embed.swing.SwingFXUtils
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color

import javax.swing.JComponent

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Adapts the view model to _DesktopMapView. It passes method references and small lambdas, so the
 * inner composable never touches the view model directly. onSave is passed on as is and is also
 * captured by saveGeometryAndExit.
 */
@Composable
fun DesktopMapView(
    modifier: Modifier = Modifier,
    desktopMapViewModel: DesktopMapViewModel,
    enabled: Boolean,
    noInteractionMapArea: Pair<IntSize, Offset>?,
    onSave: (Any) -> Unit = {},
) {
    // collectAsState recomposes on every new uiState. The detectFacilityAtViewpoint lambda below
    // captures the value from the composition that created it.
    val commonMapUIState by desktopMapViewModel.uiState.collectAsState()

    // The StateFlow itself is passed, not its value, so the inner composable can collect it and
    // also read its current value outside composition.
    val identifyButtonState = desktopMapViewModel.identifyButtonState
    val platformMapUIState = desktopMapViewModel.platformMapUiState

    _DesktopMapView(
        modifier = modifier,
        identifyingState = identifyButtonState,
        desktopMapUIState = platformMapUIState,
        commonMapUiState = commonMapUIState,
        enabled = enabled,
        onMapEvent = desktopMapViewModel::onMapEvent,
        loadMapLayers = desktopMapViewModel::loadMapLayers,
        saveLastViewPoint = desktopMapViewModel::saveLastViewPoint,
        noInteractionMapArea = noInteractionMapArea,
        onSave = onSave,
        currentLocation = { desktopMapViewModel.locationManager.latestLocation },
        compareAndAppendGeometry = { positionMetaData, showSnackBar, collectedGeometry ->
            desktopMapViewModel.compareAndAppendGeometry(positionMetaData, showSnackBar, collectedGeometry)
        },
        saveGeometryAndExit = { geometry, facilityId, levelId ->
            desktopMapViewModel.collectGeometryAndExit(geometry, facilityId, levelId, onSave)
        },
        updateFloorAndLevelId = {
            desktopMapViewModel.selectedDomainItemId?.let {
                // Runs only when a domain item is selected. With a null selectedDomainItemId the
                // callback does nothing.
                desktopMapViewModel.updateExistingDomainItemFacilityAndLevelId(it)
            }
        },
        detectFacilityAtViewpoint = { floorman: FloorManager, viewpoint: Viewpoint?, mapScale: Double? ->
            detectFacilityAtViewpoint(desktopMapViewModel, viewpoint, floorman, commonMapUIState, mapScale)
        }
    )
}


/**
 * Holds the MapView and its Swing container in remembered state. Each map-related event stream is
 * turned into a call on the shared editor and builders, and a Compose reticle is drawn over the
 * map in draw mode. The map exists only after the JavaFX thread runs the createArcGISPanel
 * callback, so every effect that touches mapView must handle a null value.
 */
@Composable
fun _DesktopMapView(
    modifier: Modifier = Modifier,
    identifyingState: StateFlow<IdentifyButtonState>,
    desktopMapUIState: DesktopMapUiState,
    commonMapUiState: CommonMapUiState,
    enabled: Boolean = true,
    onMapEvent: (MapEvent) -> Unit,
    loadMapLayers: suspend () -> Unit,
    saveLastViewPoint: (mapGeometry: MapGeometry) -> Unit,
    noInteractionMapArea: Pair<IntSize, Offset>?,
    onSave: (Any) -> Unit,
    saveGeometryAndExit: (geometry: MapGeometry?, facilityId: String?, levelId: String?) -> Unit,
    currentLocation: () -> PositionMetaData?,
    compareAndAppendGeometry: (positionMetaData: PositionMetaData, showSnackBar: Boolean, collectedGeometry: MapGeometry?) -> Boolean,
    updateFloorAndLevelId: () -> Unit,
    detectFacilityAtViewpoint: (FloorManager, Viewpoint?, mapScale: Double?) -> Unit
) {
    // This scope is cancelled when the composable leaves composition. The location data source
    // created for the map view receives it.
    val coroutineScope = rememberCoroutineScope()

    // Holds the JFXPanel built by createArcGISPanel. The SwingPanel further down is emitted only
    // once this is non-null.
    val container: MutableState<JComponent?> = remember { mutableStateOf(null) }

    val mapView: MutableState<MapView?> = remember { mutableStateOf(null) }

    // The Unit-keyed effects below capture the instance from the first composition. The panel
    // callback and the combine collector therefore push to and read from the same flow.
    val mapViewFlow = MutableStateFlow<MapView?>(null)

    // "holder" to keep a reference to local state variable ensuring access
    val noInteractionMapAreaHolder = remember { SizePositionHolder(noInteractionMapArea) }
    //whenever new value is available, this will overwrite holder and hold latest state
    noInteractionMapAreaHolder.setSizePosition(noInteractionMapArea)

    // One editor serves both rectangle identify and vertex drawing. Its isStarted flag decides
    // whether identify or drawing has to be started again.
    val geometryEditor = remember { GeometryEditor() }
    // Passed to handlePanToLocation. The reticle is drawn only while this is true and the map is
    // in DRAW_MODE.
    val isReticleEnabled = remember { mutableStateOf(false) }
    // Both builders use INTERNAL_SPATIAL_REFERENCE, the same reference that
    // startCollectingGeometry projects existing geometry into before seeding them.
    val polygonBuilder = remember { PolygonBuilder(SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)) }
    val polylineBuilder = remember { PolylineBuilder(SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id)) }
    // Position of the reticle in dp relative to the root, written when the reticle is laid out and
    // read by handleAddPoint.
    val reticlePosition = remember { mutableStateOf(Offset.Zero) }
    val localDensity = LocalDensity.current


    if (mapView.value != null) {
        // JavaFX properties must be changed on the FX thread. The comparison stops a runLater from
        // being queued on every recomposition when the value already matches.
        if (mapView.value?.disableProperty()?.value != !enabled) {
            Platform.runLater {
                mapView.value?.disableProperty()?.value = !enabled
            }
        }
    }

    val identifyingStateValue by identifyingState.collectAsState()
    // Both keys restart this effect, so toggling the identify button or switching map mode
    // re-evaluates whether identify should run.
    LaunchedEffect(commonMapUiState.mapMode.value, identifyingStateValue) {
        // start or stop identifying whenever the map mode or the identify state changes
        val mapMode = commonMapUiState.mapMode.value
        val mapViewValue = mapView.value
        // Does nothing until the map view exists or while the current mode disallows identify.
        if (mapViewValue != null && mapMode.isIdentifyEnabled) {
            // The editor's started state stands in for "identify running". ON with an idle editor
            // starts identify, anything other than ON with a running editor stops it, and ON with
            // a running editor does nothing, so no second geometry listener is added.
            val geometryEditorState = geometryEditor.isStarted
            if (identifyingStateValue == IdentifyButtonState.ON && !geometryEditorState) {
                startIdentifying(geometryEditor, mapViewValue, onMapEvent)
            } else if (identifyingStateValue != IdentifyButtonState.ON && geometryEditorState) {
                stopIdentifying(mapViewValue)
            }
        }
    }
    // Runs in the composition body, so it repeats on every recomposition while in draw mode.
    // startCollectingGeometry resets the tool each time but starts the editor and seeds the
    // builders only when the editor is not already started.
    if ((mapView.value != null) &&
        (commonMapUiState.mapMode.value == MapMode.DRAW_MODE)
    ) {
        startCollectingGeometry(
            geometryType = commonMapUiState.collectGeometryType,
            selectedGeometry = commonMapUiState.drawingGeometryWithMetadata?.toMapGeometry(),
            geometryEditor = geometryEditor,
            polygonBuilder = polygonBuilder,
            polylineBuilder = polylineBuilder,
        )
    }
    // The four effects below are keyed on the state object, so each collector restarts when a new
    // CommonMapUiState arrives. collectLatest cancels a handler that is still running when the
    // next event comes in.
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.addPointFlow.collectLatest {
            handleAddPoint(
                desktopMapUIState = desktopMapUIState,
                currentLocation = currentLocation,
                commonMapUiState = commonMapUiState,
                polygonBuilder = polygonBuilder,
                geometryEditor = geometryEditor,
                polylineBuilder = polylineBuilder,
                compareAndAppendGeometry = compareAndAppendGeometry,
                mapView = mapView,
                reticlePosition = reticlePosition,
                onMapEvent = onMapEvent
            )
        }
    }
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.undoPointFlow.collectLatest {
            // Passes the collector's own coroutine scope, so work launched by the handler is
            // cancelled together with this collector.
            handleUndoPoint(
                mapView = mapView,
                scope = this,
                commonMapUiState = commonMapUiState,
                polygonBuilder = polygonBuilder,
                geometryEditor = geometryEditor,
                polylineBuilder = polylineBuilder
            )
        }
    }
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.clearPointsFlow.collectLatest {
            handleClearPoints(
                mapView = mapView,
                scope = this,
                polygonBuilder = polygonBuilder,
                polylineBuilder = polylineBuilder
            )
        }
    }
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.addLocationFlow.collectLatest {
            handleAddLocation(
                mapView = mapView,
                scope = this,
                commonMapUiState = commonMapUiState,
                desktopMapUiState = desktopMapUIState,
                polygonBuilder = polygonBuilder,
                polylineBuilder = polylineBuilder,
                saveGeometryAndExit = saveGeometryAndExit
            )
        }
    }
    // Keyed on the state object, so the collector restarts when a new CommonMapUiState arrives.
    LaunchedEffect(commonMapUiState) {
        commonMapUiState.panToLocationMode.collectLatest {
            handlePanToLocation(isReticleEnabled, commonMapUiState)
        }
    }

    // Copies the current map's floor manager into the platform state. It re-runs only when the
    // floor manager read during recomposition differs from the last one.
    LaunchedEffect(mapView.value?.map?.floorManager) {
        desktopMapUIState.floorManager.value = mapView.value?.map?.floorManager
    }

    // Runs once. combine waits until each source has a value, and mapViewFlow contributes null
    // until the panel callback sets a view. collectLatest cancels an unfinished handleMapFlow when
    // the map or the view changes.
    LaunchedEffect(Unit) {
        // Collect the latest map together with the map view
        combine(
            desktopMapUIState.mapFlow,
            mapViewFlow,
            ::combineMapFlows
        ).collectLatest {
            handleMapFlow(
                geometryEditor = geometryEditor,
                commonMapUiState = commonMapUiState,
                identifyingState = identifyingState,
                onMapEvent = onMapEvent,
                noInteractionMapArea = noInteractionMapAreaHolder,
                polylineBuilder = polylineBuilder,
                polygonBuilder = polygonBuilder,
                loadMapLayers = loadMapLayers,
                updateFloorAndLevelId = updateFloorAndLevelId,
            )
        }
    }

    // Runs once per entry into composition. It requests the panel, then starts three long-lived
    // handlers as children of this effect, so all three are cancelled on dispose.
    LaunchedEffect(Unit) {
        info("DesktopMapView: launched effect")
        // The callback runs later on the JavaFX thread, after the MapView has been placed in a
        // scene.
        createArcGISPanel { component, mapViewValue ->
            info("createArcGISPanel Returned ${mapView.value} --   ${mapView.value?.map}")
            // Detaches the map from any previous view before the state is replaced.
            mapView.value?.setMap(null)
            container.value = component
            mapView.value = mapViewValue
            // Setting this wakes the combine collector above with the new view.
            mapViewFlow.value = mapViewValue
            mapView.value?.disableProperty()?.value = !enabled
            // A transparent selection colour means the view itself draws no visible highlight on
            // selected graphics.
            mapView.value?.selectionProperties?.setColor(Color.TRANSPARENT)

            // Each pan or zoom runs facility detection for the visible bounding geometry at the
            // current scale and then refreshes the selected item's facility and level, in that
            // order.
            mapView.value?.addViewpointChangedListener { viewpointChanged ->
                val viewpoint = viewpointChanged.source.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY)
                val floorManager = mapView.value?.map?.floorManager
                // Skipped while the map is absent or has no floor manager.
                if(floorManager != null) {
                    detectFacilityAtViewpoint(
                        floorManager,
                        viewpoint,
                        mapView.value?.mapScale
                    )
                    updateFloorAndLevelId()
                }
            }
            // Receives the non-null view directly. The effect keyed on the pan mode cannot apply
            // the mode before the view exists, so this call applies the initial mode itself.
            initializeLocationDataSource(
                mapView = mapViewValue,
                scope = coroutineScope,
                onMapEvent = onMapEvent,
                headingFlow = desktopMapUIState.headingFlow,
                locationFlow = desktopMapUIState.locationFlow,
                initialPanToLocateMode = desktopMapUIState.panToLocationMode.value
            )
        }


        // Each handler runs in its own child coroutine, so one suspended collector does not block
        // the others.
        launch {
            handleLocationMode(
                desktopMapUIState = desktopMapUIState,
                mapView = mapView,
            )
        }
        launch {
            handleUpdateFloor(
                desktopMapUIState = desktopMapUIState,
                mapView = mapView,
                updateFloorAndLevelId = updateFloorAndLevelId,
            )
        }
        launch {
            handleSaveOnMapChange(
                commonMapUiState = commonMapUiState,
                mapView = mapView,
                onSave = onSave
            )
        }
    }

    // The key is the remembered MutableState object, not its value, so this runs once on entry,
    // possibly before the view exists. The saved viewpoint is emitted to the flow rather than
    // applied directly.
    LaunchedEffect(mapView) {
        // apply the saved view point unless locating or drawing
        if (desktopMapUIState.lastSavedViewPoint != null
            && commonMapUiState.mapMode.value !=  MapMode.ADVANCE_LOCATE_MODE
            && commonMapUiState.mapMode.value != MapMode.DRAW_MODE
        ) {
            desktopMapUIState.updateMapViewPointFlow.emit(
                MapViewPoint(desktopMapUIState.lastSavedViewPoint, null, false)
            )
        }
    }

    // Re-applies the mode whenever it changes. While the view is still null nothing happens here.
    LaunchedEffect(desktopMapUIState.panToLocationMode.value) {
        mapView.value?.let {
            setPanToLocationMode(
                mapView = it,
                panMode = desktopMapUIState.panToLocationMode.value
            )
        }
    }

    // When the composable leaves, disposeMapView receives the view state together with the
    // callback that stores the last viewpoint.
    DisposableEffect(Unit) {
        onDispose {
            disposeMapView(mapView, saveLastViewPoint)
        }
    }

    if (container.value != null) {
        // The factory runs when the SwingPanel is created and reads the container at that moment.
        // GridLayout(1, 1) makes the single child fill the panel.
        SwingPanel(
            modifier = modifier
                .fillMaxSize()
                .onGloballyPositioned {
                },
            factory = {
                InteropPanel().apply {
                    layout = GridLayout(1, 1)
                    val containerValue = container.value!!
                    subscribeToMouseEvents(containerValue)
                    add(containerValue)
                }
            },
        )
    }

    val localDensityValue = LocalDensity.current
    mapView.value?.let {
        // The reticle is a Compose overlay drawn in the same space as the Swing map, not part of
        // the ArcGIS scene.
        BoxWithConstraints(
            modifier = modifier
                .fillMaxSize()
        ) {
            if (commonMapUiState.mapMode.value == MapMode.DRAW_MODE && isReticleEnabled.value) {
                // Fixed canvas size, independent of the map's scale.
                val reticleCanvasSizeDp = 150.dp
                Reticle(this, Modifier
                    .size(reticleCanvasSizeDp)
                    .onGloballyPositioned {
                        // positionInRoot is in pixels. Dividing by density gives dp, so at density
                        // 2.0 a position of (300, 200) px is stored as (150, 100) dp.
                        val newPosition = it.positionInRoot()
                        // Keep the reticle position, in dp, up to date whenever the reticle is placed.
                        reticlePosition.value = Offset(
                            with(localDensityValue) { newPosition.x.toDp().value },
                            with(localDensityValue) { newPosition.y.toDp().value },
                        )
                    })
            }
        }
    }
}

/**
 * Scale denominators grow as the map zooms out, so taking the larger value limits zoom-in to
 * 1:1129. For example, 0.0 (no base layer) or 500 gives 1129.0, while 2000 gives 2000.0.
 */
fun getSafeMaxScale(maxscale: Double): Double {
    return max(maxscale, 1129.0)
}

/**
 * Picks one of three ways to move the view and then updates graphic selection. Only
 * DesktopMapGeometry moves the view; any other geometry type leaves the viewpoint alone but still
 * updates the selection.
 */
internal fun updateMapViewPoint(desktopMapViewPoint: MapViewPoint, mapView: MutableState<MapView?>) {
    val viewpointDomainItemIds = desktopMapViewPoint.selectedDomainItemIds
    val geometry = desktopMapViewPoint.geometry

    (geometry as? DesktopMapGeometry)?.nativeGeometry?.let { viewpointGeometry ->
        if (viewpointDomainItemIds.isNullOrEmpty()) {
            // Centres on the geometry's extent at the clamped maximum scale of the first base
            // layer instead of fitting the geometry.
            if (desktopMapViewPoint.applySafeMaxScale) {
                mapView.value?.setViewpointCenterAsync(
                    viewpointGeometry.extent.center,
                    getSafeMaxScale(mapView.value?.map?.basemap?.baseLayers?.firstOrNull()?.maxScale ?: 0.0)
                )
            } else {
                // Fits the geometry with a 20-unit margin when padding is requested, or edge to
                // edge otherwise.
                val marginInDisplayUnits = if (desktopMapViewPoint.shouldAddPadding) {
                    20.0
                } else {
                    0.0
                }
                mapView.value?.setViewpointGeometryAsync(viewpointGeometry, marginInDisplayUnits)
            }
        } else {
            // When domain items are selected, the view always centres at the clamped scale,
            // whatever applySafeMaxScale says.
            mapView.value?.setViewpointCenterAsync(
                viewpointGeometry.extent.center,
                getSafeMaxScale(mapView.value?.map?.basemap?.baseLayers?.firstOrNull()?.maxScale ?: 0.0)
            )
        }
    }

    // Runs whether or not the viewpoint moved. The selection is reset first, so an empty or null
    // id list leaves nothing selected.
    mapView.value?.graphicsOverlays?.let { graphicsOverlayCollection ->
        // Select the graphics of the selected domain items, if any
        graphicsOverlayCollection.resetSelectedGraphics()
        if (!viewpointDomainItemIds.isNullOrEmpty()) {
            graphicsOverlayCollection.selectGraphicsInGraphicOverlay(viewpointDomainItemIds)
        }
    }
}

/**
 * Exports the current map view as an image and passes it to onSave as a Compose ImageBitmap, which
 * is why onSave accepts Any. With a null view nothing is exported.
 */
internal fun onCaptureActionEvent(mapView: MapView?, onSave: (Any) -> Unit) {
    if (mapView != null) {
        val imageFutureDone = mapView.exportImageAsync()
        imageFutureDone.addDoneListener {
            // get() is called inside the done listener, once the export has finished, so it does
            // not wait on the export.
            val fxmImage = imageFutureDone.get()
            val bufferedImage: BufferedImage = SwingFXUtils.fromFXImage(fxmImage, null)
            val image = bufferedImage.toComposeImageBitmap()
            onSave(image)
        }
    }
}

/**
 * Create an ArcGIS panel (AWT Component) that contains an [MapView].
 *
 * @param andThen the continuation to run after the [MapView] has been set up.
 */
private fun createArcGISPanel(andThen: (JComponent, MapView) -> Unit) {
    // Create the JavaFX panel.
    val panel = JFXPanel()
    // Initialize the [MapView] by assigning it to the scene.
    Platform.runLater {
        // GUI items must be updated from the JavaFX thread.
        val stackPane = StackPane()
        val scene = Scene(stackPane)
        val mapView = MapView()
        stackPane.children.add(mapView)
        // The scene is attached after the MapView has been added to it, so andThen always receives
        // a view that is already in a scene.
        panel.scene = scene

        // Hand off the panel to the continuation function.
        andThen(panel, mapView)
    }
}


/**
 * Starts rectangle identify: the user drags a rectangle, and each non-empty geometry that results
 * is converted to a MapGeometry and reported as an IdentifyFeaturesEvent with the current map
 * scale.
 */
private fun startIdentifying(
    geometryEditor: GeometryEditor,
    mapView: MapView,
    onMapEvent: (MapEvent) -> Unit,
) {
    // Set geometry editor's tool
    val tool = ShapeTool.create(ShapeToolType.RECTANGLE)
    geometryEditor.tool = tool
    geometryEditor.isVisible = true

    // Identify features inside the drawn rectangle once the editor has a geometry. The listener
    // removes itself once the editor uses another tool, so only the current identify reacts.
    geometryEditor.geometryProperty().addListener(object : ChangeListener<com.esri.arcgisruntime.geometry.Geometry?> {
        override fun changed(
            observable: ObservableValue<out com.esri.arcgisruntime.geometry.Geometry?>,
            oldValue: com.esri.arcgisruntime.geometry.Geometry?,
            newValue: com.esri.arcgisruntime.geometry.Geometry?,
        ) {
            // Identity comparison: even a new RECTANGLE ShapeTool set by a later call counts as a
            // different tool and removes this listener.
            if (geometryEditor.tool !== tool) {
                observable.removeListener(this)
                return
            }
            info("Geometry changed ${newValue?.toJson()}")
            if (newValue != null && !newValue.isEmpty) {
                // Hides the editor but does not stop it, so isStarted stays true and the identify
                // effect does not start a second listener.
                geometryEditor.isVisible = false
                val geom = EsriWktUtils.convert(newValue)
                val sr = EsriWktUtils.convert(newValue.spatialReference)
                val mapGeometry = MapGeometry.create(geom, sr)!!
                onMapEvent(MapEvent.IdentifyFeaturesEvent(mapGeometry, mapView.mapScale))
            }
        }
    })

    // Start editing geometry (the polygon)
    geometryEditor.start(GeometryType.POLYGON)
}

/**
 * Sets up vertex editing for DRAW_MODE. It installs a styled VertexTool, then, if the editor is
 * idle, either edits the projected existing geometry and copies its points into the matching
 * builder, or starts an empty geometry of the requested type.
 */
private fun startCollectingGeometry(
    geometryType: Geometry.Type,
    selectedGeometry: MapGeometry?,
    geometryEditor: GeometryEditor,
    polygonBuilder: PolygonBuilder,
    polylineBuilder: PolylineBuilder,
) {
    // Set geometry editor's tool
    geometryEditor.tool = VertexTool().apply {
        // Clicking on the map does not add vertices. Only existing vertices can be edited.
        configuration.allowVertexCreation = false //disable vertex creation
        style = GeometryEditorStyle().apply {
            vertexSymbol = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.WHITE, 20f).apply {
                outline = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLACK, 2f)
            }
            selectedVertexSymbol = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.BLACK, 20f)
            fillSymbol = SimpleFillSymbol(
                SimpleFillSymbol.Style.SOLID,
                Color.rgb(0, 0, 0, 0.2),
                SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLACK, 1f),
            )
            // Nulling these hides the feedback line, feedback vertex and mid-vertex visuals while
            // editing.
            feedbackLineSymbol = null
            feedbackVertexSymbol = null
            midVertexSymbol = null
            selectedMidVertexSymbol = null
            lineSymbol = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLACK, 1f)
            // For point geometry, vertex labels are removed.
            if (geometryType == Geometry.Type.Point) {
                vertexTextSymbol = null
            }
        }
    }

    // Start editing the selected geometry, or a new one of the given type
    if (!geometryEditor.isStarted)
        (selectedGeometry as? DesktopMapGeometry)?.nativeGeometry?.let { geom ->
            val projectedGeometry = GeometryEngine.project(geom, SpatialReference.create(INTERNAL_SPATIAL_REFERENCE.id))
            // The projected geometry is in the builders' reference. For each part, its points are
            // appended to the builder in order. Other geometry types leave both builders
            // unchanged.
            geometryEditor.start(projectedGeometry).also {
                when (projectedGeometry) {
                    is Polygon -> projectedGeometry.parts.forEach { part ->
                        part.points.forEach { point ->
                            polygonBuilder.addPoint(point)
                        }
                    }

                    is Polyline -> projectedGeometry.parts.forEach { part ->
                        part.points.forEach { point ->
                            polylineBuilder.addPoint(point)
                        }
                    }
                }
            }
        } ?: kotlin.run {
            // Maps the core geometry type to the runtime type. Both Polyline and Line become
            // POLYLINE.
            val type = when (geometryType) {
                Geometry.Type.Point -> GeometryType.POINT
                Geometry.Type.Polygon -> GeometryType.POLYGON
                Geometry.Type.Polyline -> GeometryType.POLYLINE
                Geometry.Type.Line -> GeometryType.POLYLINE
                Geometry.Type.Envelope -> GeometryType.ENVELOPE
                Geometry.Type.MultiPoint -> GeometryType.MULTIPOINT
                Geometry.Type.Unknown -> GeometryType.UNKNOWN
            }
            // Reached when there is no selected geometry or it is not a DesktopMapGeometry.
            geometryEditor.start(type)
        }
}

private fun stopIdentifying(mapView: MapView) {
    // Does nothing when the view has no geometry editor.
    mapView.geometryEditor?.stop()
}


/**
 * Resizes the location display's picture marker symbols.
 */
private fun tryToResizeDefaultLocationIcons(mapView: MapView) {
    (mapView.locationDisplay.defaultSymbol as? PictureMarkerSymbol)?.apply {
        // Only symbols that are PictureMarkerSymbols are resized, to 32 by 32. Other symbol kinds
        // are left as they are.
        this.height = 32f
        this.width = 32f
    }

    (mapView.locationDisplay.courseSymbol as? PictureMarkerSymbol)?.apply {
        this.height = 32f
        this.width = 32f
    }

    (mapView.locationDisplay.headingSymbol as? PictureMarkerSymbol)?.apply {
        this.height = 32f
        this.width = 32f
    }

    (mapView.locationDisplay.accuracySymbol as? PictureMarkerSymbol)?.apply {
        this.height = 32f
        this.width = 32f
    }

    (mapView.locationDisplay.acquiringSymbol as? PictureMarkerSymbol)?.apply {
        this.height = 32f
        this.width = 32f
    }

    (mapView.locationDisplay.pingAnimationSymbol as? PictureMarkerSymbol)?.apply {
        // The ping animation symbol is made twice the size of the other location symbols.
        this.height = 64f
        this.width = 64f
    }
}


/**
 * Order matters: the custom source is assigned before the display starts, icons are resized, the
 * initial pan mode is applied, and then the listener feeds auto-pan changes back as events.
 */
private fun initializeLocationDataSource(
    mapView: MapView,
    scope: CoroutineScope,
    onMapEvent: ((MapEvent) -> Unit),
    headingFlow: MutableSharedFlow<Double>,
    locationFlow: MutableSharedFlow<LocationDataSource.Location>,
    initialPanToLocateMode: PanToLocationMode
) {
    // Use custom location data source
    val locationDataSource = CustomLocationDataSource(scope, headingFlow.asSharedFlow(), locationFlow.asSharedFlow())
    // Built from read-only views of the two shared flows, so the data source only reads them while
    // updates are emitted elsewhere.
    mapView.locationDisplay.locationDataSource = locationDataSource

    // Start LocationDisplay
    mapView.locationDisplay.startAsync()


    tryToResizeDefaultLocationIcons(mapView)

    setPanToLocationMode(
        panMode = initialPanToLocateMode, mapView = mapView
    )

    mapView.locationDisplay.addAutoPanModeChangedListener {
        info("LocationDisplay autoPanMode changed to ${it}")
        // Keep PanToLocationMode in sync with LocationDisplay.AutoPanMode
        val panToLocationMode = when (it.autoPanMode) {
            // Turning auto-pan off, or a null mode, also resets map rotation to 0, so leaving
            // compass navigation does not leave the map rotated.
            LocationDisplay.AutoPanMode.OFF, null -> {
                mapView.setViewpointRotationAsync(0.0)
                PanToLocationMode.DO_NOT_PAN
            }

            LocationDisplay.AutoPanMode.RECENTER -> PanToLocationMode.PAN_TO_LOCATION
            // NAVIGATION also maps to the compass mode, although setPanToLocationMode itself only
            // ever sets COMPASS_NAVIGATION.
            LocationDisplay.AutoPanMode.NAVIGATION, LocationDisplay.AutoPanMode.COMPASS_NAVIGATION -> PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS
        }
        // Reports every auto-pan change, including ones the SDK makes on its own, so the app's
        // mode follows the display.
        onMapEvent(MapEvent.PanToLocationModeChanged(panToLocationMode))
    }
}


/**
 * Maps the app's pan mode onto the location display's auto-pan mode.
 */
private fun setPanToLocationMode(
    mapView: MapView,
    panMode: PanToLocationMode
) {
    when (panMode) {
        PanToLocationMode.PAN_TO_LOCATION -> {
            mapView.locationDisplay.apply {
                // A wander extent factor of 0 keeps the location centred on every update. The
                // other modes leave the factor at whatever it was last set to.
                wanderExtentFactor = 0f
                autoPanMode = LocationDisplay.AutoPanMode.RECENTER
            }
        }

        PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> {
            mapView.locationDisplay.apply {
                autoPanMode = LocationDisplay.AutoPanMode.COMPASS_NAVIGATION
            }
        }

        PanToLocationMode.DO_NOT_PAN -> {
            mapView.locationDisplay.apply {
                autoPanMode = LocationDisplay.AutoPanMode.OFF
            }
        }
    }
}


/**
 * Brings a freshly available view in line with the current state. It starts identify if the button
 * is ON and the mode allows it, starts geometry collection in DRAW_MODE, and installs the
 * interaction listener. Each step is skipped when mapView is null.
 */
internal fun initializeMapView(
    mapView: MapView?,
    mapMode: MapMode,
    identifyingState: StateFlow<IdentifyButtonState>,
    geometryType: Geometry.Type,
    selectedGeometry: MapGeometry?,
    onMapEvent: (MapEvent) -> Unit,
    noInteractionMapArea: SizePositionHolder,
    geometryEditor: GeometryEditor,
    polylineBuilder: PolylineBuilder,
    polygonBuilder: PolygonBuilder
) {
    if (identifyingState.value == IdentifyButtonState.ON && mapView != null && mapMode.isIdentifyEnabled) {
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
            polylineBuilder = polylineBuilder,
            polygonBuilder = polygonBuilder
        )
    }
    // The listener gets the holder rather than a fixed area, so it can read the latest
    // no-interaction area set on each recomposition.
    mapView?.let { mapView ->
        mapView.interactionListener = DesktopMapViewInteractionListener(
            mapView = mapView,
            noInteractionMapArea = noInteractionMapArea,
            onMapEvent = onMapEvent
        )
    }
}
