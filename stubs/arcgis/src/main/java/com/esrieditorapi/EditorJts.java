// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): converts geometries to and from JTS.
package com.esrieditorapi;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;

import java.util.ArrayList;
import java.util.List;

final class EditorJts {
    static final GeometryFactory FACTORY = new GeometryFactory();

    private EditorJts() {
    }

    static org.locationtech.jts.geom.Geometry toJts(Geometry g) {
        if (g == null || g.isEmpty()) return FACTORY.createGeometryCollection();
        if (g instanceof Point) return FACTORY.createPoint(new Coordinate(((Point) g).getX(), ((Point) g).getY()));
        if (g instanceof Envelope) {
            Envelope e = (Envelope) g;
            if (e.getWidth() == 0 || e.getHeight() == 0) {
                return FACTORY.createLineString(new Coordinate[]{new Coordinate(e.getXMin(), e.getYMin()), new Coordinate(e.getXMax(), e.getYMax())});
            }
            return FACTORY.toGeometry(new org.locationtech.jts.geom.Envelope(e.getXMin(), e.getXMax(), e.getYMin(), e.getYMax()));
        }
        if (g instanceof MultiPoint) {
            MultiPoint m = (MultiPoint) g;
            Coordinate[] c = new Coordinate[m.getPointCount()];
            for (int i = 0; i < c.length; i++) c[i] = new Coordinate(m.getPoint(i).getX(), m.getPoint(i).getY());
            return FACTORY.createMultiPointFromCoords(c);
        }
        MultiPath path = (MultiPath) g;
        if (g instanceof Polyline) {
            List<LineString> lines = new ArrayList<>();
            for (int p = 0; p < path.getPathCount(); p++) {
                Coordinate[] c = coords(path.getPathPoints(p), false);
                if (c.length == 1) c = new Coordinate[]{c[0], c[0]};
                if (c.length >= 2) lines.add(FACTORY.createLineString(c));
            }
            return lines.size() == 1 ? lines.get(0) : FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
        }
        List<LinearRing> shells = new ArrayList<>();
        List<LinearRing> holes = new ArrayList<>();
        for (int p = 0; p < path.getPathCount(); p++) {
            Coordinate[] c = coords(path.getPathPoints(p), true);
            if (c.length < 4) continue;
            LinearRing ring = FACTORY.createLinearRing(c);
            if (Orientation.isCCW(c)) holes.add(ring);
            else shells.add(ring);
        }
        if (shells.isEmpty()) {
            shells.addAll(holes);
            holes.clear();
        }
        List<org.locationtech.jts.geom.Polygon> polygons = new ArrayList<>();
        for (LinearRing shell : shells) {
            org.locationtech.jts.geom.Polygon outer = FACTORY.createPolygon(shell);
            List<LinearRing> inner = new ArrayList<>();
            for (LinearRing hole : holes) if (outer.contains(hole.getInteriorPoint())) inner.add(hole);
            polygons.add(FACTORY.createPolygon(shell, inner.toArray(new LinearRing[0])));
        }
        if (polygons.isEmpty()) return FACTORY.createGeometryCollection();
        return polygons.size() == 1 ? polygons.get(0) : FACTORY.createMultiPolygon(polygons.toArray(new org.locationtech.jts.geom.Polygon[0]));
    }

    private static Coordinate[] coords(List<Point> points, boolean close) {
        List<Coordinate> list = new ArrayList<>();
        for (Point p : points) list.add(new Coordinate(p.getX(), p.getY()));
        if (close && list.size() >= 3 && !list.get(0).equals2D(list.get(list.size() - 1))) list.add(list.get(0));
        return list.toArray(new Coordinate[0]);
    }

    static Geometry fromJts(org.locationtech.jts.geom.Geometry g) {
        if (g instanceof org.locationtech.jts.geom.Point) {
            return g.isEmpty() ? new Point() : new Point(g.getCoordinate().x, g.getCoordinate().y);
        }
        if (g instanceof org.locationtech.jts.geom.MultiPoint) {
            MultiPoint m = new MultiPoint();
            for (Coordinate c : g.getCoordinates()) m.add(c.x, c.y);
            return m;
        }
        if (g instanceof LineString || g instanceof MultiLineString) {
            Polyline line = new Polyline();
            for (int i = 0; i < g.getNumGeometries(); i++) addPath(line, g.getGeometryN(i).getCoordinates(), false);
            return line;
        }
        if (g instanceof org.locationtech.jts.geom.Polygon || g instanceof MultiPolygon) {
            org.locationtech.jts.geom.Geometry n = g.norm(); // shells clockwise, holes counter-clockwise
            Polygon polygon = new Polygon();
            for (int i = 0; i < n.getNumGeometries(); i++) {
                org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) n.getGeometryN(i);
                if (p.isEmpty()) continue;
                addPath(polygon, p.getExteriorRing().getCoordinates(), true);
                for (int h = 0; h < p.getNumInteriorRing(); h++) addPath(polygon, p.getInteriorRingN(h).getCoordinates(), true);
            }
            return polygon;
        }
        if (g instanceof GeometryCollection) {
            int dim = g.getDimension();
            List<org.locationtech.jts.geom.Geometry> kept = new ArrayList<>();
            for (int i = 0; i < g.getNumGeometries(); i++) {
                if (g.getGeometryN(i).getDimension() == dim && !g.getGeometryN(i).isEmpty()) kept.add(g.getGeometryN(i));
            }
            return kept.isEmpty() ? new Polygon() : fromJts(FACTORY.buildGeometry(kept));
        }
        throw new IllegalArgumentException("unknown geometry " + g);
    }

    /** Adds a path; a ring's closing point is dropped (rings close implicitly). */
    private static void addPath(MultiPath target, Coordinate[] c, boolean ring) {
        int n = ring && c.length > 1 && c[0].equals2D(c[c.length - 1]) ? c.length - 1 : c.length;
        for (int i = 0; i < n; i++) {
            if (i == 0) target.startPath(c[i].x, c[i].y);
            else target.lineTo(c[i].x, c[i].y);
        }
    }
}
