// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): the base of polylines and polygons: paths of points.
package com.esrieditorapi;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends MultiVertexGeometry {
    /** Index of the first point of each path. */
    final List<Integer> pathStarts = new ArrayList<>();

    public void startPath(double x, double y) {
        startPath(new Point(x, y));
    }

    public void startPath(Point point) {
        pathStarts.add(points.size());
        points.add(point.copy());
    }

    public void lineTo(double x, double y) {
        lineTo(new Point(x, y));
    }

    public void lineTo(Point point) {
        if (pathStarts.isEmpty()) {
            startPath(point);
            return;
        }
        points.add(point.copy());
    }

    public int getPathCount() {
        return pathStarts.size();
    }

    public int getPathStart(int pathIndex) {
        return pathStarts.get(pathIndex);
    }

    public int getPathEnd(int pathIndex) {
        return pathIndex + 1 < pathStarts.size() ? pathStarts.get(pathIndex + 1) : points.size();
    }

    public int getPathSize(int pathIndex) {
        return getPathEnd(pathIndex) - getPathStart(pathIndex);
    }

    /** The points of one path. */
    public List<Point> getPathPoints(int pathIndex) {
        List<Point> result = new ArrayList<>();
        for (int i = getPathStart(pathIndex); i < getPathEnd(pathIndex); i++) result.add(points.get(i).copy());
        return result;
    }

    @Override
    public void setEmpty() {
        points.clear();
        pathStarts.clear();
    }

    void copyInto(MultiPath target) {
        for (int p = 0; p < getPathCount(); p++) {
            List<Point> path = getPathPoints(p);
            for (int i = 0; i < path.size(); i++) {
                if (i == 0) target.startPath(path.get(i));
                else target.lineTo(path.get(i));
            }
        }
    }
}
