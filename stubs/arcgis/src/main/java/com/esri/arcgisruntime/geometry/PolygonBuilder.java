// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): builds a polygon point by point.
package com.esri.arcgisruntime.geometry;

public class PolygonBuilder extends MultipartBuilder {
    public PolygonBuilder(SpatialReference spatialReference) {
        super(spatialReference);
    }

    public PolygonBuilder(Polygon polygon) {
        super(polygon.getSpatialReference());
        replaceGeometry(polygon);
    }

    @Override
    public Polygon toGeometry() {
        return new Polygon(getParts(), getSpatialReference());
    }

    /** A polygon needs a part with at least three points. */
    @Override
    public boolean isSketchValid() {
        for (Part p : getParts()) if (p.getPointCount() >= 3) return true;
        return false;
    }
}
