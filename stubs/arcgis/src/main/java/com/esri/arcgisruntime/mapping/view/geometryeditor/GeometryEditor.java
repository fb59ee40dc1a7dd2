// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): holds the geometry being drawn; the map view adds and moves its vertices.
package com.esri.arcgisruntime.mapping.view.geometryeditor;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geometry.ImmutablePart;
import com.esri.arcgisruntime.geometry.Multipart;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.Part;
import com.esri.arcgisruntime.geometry.PartCollection;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import java.util.ArrayDeque;
import java.util.Deque;

public class GeometryEditor {
    private final ReadOnlyObjectWrapper<Geometry> geometry = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyBooleanWrapper started = new ReadOnlyBooleanWrapper(false);
    private final Deque<Geometry> undoStack = new ArrayDeque<>();
    private final Deque<Geometry> redoStack = new ArrayDeque<>();
    private GeometryEditorTool tool = new VertexTool();
    private volatile boolean visible = true;
    private volatile SpatialReference spatialReference;
    private GeometryType type = GeometryType.UNKNOWN;

    /** Set by the map view the editor is attached to: the spatial reference of new geometries. */
    public void setSpatialReference(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public void start(GeometryType geometryType) {
        type = geometryType;
        undoStack.clear();
        redoStack.clear();
        started.set(true);
        geometry.set(empty(geometryType, spatialReference));
    }

    public void start(Geometry initial) {
        type = initial.getGeometryType();
        undoStack.clear();
        redoStack.clear();
        started.set(true);
        geometry.set(initial);
    }

    /** Ends editing and gives the geometry drawn. */
    public Geometry stop() {
        Geometry result = geometry.get();
        started.set(false);
        undoStack.clear();
        redoStack.clear();
        geometry.set(null);
        return result;
    }

    public boolean isStarted() {
        return started.get();
    }

    public ReadOnlyBooleanProperty startedProperty() {
        return started.getReadOnlyProperty();
    }

    public Geometry getGeometry() {
        return geometry.get();
    }

    public ReadOnlyObjectProperty<Geometry> geometryProperty() {
        return geometry.getReadOnlyProperty();
    }

    public void replaceGeometry(Geometry newGeometry) {
        if (!isStarted()) return;
        change(newGeometry);
    }

    public void clearGeometry() {
        if (!isStarted()) return;
        change(empty(type, currentSpatialReference()));
    }

    /** Adds a vertex at the end of the geometry (a point geometry is replaced). */
    public void insertVertex(Point point) {
        if (!isStarted() || point == null) return;
        change(withVertex(geometry.get(), point));
    }

    /** Moves a vertex (part, index) to a point. */
    public void moveVertex(int partIndex, int pointIndex, Point point) {
        Geometry g = geometry.get();
        Point p = inSpatialReference(point, currentSpatialReference());
        if (g instanceof Point) {
            change(p);
        } else if (g instanceof Multipoint) {
            PointCollection points = new PointCollection(((Multipoint) g).getPoints(), g.getSpatialReference());
            points.set(pointIndex, p);
            change(new Multipoint(points));
        } else if (g instanceof Multipart) {
            PartCollection parts = partsOf((Multipart) g);
            parts.get(partIndex).setPoint(pointIndex, p);
            change(g instanceof Polygon ? new Polygon(parts) : new Polyline(parts));
        }
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        if (undoStack.isEmpty()) return;
        redoStack.push(orEmpty(geometry.get()));
        geometry.set(unwrap(undoStack.pop()));
    }

    public void redo() {
        if (redoStack.isEmpty()) return;
        undoStack.push(orEmpty(geometry.get()));
        geometry.set(unwrap(redoStack.pop()));
    }

    public GeometryEditorTool getTool() {
        return tool;
    }

    public void setTool(GeometryEditorTool tool) {
        this.tool = tool;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        geometry.set(geometry.get());
    }

    private void change(Geometry newGeometry) {
        undoStack.push(orEmpty(geometry.get()));
        redoStack.clear();
        geometry.set(newGeometry);
    }

    // ArrayDeque holds no nulls: a missing geometry is kept as this marker
    private static final Geometry NONE = new Point(Double.NaN, Double.NaN);

    private static Geometry orEmpty(Geometry g) {
        return g == null ? NONE : g;
    }

    private static Geometry unwrap(Geometry g) {
        return g == NONE ? null : g;
    }

    private SpatialReference currentSpatialReference() {
        Geometry g = geometry.get();
        return g != null && g.getSpatialReference() != null ? g.getSpatialReference() : spatialReference;
    }

    private static Point inSpatialReference(Point p, SpatialReference sr) {
        if (sr == null || p.getSpatialReference() == null || sr.equals(p.getSpatialReference())) {
            return new Point(p.getX(), p.getY(), p.getZ(), sr != null ? sr : p.getSpatialReference());
        }
        return (Point) GeometryEngine.project(p, sr);
    }

    private Geometry withVertex(Geometry g, Point point) {
        SpatialReference sr = currentSpatialReference();
        Point p = inSpatialReference(point, sr);
        GeometryType t = g == null ? type : g.getGeometryType();
        switch (t) {
            case POINT:
                return p;
            case MULTIPOINT: {
                PointCollection points = g == null ? new PointCollection(sr) : new PointCollection(((Multipoint) g).getPoints(), sr);
                points.add(p);
                return new Multipoint(points);
            }
            case POLYLINE:
            case POLYGON: {
                PartCollection parts = g instanceof Multipart ? partsOf((Multipart) g) : new PartCollection(sr);
                if (parts.isEmpty()) parts.add(new Part(sr));
                // Every new vertex is added at the end of the last part, because this stub keeps
                // no selected vertex. The SDK's insertVertex instead adds the vertex after the
                // selected vertex, and only falls back to the end of the current part when nothing
                // is selected.
                parts.get(parts.size() - 1).addPoint(p);
                return t == GeometryType.POLYGON ? new Polygon(parts) : new Polyline(parts);
            }
            case ENVELOPE: {
                if (g == null || g.isEmpty()) return new Envelope(p.getX(), p.getY(), p.getX(), p.getY(), sr);
                return GeometryEngine.combineExtents(g, p);
            }
            default:
                return p;
        }
    }

    private static PartCollection partsOf(Multipart g) {
        PartCollection parts = new PartCollection(g.getSpatialReference());
        for (ImmutablePart part : g.getParts()) parts.add(new Part(part.getPoints(), g.getSpatialReference()));
        return parts;
    }

    private static Geometry empty(GeometryType type, SpatialReference sr) {
        switch (type) {
            case POINT:
                return new Point(Double.NaN, Double.NaN, sr);
            case MULTIPOINT:
                return new Multipoint(new PointCollection(sr));
            case POLYLINE:
                return new Polyline(new PartCollection(sr));
            case POLYGON:
                return new Polygon(new PartCollection(sr));
            case ENVELOPE:
                return new Envelope(Double.NaN, Double.NaN, Double.NaN, Double.NaN, sr);
            default:
                return null;
        }
    }
}
