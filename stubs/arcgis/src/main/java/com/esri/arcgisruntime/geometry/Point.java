// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a point.
package com.esri.arcgisruntime.geometry;

public class Point extends Geometry {
    private final double x;
    private final double y;
    private final double z;
    private final double m;

    public Point(double x, double y) {
        this(x, y, Double.NaN, null);
    }

    public Point(double x, double y, SpatialReference spatialReference) {
        this(x, y, Double.NaN, spatialReference);
    }

    public Point(double x, double y, double z) {
        this(x, y, z, null);
    }

    public Point(double x, double y, double z, SpatialReference spatialReference) {
        this(x, y, z, Double.NaN, spatialReference);
    }

    public Point(double x, double y, double z, double m, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
        this.z = z;
        this.m = m;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getM() {
        return m;
    }

    @Override
    public boolean hasZ() {
        return !Double.isNaN(z);
    }

    @Override
    public boolean hasM() {
        return !Double.isNaN(m);
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POINT;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    public Envelope getExtent() {
        return new Envelope(x, y, x, y, getSpatialReference());
    }
}
