// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the map view, a plain JavaFX pane on a blank
// background. It renders no basemap and no tiles: it draws the features of the map's feature layers, the
// graphics of its graphics overlays, the geometry being edited and the location, as plain shapes. The
// viewpoint (center and scale) maps screen points to map points; it works in Web Mercator internally.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geometry.ImmutablePart;
import com.esri.arcgisruntime.geometry.Multipart;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.internal.LayerStore;
import com.esri.arcgisruntime.internal.ObservableList;
import com.esri.arcgisruntime.internal.SimpleFuture;
import com.esri.arcgisruntime.internal.SymbolColors;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.GroupLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditor;
import com.esri.arcgisruntime.mapping.view.geometryeditor.GeometryEditorStyle;
import com.esri.arcgisruntime.mapping.view.geometryeditor.ShapeTool;
import com.esri.arcgisruntime.mapping.view.geometryeditor.VertexTool;
import com.esri.arcgisruntime.symbology.FillSymbol;
import com.esri.arcgisruntime.symbology.LineSymbol;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.Renderer;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.util.ListChangedListener;
import com.esri.arcgisruntime.util.ListenableList;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.FillRule;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.input.MouseEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Rebuilds all of its JavaFX nodes on each redraw from the map's feature layers, the graphics
 * overlays, the geometry editor and the location display, and sends mouse events first to a
 * started geometry editor, then to the interaction listener; every viewpoint call takes effect at
 * once and returns a future that is already complete.
 */
public class MapView extends Pane {
    /** Metres per pixel at scale 1:1 (96 dpi). */
    private static final double METRES_PER_PIXEL = 0.0254 / 96.0;
    private static final double DEFAULT_SCALE = 50_000;
    private static final SpatialReference MERCATOR = SpatialReferences.getWebMercator();

    /** Pans by dragging, zooms with the wheel and by double click. */
    public static class DefaultInteractionListener implements InteractionListener {
        private final MapView mapView;
        private double lastX;
        private double lastY;

        public DefaultInteractionListener(MapView mapView) {
            this.mapView = mapView;
        }

        @Override
        public void onMousePressed(MouseEvent event) {
            lastX = event.getX();
            lastY = event.getY();
        }

        @Override
        public void onMouseDragged(MouseEvent event) {
            mapView.panByPixels(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
        }

        @Override
        public void onMouseClicked(MouseEvent event) {
            if (event.getClickCount() == 2 && event.isStillSincePress()) mapView.zoomAround(event.getX(), event.getY(), 0.5);
        }

        @Override
        public void onScroll(javafx.scene.input.ScrollEvent event) {
            if (event.getDeltaY() == 0) return;
            mapView.zoomAround(event.getX(), event.getY(), event.getDeltaY() > 0 ? 0.8 : 1.25);
        }
    }

    private final ListenableList<GraphicsOverlay> graphicsOverlays = new ObservableList<GraphicsOverlay>() {
        @Override
        protected void onAdded(GraphicsOverlay o) {
            o.addChangeListener(redrawRequest);
        }

        @Override
        protected void onRemoved(GraphicsOverlay o) {
            o.removeChangeListener(redrawRequest);
        }
    };
    private final Runnable redrawRequest = this::requestRedraw;
    private final ListChangedListener<Layer> layersListener = e -> requestRedraw();
    private final ChangeListener<Geometry> editorListener = (o, a, b) -> requestRedraw();
    private final List<ViewpointChangedListener> viewpointListeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean redrawPending = new AtomicBoolean();
    private final Group content = new Group();
    private final LocationDisplay locationDisplay = new LocationDisplay(this);
    private final SelectionProperties selectionProperties = new SelectionProperties(Color.CYAN);
    private volatile ArcGISMap map;
    private volatile GeometryEditor geometryEditor;
    private volatile InteractionListener interactionListener = new DefaultInteractionListener(this);
    /** The center in Web Mercator. */
    private volatile Point center = new Point(0, 0, MERCATOR);
    private volatile double scale = DEFAULT_SCALE;
    private volatile double rotation;
    private volatile Geometry pendingFit;
    /** Whether the view has shown a map (until then it shows no area). */
    private volatile boolean hadMap;
    private volatile double pendingPadding;
    // editor gestures
    private Point2D shapeStart;
    private Point2D shapeEnd;
    private int[] draggedVertex;
    private boolean editorDragged;

