// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): a polyline of one or more paths.
package com.esrieditorapi;

public class Polyline extends MultiPath {
    public Polyline() {
    }

    public Polyline(Point start, Point end) {
        startPath(start);
        lineTo(end);
    }

    @Override
    public Type getType() {
        return Type.Polyline;
    }

    @Override
    public Polyline copy() {
        Polyline p = new Polyline();
        copyInto(p);
        return p;
    }
}
