// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): one path or ring being built.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds points only, while the SDK's Part is a mutable list of segments.
 */
public class Part {
    private final List<Point> points = new ArrayList<>();
    private final SpatialReference spatialReference;

    public Part(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public Part(PointCollection points) {
        this(points, points.getSpatialReference());
    }

    public Part(Iterable<Point> points, SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
        for (Point p : points) addPoint(p);
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /** The part's points in order (a read-only view). */
    public List<Point> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public int getPointCount() {
        return points.size();
    }

    public Point getPoint(int index) {
        return points.get(index);
    }

    public Point getStartPoint() {
        return points.isEmpty() ? null : points.get(0);
    }

    public Point getEndPoint() {
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public void addPoint(Point point) {
        points.add(inSpatialReference(point));
    }

    public void addPoint(double x, double y) {
        points.add(new Point(x, y, spatialReference));
    }

    public void addPoint(int index, Point point) {
        points.add(index, inSpatialReference(point));
    }

    public void setPoint(int index, Point point) {
        points.set(index, inSpatialReference(point));
    }

    public void removePoint(int index) {
        points.remove(index);
    }

    public void removeAllPoints() {
        points.clear();
    }

    private Point inSpatialReference(Point point) {
        SpatialReference sr = point.getSpatialReference();
        if (sr != null && spatialReference != null && !sr.equals(spatialReference)) {
            return (Point) GeometryEngine.project(point, spatialReference);
        }
        // The copy drops m, which the SDK keeps for m-aware parts.
        return new Point(point.getX(), point.getY(), point.getZ(), spatialReference);
    }
}
