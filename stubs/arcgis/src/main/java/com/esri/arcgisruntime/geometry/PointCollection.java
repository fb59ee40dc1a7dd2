// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a mutable list of points.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;

public class PointCollection extends ArrayList<Point> {
    private final SpatialReference spatialReference;

    public PointCollection(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public PointCollection(Iterable<Point> points) {
        this(points, null);
    }

    public PointCollection(Iterable<Point> points, SpatialReference spatialReference) {
        SpatialReference sr = spatialReference;
        for (Point p : points) {
            if (sr == null) sr = p.getSpatialReference();
            super.add(p);
        }
        this.spatialReference = sr;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public boolean add(double x, double y) {
        return add(new Point(x, y, spatialReference));
    }

    public boolean add(double x, double y, double z) {
        return add(new Point(x, y, z, spatialReference));
    }
}
