// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): a geometry with its spatial reference.
package com.esrieditorapi;

public final class MapGeometry {
    private final Geometry geometry;
    private final SpatialReference spatialReference;

    public MapGeometry(Geometry geometry, SpatialReference spatialReference) {
        this.geometry = geometry;
        this.spatialReference = spatialReference;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
