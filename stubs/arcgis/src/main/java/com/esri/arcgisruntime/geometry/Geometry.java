// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of all geometries.
package com.esri.arcgisruntime.geometry;

import com.esri.arcgisruntime.internal.EsriGeometryJson;

public abstract class Geometry {
    private final SpatialReference spatialReference;

    Geometry(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public abstract GeometryType getGeometryType();

    public abstract boolean isEmpty();

    /** The smallest envelope around the geometry (empty for an empty geometry). */
    public abstract Envelope getExtent();

    public int getDimension() {
        switch (getGeometryType()) {
            case POINT:
            case MULTIPOINT:
                return 0;
            case POLYLINE:
                return 1;
            default:
                return 2;
        }
    }

    public boolean hasZ() {
        return false;
    }

    public boolean hasM() {
        return false;
    }

    /** Esri JSON: {"x":..,"y":..} / {"points":..} / {"paths":..} / {"rings":..} / {"xmin":..}, with spatialReference.wkid. */
    public String toJson() {
        return EsriGeometryJson.toJson(this);
    }

    public static Geometry fromJson(String json) {
        return EsriGeometryJson.fromJson(json, null);
    }

    public static Geometry fromJson(String json, SpatialReference spatialReference) {
        return EsriGeometryJson.fromJson(json, spatialReference);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Geometry && o.getClass() == getClass() && ((Geometry) o).toJson().equals(toJson());
    }

    @Override
    public int hashCode() {
        return toJson().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toJson();
    }
}