    public MapView() {
        setBackground(new Background(new BackgroundFill(Color.rgb(244, 244, 240), null, null)));
        Rectangle clip = new Rectangle();
        clip.widthProperty().bind(widthProperty());
        clip.heightProperty().bind(heightProperty());
        setClip(clip);
        setMinSize(0, 0);
        setPrefSize(0, 0);
        content.setMouseTransparent(true); // events go to the view itself, as on the SDK's view
        getChildren().add(content);
        graphicsOverlays.addListChangedListener(e -> requestRedraw());
        widthProperty().addListener((o, a, b) -> sizeChanged());
        heightProperty().addListener((o, a, b) -> sizeChanged());
        setOnMousePressed(this::mousePressed);
        setOnMouseDragged(this::mouseDragged);
        setOnMouseReleased(this::mouseReleased);
        setOnMouseClicked(this::mouseClicked);
        setOnMouseMoved(e -> interactionListener().onMouseMoved(e));
        setOnScroll(e -> interactionListener().onScroll(e));
        setOnKeyPressed(e -> interactionListener().onKeyPressed(e));
        setOnKeyReleased(e -> interactionListener().onKeyReleased(e));
    }

    // ---- map, overlays, editor ----

    public ArcGISMap getMap() {
        return map;
    }

    /** Shows a map (loading it first) at its initial viewpoint, or fitted to its features. */
    public void setMap(ArcGISMap newMap) {
        ArcGISMap old = map;
        if (old != null) old.getOperationalLayers().removeListChangedListener(layersListener);
        map = newMap;
        if (newMap != null) {
            hadMap = true;
            if (newMap.getLoadStatus() != LoadStatus.LOADED) newMap.loadAsync();
            newMap.getOperationalLayers().addListChangedListener(layersListener);
            if (old == null || newMap != old) showInitialViewpoint(newMap);
        }
        GeometryEditor editor = geometryEditor;
        if (editor != null) editor.setSpatialReference(getSpatialReference());
        requestRedraw();
    }

    private void showInitialViewpoint(ArcGISMap m) {
        Viewpoint initial = m.getInitialViewpoint();
        if (initial != null) {
            setViewpoint(initial);
            return;
        }
        List<Geometry> all = new ArrayList<>();
        forEachFeatureLayer(m.getOperationalLayers(), layer -> {
            for (LayerStore.Row row : rows(layer)) if (row.getGeometry() != null) all.add(toView(row.getGeometry()));
        });
        if (!all.isEmpty()) setViewpointGeometryAsync(GeometryEngine.combineExtents(all), 40);
    }

    public ListenableList<GraphicsOverlay> getGraphicsOverlays() {
        return graphicsOverlays;
    }

    public GeometryEditor getGeometryEditor() {
        return geometryEditor;
    }

