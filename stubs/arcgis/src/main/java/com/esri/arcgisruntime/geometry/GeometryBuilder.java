// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of geometry builders.
package com.esri.arcgisruntime.geometry;

public abstract class GeometryBuilder {
    private final SpatialReference spatialReference;

    GeometryBuilder(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public abstract Geometry toGeometry();

    public abstract void replaceGeometry(Geometry geometry);

    public abstract boolean isEmpty();

    public abstract boolean isSketchValid();

    public Envelope getExtent() {
        return toGeometry().getExtent();
    }
}
