// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a polygon of one or more rings.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polygon extends Multipart {
    public Polygon(PointCollection points) {
        this(points, points.getSpatialReference());
    }

    public Polygon(Iterable<Point> points, SpatialReference spatialReference) {
        super(Collections.singletonList(points), spatialReference);
    }

    public Polygon(PartCollection parts) {
        this(parts, parts.getSpatialReference());
    }

    public Polygon(PartCollection parts, SpatialReference spatialReference) {
        super(pointsOf(parts), spatialReference);
    }

    Polygon(Iterable<? extends Iterable<Point>> rings, SpatialReference spatialReference, boolean unused) {
        super(rings, spatialReference);
    }

    /** The rings as paths, each closed back to its first point. */
    public Polyline toPolyline() {
        List<List<Point>> paths = new ArrayList<>();
        for (ImmutablePart part : getParts()) {
            List<Point> path = new ArrayList<>(part.getPoints());
            if (path.size() > 1 && !samePoint(path.get(0), path.get(path.size() - 1))) path.add(path.get(0));
            paths.add(path);
        }
        return new Polyline(paths, getSpatialReference(), true);
    }

    private static boolean samePoint(Point a, Point b) {
        return a.getX() == b.getX() && a.getY() == b.getY();
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POLYGON;
    }
}