    public void setGeometryEditor(GeometryEditor editor) {
        GeometryEditor old = geometryEditor;
        if (old != null) old.geometryProperty().removeListener(editorListener);
        geometryEditor = editor;
        if (editor != null) {
            editor.geometryProperty().addListener(editorListener);
            editor.setSpatialReference(getSpatialReference());
        }
        requestRedraw();
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    private InteractionListener interactionListener() {
        InteractionListener l = interactionListener;
        return l == null ? new InteractionListener() { } : l;
    }

    public LocationDisplay getLocationDisplay() {
        return locationDisplay;
    }

    public SelectionProperties getSelectionProperties() {
        return selectionProperties;
    }

    /** The map's spatial reference (Web Mercator without a map). */
    public SpatialReference getSpatialReference() {
        ArcGISMap m = map;
        return m != null && m.getSpatialReference() != null ? m.getSpatialReference() : MERCATOR;
    }

    public void dispose() {
        setMap(null);
        graphicsOverlays.clear();
        locationDisplay.stop();
    }

    // ---- viewpoint ----

    public double getMapScale() {
        return scale;
    }

    public double getMapRotation() {
        return rotation;
    }

    /** Map units (of the map's spatial reference) per pixel. */
    public double getUnitsPerDensityIndependentPixel() {
        double metres = scale * METRES_PER_PIXEL;
        return getSpatialReference().isGeographic() ? metres / 111_319.49 : metres;
    }

    private double resolution() {
        return scale * METRES_PER_PIXEL;
    }

    private double viewWidth() {
        return getWidth() > 0 ? getWidth() : 800;
    }

    private double viewHeight() {
        return getHeight() > 0 ? getHeight() : 600;
    }

    public Viewpoint getCurrentViewpoint(Viewpoint.Type type) {
        if (type == Viewpoint.Type.BOUNDING_GEOMETRY) {
            double halfW = viewWidth() / 2 * resolution(), halfH = viewHeight() / 2 * resolution();
            Envelope e = new Envelope(center.getX() - halfW, center.getY() - halfH, center.getX() + halfW, center.getY() + halfH, MERCATOR);
            return Viewpoint.ofBounds((Envelope) GeometryEngine.project(e, getSpatialReference()), scale, rotation);
        }
        return new Viewpoint((Point) GeometryEngine.project(center, getSpatialReference()), scale, rotation);
    }

    /** The area shown, as a polygon in the map's spatial reference; null while the view has never had a map. */
    public Polygon getVisibleArea() {
        if (!hadMap) return null;
        Envelope e = (Envelope) getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY).getTargetGeometry();
        com.esri.arcgisruntime.geometry.PointCollection points = new com.esri.arcgisruntime.geometry.PointCollection(e.getSpatialReference());
        points.add(e.getXMin(), e.getYMin());
        points.add(e.getXMin(), e.getYMax());
        points.add(e.getXMax(), e.getYMax());
        points.add(e.getXMax(), e.getYMin());
        return new Polygon(points);
    }

    public void setViewpoint(Viewpoint viewpoint) {
        if (viewpoint == null || viewpoint.getTargetGeometry() == null) return;
        if (viewpoint.getType() == Viewpoint.Type.CENTER_AND_SCALE) {
            setViewpointCenterAsync((Point) viewpoint.getTargetGeometry(), viewpoint.getTargetScale());
        } else {
            setViewpointGeometryAsync(viewpoint.getTargetGeometry(), 0);
        }
        rotation = viewpoint.getRotation();
    }

    public ListenableFuture<Boolean> setViewpointAsync(Viewpoint viewpoint) {
        setViewpoint(viewpoint);
        return SimpleFuture.completed(true);
    }

    /**
     * The duration is ignored: the viewpoint changes at once and the future is already complete,
     * whereas the SDK animates to the viewpoint over that many seconds.
     */
    public ListenableFuture<Boolean> setViewpointAsync(Viewpoint viewpoint, float durationSeconds) {
        return setViewpointAsync(viewpoint);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point point) {
        return setViewpointCenterAsync(point, scale);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point point, double newScale) {
        if (point == null || point.isEmpty()) return SimpleFuture.completed(false);
        center = (Point) toView(point);
        if (newScale > 0 && !Double.isNaN(newScale)) scale = newScale;
        pendingFit = null;
        viewpointChanged();
        return SimpleFuture.completed(true);
    }

    public ListenableFuture<Boolean> setViewpointGeometryAsync(Geometry geometry) {
        return setViewpointGeometryAsync(geometry, 0);
    }

    /** Fits the geometry's extent in the view, with a padding in pixels; a point is centred at the current scale. */
    public ListenableFuture<Boolean> setViewpointGeometryAsync(Geometry geometry, double padding) {
        if (geometry == null || geometry.isEmpty()) return SimpleFuture.completed(false);
        Envelope e = toView(geometry).getExtent();
        center = e.getCenter();
        if (e.getWidth() > 0 || e.getHeight() > 0) {
            double w = Math.max(1, viewWidth() - 2 * padding), h = Math.max(1, viewHeight() - 2 * padding);
            double res = Math.max(e.getWidth() / w, e.getHeight() / h);
            scale = Math.max(res / METRES_PER_PIXEL, 1);
        }
        pendingFit = getWidth() > 0 && getHeight() > 0 ? null : geometry;
        pendingPadding = padding;
        viewpointChanged();
        return SimpleFuture.completed(true);
    }

