// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): one path or ring of a polyline or polygon.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImmutablePart {
    private final List<Point> points;
    private final SpatialReference spatialReference;

    ImmutablePart(Iterable<Point> points, SpatialReference spatialReference) {
        List<Point> copy = new ArrayList<>();
        // Each copy drops the point's m value, which the SDK's parts keep for m-aware geometries.
        for (Point p : points) copy.add(new Point(p.getX(), p.getY(), p.getZ(), spatialReference));
        this.points = Collections.unmodifiableList(copy);
        this.spatialReference = spatialReference;
    }

    public List<Point> getPoints() {
        return points;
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

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
