// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a polyline of one or more paths.
package com.esri.arcgisruntime.geometry;

import java.util.Collections;

public class Polyline extends Multipart {
    public Polyline(PointCollection points) {
        this(points, points.getSpatialReference());
    }

    public Polyline(Iterable<Point> points, SpatialReference spatialReference) {
        super(Collections.singletonList(points), spatialReference);
    }

    public Polyline(PartCollection parts) {
        this(parts, parts.getSpatialReference());
    }

    public Polyline(PartCollection parts, SpatialReference spatialReference) {
        super(pointsOf(parts), spatialReference);
    }

    Polyline(Iterable<? extends Iterable<Point>> paths, SpatialReference spatialReference, boolean unused) {
        super(paths, spatialReference);
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POLYLINE;
    }
}
