// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): a set of points.
package com.esrieditorapi;

public class MultiPoint extends MultiVertexGeometry {
    public MultiPoint() {
    }

    public void add(double x, double y) {
        points.add(new Point(x, y));
    }

    public void add(Point point) {
        points.add(point.copy());
    }

    @Override
    public Type getType() {
        return Type.MultiPoint;
    }

    @Override
    public void setEmpty() {
        points.clear();
    }

    @Override
    public MultiPoint copy() {
        MultiPoint m = new MultiPoint();
        for (Point p : points) m.add(p);
        return m;
    }
}