    public ListenableFuture<Boolean> setViewpointScaleAsync(double newScale) {
        if (newScale > 0 && !Double.isNaN(newScale)) {
            scale = newScale;
            viewpointChanged();
        }
        return SimpleFuture.completed(true);
    }

    /** The rotation is kept but not drawn: the view stays north up. */
    public ListenableFuture<Boolean> setViewpointRotationAsync(double angle) {
        rotation = angle;
        viewpointChanged();
        return SimpleFuture.completed(true);
    }

    public void addViewpointChangedListener(ViewpointChangedListener listener) {
        viewpointListeners.add(listener);
    }

    public void removeViewpointChangedListener(ViewpointChangedListener listener) {
        viewpointListeners.remove(listener);
    }

    void panTo(Point point) {
        setViewpointCenterAsync(point, scale);
    }

    private void panByPixels(double dx, double dy) {
        center = new Point(center.getX() - dx * resolution(), center.getY() + dy * resolution(), MERCATOR);
        if (locationDisplay.getAutoPanMode() != LocationDisplay.AutoPanMode.OFF) {
            locationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.OFF);
        }
        viewpointChanged();
    }

    private void zoomAround(double x, double y, double factor) {
        Point before = screenToView(x, y);
        scale = Math.max(1, scale * factor);
        Point after = screenToView(x, y);
        center = new Point(center.getX() + before.getX() - after.getX(), center.getY() + before.getY() - after.getY(), MERCATOR);
        viewpointChanged();
    }

    private void sizeChanged() {
        Geometry fit = pendingFit;
        if (fit != null && getWidth() > 0 && getHeight() > 0) setViewpointGeometryAsync(fit, pendingPadding);
        requestRedraw();
    }

    private void viewpointChanged() {
        ViewpointChangedEvent event = new ViewpointChangedEvent(this);
        for (ViewpointChangedListener l : viewpointListeners) l.viewpointChanged(event);
        requestRedraw();
    }

    // ---- screen <-> map ----

    /** The map point (in the map's spatial reference) under a screen point of this view. */
    public Point screenToLocation(Point2D screenPoint) {
        if (screenPoint == null) return null;
        return (Point) GeometryEngine.project(screenToView(screenPoint.getX(), screenPoint.getY()), getSpatialReference());
    }

    public Point2D locationToScreen(Point mapPoint) {
        if (mapPoint == null || mapPoint.isEmpty()) return null;
        Point p = (Point) toView(mapPoint);
        return new Point2D(screenX(p.getX()), screenY(p.getY()));
    }

    private Point screenToView(double x, double y) {
        return new Point(center.getX() + (x - viewWidth() / 2) * resolution(),
            center.getY() - (y - viewHeight() / 2) * resolution(), MERCATOR);
    }

    private double screenX(double mx) {
        return (mx - center.getX()) / resolution() + viewWidth() / 2;
    }

    private double screenY(double my) {
        return viewHeight() / 2 - (my - center.getY()) / resolution();
    }

    /** A geometry in Web Mercator; one without a spatial reference is taken to be in the map's. */
    private Geometry toView(Geometry g) {
        if (g.getSpatialReference() == null) {
            return GeometryEngine.project(GeometryEngine.project(g, getSpatialReference()), MERCATOR);
        }
        return GeometryEngine.project(g, MERCATOR);
    }

    // ---- export ----

    /**
     * A snapshot of the view at its size, taken on the JavaFX thread. A snapshot may lay the scene out at its
     * preferred size first: for that while, the view asks for the size it has (it asks for none otherwise).
     */
    public ListenableFuture<Image> exportImageAsync() {
        SimpleFuture<Image> future = new SimpleFuture<>();
        Runnable snap = () -> {
            try {
                redraw();
                setPrefSize(getWidth(), getHeight());
                future.set(snapshot(null, null));
            } catch (Throwable t) {
                future.setException(t);
            } finally {
                setPrefSize(0, 0);
            }
        };
        if (Platform.isFxApplicationThread()) snap.run();
        else Platform.runLater(snap);
        return future;
    }

