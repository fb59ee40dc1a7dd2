// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a set of points.
package com.esri.arcgisruntime.geometry;

/**
 * hasZ stays false here even for points with z, unlike the SDK.
 */
public class Multipoint extends Geometry {
    private final ImmutablePointCollection points;

    public Multipoint(PointCollection points) {
        this(points, points.getSpatialReference());
    }

    public Multipoint(Iterable<Point> points, SpatialReference spatialReference) {
        super(spatialReference);
        this.points = new ImmutablePointCollection(points, spatialReference);
    }

    public ImmutablePointCollection getPoints() {
        return points;
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.MULTIPOINT;
    }

    @Override
    public boolean isEmpty() {
        return points.isEmpty();
    }

    @Override
    public Envelope getExtent() {
        return Envelope.of(points, getSpatialReference());
    }
}
