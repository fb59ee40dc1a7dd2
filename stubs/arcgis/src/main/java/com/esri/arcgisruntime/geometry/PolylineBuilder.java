// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): builds a polyline point by point.
package com.esri.arcgisruntime.geometry;

public class PolylineBuilder extends MultipartBuilder {
    public PolylineBuilder(SpatialReference spatialReference) {
        super(spatialReference);
    }

    public PolylineBuilder(Polyline polyline) {
        super(polyline.getSpatialReference());
        replaceGeometry(polyline);
    }

    @Override
    public Polyline toGeometry() {
        return new Polyline(getParts(), getSpatialReference());
    }

    /** A polyline needs a part with at least two points. */
    @Override
    public boolean isSketchValid() {
        for (Part p : getParts()) if (p.getPointCount() >= 2) return true;
        return false;
    }
}
