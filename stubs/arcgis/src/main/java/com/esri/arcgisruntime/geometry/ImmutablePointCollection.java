// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the points of a multipoint.
package com.esri.arcgisruntime.geometry;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ImmutablePointCollection extends AbstractList<Point> {
    private final List<Point> points;
    private final SpatialReference spatialReference;

    ImmutablePointCollection(Iterable<Point> points, SpatialReference spatialReference) {
        this.points = new ArrayList<>();
        for (Point p : points) this.points.add(new Point(p.getX(), p.getY(), p.getZ(), spatialReference));
        this.spatialReference = spatialReference;
    }

    @Override
    public Point get(int index) {
        return points.get(index);
    }

    @Override
    public int size() {
        return points.size();
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