    // ---- mouse handling: the geometry editor first, then the interaction listener ----

    private void mousePressed(MouseEvent e) {
        requestFocus();
        editorDragged = false;
        GeometryEditor editor = activeEditor();
        if (editor != null && editor.getTool() instanceof ShapeTool) {
            shapeStart = new Point2D(e.getX(), e.getY());
            shapeEnd = shapeStart;
        } else if (editor != null && editor.getTool() instanceof VertexTool
            && ((VertexTool) editor.getTool()).getConfiguration().getAllowMovingSelectedElement()) {
            draggedVertex = vertexAt(editor.getGeometry(), e.getX(), e.getY());
        }
        interactionListener().onMousePressed(e);
    }

    private void mouseDragged(MouseEvent e) {
        GeometryEditor editor = activeEditor();
        if (editor != null && shapeStart != null) {
            shapeEnd = new Point2D(e.getX(), e.getY());
            editorDragged = true;
            requestRedraw();
            return;
        }
        if (editor != null && draggedVertex != null) {
            editor.moveVertex(draggedVertex[0], draggedVertex[1], screenToLocation(new Point2D(e.getX(), e.getY())));
            editorDragged = true;
            return;
        }
        interactionListener().onMouseDragged(e);
    }

    private void mouseReleased(MouseEvent e) {
        GeometryEditor editor = activeEditor();
        if (editor != null && shapeStart != null) {
            Point2D start = shapeStart;
            shapeStart = null;
            shapeEnd = null;
            if (editorDragged) {
                Point a = screenToLocation(start);
                Point b = screenToLocation(new Point2D(e.getX(), e.getY()));
                com.esri.arcgisruntime.geometry.PointCollection ring =
                    new com.esri.arcgisruntime.geometry.PointCollection(a.getSpatialReference());
                ring.add(Math.min(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
                ring.add(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
                ring.add(Math.max(a.getX(), b.getX()), Math.min(a.getY(), b.getY()));
                ring.add(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()));
                // Any shape tool yields this rectangle whatever its shape type, unlike the SDK,
                // whose shape tool can also draw other shapes such as ellipses, triangles and
                // arrows.
                editor.replaceGeometry(new Polygon(ring));
            }
            requestRedraw();
        }
        draggedVertex = null;
        interactionListener().onMouseReleased(e);
    }

    private void mouseClicked(MouseEvent e) {
        GeometryEditor editor = activeEditor();
        if (editor != null && !editorDragged && e.isStillSincePress() && editor.getTool() instanceof VertexTool
            && ((VertexTool) editor.getTool()).getConfiguration().getAllowVertexCreation()
            && vertexAt(editor.getGeometry(), e.getX(), e.getY()) == null) {
            editor.insertVertex(screenToLocation(new Point2D(e.getX(), e.getY())));
        }
        interactionListener().onMouseClicked(e);
    }

    private GeometryEditor activeEditor() {
        GeometryEditor editor = geometryEditor;
        return editor != null && editor.isStarted() ? editor : null;
    }

    /** The (part, point) index of the editor vertex within 8 pixels of a screen point. */
    private int[] vertexAt(Geometry g, double x, double y) {
        if (g == null || g.isEmpty()) return null;
        List<List<Point>> parts = partsOf(g);
        for (int i = 0; i < parts.size(); i++) {
            for (int j = 0; j < parts.get(i).size(); j++) {
                Point2D s = locationToScreen(parts.get(i).get(j));
                if (s != null && s.distance(x, y) <= 8) return new int[]{i, j};
            }
        }
        return null;
    }

    private static List<List<Point>> partsOf(Geometry g) {
        List<List<Point>> parts = new ArrayList<>();
        if (g instanceof Point) parts.add(List.of((Point) g));
        else if (g instanceof Multipoint) parts.add(((Multipoint) g).getPoints());
        else if (g instanceof Multipart) for (ImmutablePart p : ((Multipart) g).getParts()) parts.add(p.getPoints());
        return parts;
    }

    // ---- drawing ----

    /** Redraws on the JavaFX thread (several requests make one redraw). */
    public void requestRedraw() {
        if (!redrawPending.compareAndSet(false, true)) return;
        try {
            Platform.runLater(() -> {
                redrawPending.set(false);
                redraw();
            });
        } catch (IllegalStateException toolkitNotStarted) {
            redrawPending.set(false);
        }
    }

    private void redraw() {
        List<Node> nodes = new ArrayList<>();
        ArcGISMap m = map;
        if (m != null) {
            listenToLayers(m.getOperationalLayers());
            forEachFeatureLayer(m.getOperationalLayers(), layer -> {
                Renderer renderer = layer.getRenderer();
                for (LayerStore.Row row : rows(layer)) {
                    if (row.getGeometry() == null) continue;
                    Symbol symbol = renderer == null ? null : renderer.getSymbol(row.getAttributes());
                    // Features are always drawn unselected here: unlike the SDK, features selected
                    // on a feature layer get no selection highlight in this view.
                    draw(nodes, row.getGeometry(), symbol != null ? symbol : defaultSymbol(row.getGeometry()), false, layer.getOpacity());
                }
            });
        }
        for (GraphicsOverlay overlay : graphicsOverlays) {
            if (!overlay.isVisible()) continue;
            List<Graphic> graphics = new ArrayList<>(overlay.getGraphics());
            graphics.sort(Comparator.comparingInt(Graphic::getZIndex));
            for (Graphic g : graphics) {
                if (!g.isVisible() || g.getGeometry() == null) continue;
                Symbol symbol = g.getSymbol();
                if (symbol == null && overlay.getRenderer() != null) symbol = overlay.getRenderer().getSymbol(g.getAttributes());
                draw(nodes, g.getGeometry(), symbol != null ? symbol : defaultSymbol(g.getGeometry()), g.isSelected(), overlay.getOpacity());
            }
        }
        drawEditor(nodes);
        drawLocation(nodes);
        content.getChildren().setAll(nodes);
    }

    private interface LayerAction {
        void apply(FeatureLayer layer);
    }

    /** Hidden layers too: shown again, they are drawn. */
    private void listenToLayers(List<Layer> layers) {
        for (Layer layer : layers) {
            layer.addRedrawListener(redrawRequest);
            if (layer instanceof GroupLayer) listenToLayers(((GroupLayer) layer).getLayers());
        }
    }

    private void forEachFeatureLayer(List<Layer> layers, LayerAction action) {
        for (Layer layer : layers) {
            if (!layer.isVisible()) continue;
            if (layer instanceof GroupLayer) forEachFeatureLayer(((GroupLayer) layer).getLayers(), action);
            else if (layer instanceof FeatureLayer && layer.isVisibleAtScale(scale)) action.apply((FeatureLayer) layer);
        }
    }

    /** The features a layer draws: its definition expression and active display filter apply. */
    private static List<LayerStore.Row> rows(FeatureLayer layer) {
        try {
            FeatureTable table = layer.getFeatureTable();
            if (table.getLoadStatus() != LoadStatus.LOADED) table.loadAsync();
            if (table.getLoadStatus() != LoadStatus.LOADED) return List.of();
            String where = layer.getDefinitionExpression();
            String filter = layer.getDisplayFilterDefinition() == null ? null : layer.getDisplayFilterDefinition().activeWhereClause();
            if (filter != null && !filter.isBlank()) where = where.isBlank() ? filter : "(" + where + ") AND (" + filter + ")";
            return table.store().query(where, null, null, List.of(), 0, 0);
        } catch (RuntimeException e) {
            return List.of();
        }
    }

    private static Symbol defaultSymbol(Geometry g) {
        GeometryType t = g.getGeometryType();
        if (t == GeometryType.POINT || t == GeometryType.MULTIPOINT) {
            SimpleMarkerSymbol s = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.rgb(90, 90, 90), 9f);
            s.setOutline(new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.WHITE, 1f));
            return s;
        }
        if (t == GeometryType.POLYLINE) return new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.rgb(90, 90, 90), 2f);
        return new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, Color.color(0.35, 0.35, 0.35, 0.25),
            new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.rgb(90, 90, 90), 1f));
    }

    private void draw(List<Node> nodes, Geometry geometry, Symbol symbol, boolean selected, double opacity) {
        if (geometry.isEmpty()) return;
        Geometry g;
        try {
            g = toView(geometry);
        } catch (RuntimeException e) {
            return;
        }
        Color selection = selectionProperties.getColor();
        boolean halo = selected && selection != null && selection.getOpacity() > 0;
        List<Node> drawn = new ArrayList<>();
        if (g instanceof Point) {
            drawn.add(marker((Point) g, symbol));
        } else if (g instanceof Multipoint) {
            for (Point p : ((Multipoint) g).getPoints()) drawn.add(marker(p, symbol));
        } else {
            boolean area = g instanceof Polygon || g instanceof Envelope;
            Path path = path(g, area);
            if (area) {
                path.setFill(symbol instanceof FillSymbol ? fillOf(symbol) : Color.color(0.35, 0.35, 0.35, 0.25));
                path.setStroke(SymbolColors.stroke(symbol));
                path.setStrokeWidth(SymbolColors.strokeWidth(symbol));
            } else {
                path.setFill(null);
                path.setStroke(SymbolColors.stroke(symbol));
                path.setStrokeWidth(SymbolColors.strokeWidth(symbol));
                dash(path, symbol);
            }
            drawn.add(path);
        }
        for (Node n : drawn) {
            n.setOpacity(opacity);
            if (halo && n instanceof Shape) {
                Shape s = (Shape) n;
                s.setStroke(selection);
                // Selection only recolours and widens the shape's own stroke, rather than drawing
                // a halo around it as the SDK does; a picture marker is an ImageView, not a Shape,
                // so a selected one gets no highlight at all.
                s.setStrokeWidth(Math.max(3, s.getStrokeWidth() + 2));
            }
        }
        nodes.addAll(drawn);
    }

    private static Color fillOf(Symbol symbol) {
        if (symbol instanceof SimpleFillSymbol && ((SimpleFillSymbol) symbol).getStyle() == SimpleFillSymbol.Style.NULL) return Color.TRANSPARENT;
        return SymbolColors.fill(symbol);
    }

    private static void dash(Shape shape, Symbol symbol) {
        if (!(symbol instanceof SimpleLineSymbol)) return;
        double w = Math.max(1, ((LineSymbol) symbol).getWidth());
        switch (((SimpleLineSymbol) symbol).getStyle()) {
            case DASH:
            case SHORT_DASH:
            case LONG_DASH:
                shape.getStrokeDashArray().setAll(4 * w, 3 * w);
                break;
            case DOT:
            case SHORT_DOT:
                shape.getStrokeDashArray().setAll(w, 2 * w);
                break;
            case DASH_DOT:
            case SHORT_DASH_DOT:
            case LONG_DASH_DOT:
                shape.getStrokeDashArray().setAll(4 * w, 2 * w, w, 2 * w);
                break;
            case DASH_DOT_DOT:
            case SHORT_DASH_DOT_DOT:
                shape.getStrokeDashArray().setAll(4 * w, 2 * w, w, 2 * w, w, 2 * w);
                break;
            case NULL:
                shape.setStroke(Color.TRANSPARENT);
                break;
            default:
                break;
        }
    }

    private Path path(Geometry g, boolean close) {
        Path path = new Path();
        path.setFillRule(FillRule.EVEN_ODD);
        List<List<Point>> parts = new ArrayList<>();
        if (g instanceof Envelope) {
            Envelope e = (Envelope) g;
            parts.add(List.of(new Point(e.getXMin(), e.getYMin()), new Point(e.getXMin(), e.getYMax()),
                new Point(e.getXMax(), e.getYMax()), new Point(e.getXMax(), e.getYMin())));
        } else {
            parts = partsOf(g);
        }
        for (List<Point> part : parts) {
            for (int i = 0; i < part.size(); i++) {
                double x = screenX(part.get(i).getX()), y = screenY(part.get(i).getY());
                path.getElements().add(i == 0 ? new MoveTo(x, y) : new LineTo(x, y));
            }
            if (close && part.size() > 2) path.getElements().add(new ClosePath());
        }
        return path;
    }

    private Node marker(Point p, Symbol symbol) {
        double x = screenX(p.getX()), y = screenY(p.getY());
        if (symbol instanceof PictureMarkerSymbol && ((PictureMarkerSymbol) symbol).getImage() != null) {
            PictureMarkerSymbol pms = (PictureMarkerSymbol) symbol;
            ImageView view = new ImageView(pms.getImage());
            view.setFitWidth(pms.getWidth());
            view.setFitHeight(pms.getHeight());
            view.setX(x - pms.getWidth() / 2 + pms.getOffsetX());
            view.setY(y - pms.getHeight() / 2 - pms.getOffsetY());
            return view;
        }
        double size = SymbolColors.size(symbol);
        Shape shape;
        if (symbol instanceof SimpleMarkerSymbol && ((SimpleMarkerSymbol) symbol).getStyle() == SimpleMarkerSymbol.Style.SQUARE) {
            shape = new Rectangle(x - size / 2, y - size / 2, size, size);
        } else {
            shape = new Circle(x, y, size / 2);
        }
        shape.setFill(SymbolColors.fill(symbol));
        shape.setStroke(SymbolColors.stroke(symbol));
        shape.setStrokeWidth(SymbolColors.strokeWidth(symbol));
        return shape;
    }

    private void drawEditor(List<Node> nodes) {
        GeometryEditor editor = geometryEditor;
        if (editor == null || !editor.isStarted() || !editor.isVisible()) return;
        GeometryEditorStyle style = editor.getTool() == null ? new GeometryEditorStyle() : editor.getTool().getStyle();
        Geometry g = editor.getGeometry();
        if (g != null && !g.isEmpty()) {
            if (g instanceof Polygon || g instanceof Envelope) {
                if (style.getFillSymbol() != null) draw(nodes, g, style.getFillSymbol(), false, 1);
            } else if (g instanceof Multipart && style.getLineSymbol() != null) {
                draw(nodes, g, style.getLineSymbol(), false, 1);
            }
            // Every vertex takes the plain vertex symbol: unlike the SDK's editor, no mid-vertices
            // are drawn and a selected vertex is not set apart from the rest.
            if (style.getVertexSymbol() != null) {
                for (List<Point> part : partsOf(g)) for (Point p : part) draw(nodes, p, style.getVertexSymbol(), false, 1);
            } else if (g instanceof Point) {
                draw(nodes, g, defaultSymbol(g), false, 1);
            }
        }
        Point2D a = shapeStart, b = shapeEnd;
        if (a != null && b != null) {
            Rectangle band = new Rectangle(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
                Math.abs(a.getX() - b.getX()), Math.abs(a.getY() - b.getY()));
            band.setFill(Color.color(0, 0, 0, 0.1));
            band.setStroke(Color.BLACK);
            band.getStrokeDashArray().setAll(4.0, 3.0);
            nodes.add(band);
        }
    }

    /**
     * Draws a fixed blue dot and accuracy circle and never uses the location display's symbols,
     * unlike the SDK, which draws the location with them; heading and course are never shown.
     */
    private void drawLocation(List<Node> nodes) {
        LocationDataSource.Location l = locationDisplay.getLocation();
        if (l == null || l.getPosition() == null || !locationDisplay.isShowLocation() || !locationDisplay.isStarted()) return;
        Point2D s;
        try {
            s = locationToScreen(l.getPosition());
        } catch (RuntimeException e) {
            return;
        }
        if (s == null) return;
        if (!Double.isNaN(l.getHorizontalAccuracy()) && l.getHorizontalAccuracy() > 0) {
            Circle accuracy = new Circle(s.getX(), s.getY(), l.getHorizontalAccuracy() / resolution());
            accuracy.setFill(Color.color(0.1, 0.45, 0.9, 0.15));
            accuracy.setStroke(Color.color(0.1, 0.45, 0.9, 0.5));
            nodes.add(accuracy);
        }
        Circle dot = new Circle(s.getX(), s.getY(), 7);
        dot.setFill(Color.rgb(25, 115, 230));
        dot.setStroke(Color.WHITE);
        dot.setStrokeWidth(2);
        nodes.add(dot);
    }
}
