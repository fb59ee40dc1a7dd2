// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): a polygon of rings (outer rings clockwise, holes counter-clockwise); rings close implicitly.
package com.esrieditorapi;

import java.util.List;

public class Polygon extends MultiPath {
    public Polygon() {
    }

    @Override
    public Type getType() {
        return Type.Polygon;
    }

    @Override
    public Polygon copy() {
        Polygon p = new Polygon();
        copyInto(p);
        return p;
    }

    /** The rings as closed paths. */
    Polyline boundaryPolyline() {
        Polyline line = new Polyline();
        for (int r = 0; r < getPathCount(); r++) {
            List<Point> ring = getPathPoints(r);
            for (int i = 0; i < ring.size(); i++) {
                if (i == 0) line.startPath(ring.get(i));
                else line.lineTo(ring.get(i));
            }
            if (ring.size() > 2) line.lineTo(ring.get(0));
        }
        return line;
    }
}
