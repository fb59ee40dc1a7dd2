// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): the base of geometries made of vertices.
package com.esrieditorapi;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiVertexGeometry extends Geometry {
    final List<Point> points = new ArrayList<>();

    public int getPointCount() {
        return points.size();
    }

    public Point getPoint(int index) {
        return points.get(index).copy();
    }

    public void setPoint(int index, Point point) {
        points.set(index, point.copy());
    }

    @Override
    public boolean isEmpty() {
        return points.isEmpty();
    }

    @Override
    public void queryEnvelope(Envelope env) {
        env.setEmpty();
        for (Point p : points) env.merge(p);
    }
}
