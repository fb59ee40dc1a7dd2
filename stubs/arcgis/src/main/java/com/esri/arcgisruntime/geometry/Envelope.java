// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): an axis-aligned rectangle.
package com.esri.arcgisruntime.geometry;

/**
 * Stores only x and y ranges, so hasZ and hasM stay false here, while the SDK's Envelope can also
 * hold z and m ranges.
 */
public class Envelope extends Geometry {
    private final double xMin;
    private final double yMin;
    private final double xMax;
    private final double yMax;

    public Envelope(double x1, double y1, double x2, double y2, SpatialReference spatialReference) {
        super(spatialReference);
        this.xMin = Math.min(x1, x2);
        this.yMin = Math.min(y1, y2);
        this.xMax = Math.max(x1, x2);
        this.yMax = Math.max(y1, y2);
    }

    public Envelope(Point min, Point max) {
        this(min.getX(), min.getY(), max.getX(), max.getY(), min.getSpatialReference());
    }

    public Envelope(Point center, double width, double height) {
        this(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2,
            center.getY() + height / 2, center.getSpatialReference());
    }

    public double getXMin() {
        return xMin;
    }

    public double getYMin() {
        return yMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMax() {
        return yMax;
    }

    public double getWidth() {
        return xMax - xMin;
    }

    public double getHeight() {
        return yMax - yMin;
    }

    public Point getCenter() {
        return new Point((xMin + xMax) / 2, (yMin + yMax) / 2, getSpatialReference());
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.ENVELOPE;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(xMin) || Double.isNaN(yMin) || Double.isNaN(xMax) || Double.isNaN(yMax);
    }

    @Override
    public Envelope getExtent() {
        return this;
    }

    static Envelope of(Iterable<Point> points, SpatialReference spatialReference) {
        double x1 = Double.NaN, y1 = Double.NaN, x2 = Double.NaN, y2 = Double.NaN;
        for (Point p : points) {
            if (Double.isNaN(x1)) {
                x1 = x2 = p.getX();
                y1 = y2 = p.getY();
            } else {
                x1 = Math.min(x1, p.getX());
                y1 = Math.min(y1, p.getY());
                x2 = Math.max(x2, p.getX());
                y2 = Math.max(y2, p.getY());
            }
        }
        return new Envelope(x1, y1, x2, y2, spatialReference);
    }
}
