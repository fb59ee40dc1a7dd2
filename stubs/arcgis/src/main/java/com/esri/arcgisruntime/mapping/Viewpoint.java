// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): what the map view shows: a center and scale, or a geometry to fit.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

/**
 * A center-and-scale viewpoint holds the point and the scale. A bounding-geometry viewpoint has
 * NaN as its scale unless ofBounds made it, which keeps the scale given. The latitude/longitude
 * constructor builds a WGS 84 point, longitude first.
 */
public final class Viewpoint {
    public enum Type { BOUNDING_GEOMETRY, CENTER_AND_SCALE, UNKNOWN }

    private final Geometry targetGeometry;
    private final double targetScale;
    private final double rotation;
    private final Type type;

    public Viewpoint(Point center, double scale) {
        this(center, scale, 0);
    }

    public Viewpoint(Point center, double scale, double rotation) {
        this.targetGeometry = center;
        this.targetScale = scale;
        this.rotation = rotation;
        this.type = Type.CENTER_AND_SCALE;
    }

    public Viewpoint(double latitude, double longitude, double scale) {
        this(new Point(longitude, latitude, SpatialReference.create(4326)), scale);
    }

    public Viewpoint(Envelope targetExtent) {
        this(targetExtent, 0);
    }

    public Viewpoint(Geometry boundingGeometry, double rotation) {
        this(boundingGeometry, Double.NaN, rotation);
    }

    Viewpoint(Geometry boundingGeometry, double scale, double rotation) {
        this.targetGeometry = boundingGeometry;
        this.targetScale = scale;
        this.rotation = rotation;
        this.type = Type.BOUNDING_GEOMETRY;
    }

    /** A bounding-geometry viewpoint that also tells the scale it was taken at. */
    public static Viewpoint ofBounds(Envelope bounds, double scale, double rotation) {
        return new Viewpoint(bounds, scale, rotation);
    }

    public Geometry getTargetGeometry() {
        return targetGeometry;
    }

    public double getTargetScale() {
        return targetScale;
    }

    public double getRotation() {
        return rotation;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Viewpoint[" + type + ", " + targetGeometry + ", scale=" + targetScale + "]";
    }
}
