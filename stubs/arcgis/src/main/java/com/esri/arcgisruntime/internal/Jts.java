// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): converts geometries to and from JTS.
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.ImmutablePart;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.Part;
import com.esri.arcgisruntime.geometry.PartCollection;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;

import java.util.ArrayList;
import java.util.List;

public final class Jts {
    public static final GeometryFactory FACTORY = new GeometryFactory();

    private Jts() {
    }

    public static org.locationtech.jts.geom.Geometry toJts(Geometry g) {
        if (g == null || g.isEmpty()) return FACTORY.createGeometryCollection();
        if (g instanceof Point) {
            Point p = (Point) g;
            return FACTORY.createPoint(new Coordinate(p.getX(), p.getY()));
        }
        if (g instanceof Multipoint) {
            List<Point> points = ((Multipoint) g).getPoints();
            return FACTORY.createMultiPointFromCoords(coords(points, false));
        }
        if (g instanceof Envelope) {
            Envelope e = (Envelope) g;
            if (e.getWidth() == 0 || e.getHeight() == 0) {
                return FACTORY.createLineString(new Coordinate[]{
                    new Coordinate(e.getXMin(), e.getYMin()), new Coordinate(e.getXMax(), e.getYMax())});
            }
            return FACTORY.toGeometry(new org.locationtech.jts.geom.Envelope(e.getXMin(), e.getXMax(), e.getYMin(), e.getYMax()));
        }
        if (g instanceof Polyline) {
            List<LineString> lines = new ArrayList<>();
            for (ImmutablePart part : ((Polyline) g).getParts()) {
                Coordinate[] c = coords(part.getPoints(), false);
                if (c.length == 1) c = new Coordinate[]{c[0], c[0]};
                if (c.length >= 2) lines.add(FACTORY.createLineString(c));
            }
            return lines.size() == 1 ? lines.get(0) : FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
        }
        if (g instanceof Polygon) {
            return polygonToJts((Polygon) g);
        }
        throw new IllegalArgumentException("unknown geometry " + g);
    }

    private static org.locationtech.jts.geom.Geometry polygonToJts(Polygon polygon) {
        List<LinearRing> shells = new ArrayList<>();
        List<LinearRing> holes = new ArrayList<>();
        List<LineString> degenerate = new ArrayList<>();
        for (ImmutablePart part : polygon.getParts()) {
            Coordinate[] c = coords(part.getPoints(), true);
            if (c.length < 4) {
                if (c.length >= 2) degenerate.add(FACTORY.createLineString(c));
                continue;
            }
            LinearRing ring = FACTORY.createLinearRing(c);
            // Esri rings: outer rings run clockwise, holes counter-clockwise
            if (Orientation.isCCW(c)) holes.add(ring);
            else shells.add(ring);
        }
        if (shells.isEmpty()) {
            shells.addAll(holes);
            holes.clear();
        }
        if (shells.isEmpty()) {
            if (degenerate.isEmpty()) return FACTORY.createGeometryCollection();
            return degenerate.size() == 1 ? degenerate.get(0)
                : FACTORY.createMultiLineString(degenerate.toArray(new LineString[0]));
        }
        List<org.locationtech.jts.geom.Polygon> polygons = new ArrayList<>();
        List<List<LinearRing>> holesOf = new ArrayList<>();
        for (LinearRing shell : shells) holesOf.add(new ArrayList<>());
        for (LinearRing hole : holes) {
            for (int i = 0; i < shells.size(); i++) {
                if (FACTORY.createPolygon(shells.get(i)).contains(hole.getInteriorPoint())) {
                    holesOf.get(i).add(hole);
                    break;
                }
            }
        }
        for (int i = 0; i < shells.size(); i++) {
            polygons.add(FACTORY.createPolygon(shells.get(i), holesOf.get(i).toArray(new LinearRing[0])));
        }
        return polygons.size() == 1 ? polygons.get(0)
            : FACTORY.createMultiPolygon(polygons.toArray(new org.locationtech.jts.geom.Polygon[0]));
    }

    private static Coordinate[] coords(List<Point> points, boolean close) {
        List<Coordinate> list = new ArrayList<>();
        for (Point p : points) list.add(new Coordinate(p.getX(), p.getY()));
        if (close && list.size() >= 3 && !list.get(0).equals2D(list.get(list.size() - 1))) list.add(list.get(0));
        return list.toArray(new Coordinate[0]);
    }

    public static Geometry fromJts(org.locationtech.jts.geom.Geometry g, SpatialReference sr) {
        if (g instanceof org.locationtech.jts.geom.Point) {
            if (g.isEmpty()) return new Point(Double.NaN, Double.NaN, sr);
            return new Point(g.getCoordinate().x, g.getCoordinate().y, sr);
        }
        if (g instanceof MultiPoint) {
            PointCollection points = new PointCollection(sr);
            for (Coordinate c : g.getCoordinates()) points.add(c.x, c.y);
            return new Multipoint(points);
        }
        if (g instanceof LineString || g instanceof MultiLineString) {
            PartCollection parts = new PartCollection(sr);
            for (int i = 0; i < g.getNumGeometries(); i++) parts.add(part(g.getGeometryN(i).getCoordinates(), sr));
            return new Polyline(parts);
        }
        if (g instanceof org.locationtech.jts.geom.Polygon || g instanceof MultiPolygon) {
            org.locationtech.jts.geom.Geometry n = g.norm(); // shells clockwise, holes counter-clockwise
            PartCollection parts = new PartCollection(sr);
            for (int i = 0; i < n.getNumGeometries(); i++) {
                org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) n.getGeometryN(i);
                if (p.isEmpty()) continue;
                parts.add(part(p.getExteriorRing().getCoordinates(), sr));
                for (int h = 0; h < p.getNumInteriorRing(); h++) parts.add(part(p.getInteriorRingN(h).getCoordinates(), sr));
            }
            return new Polygon(parts);
        }
        if (g instanceof GeometryCollection) {
            // keep the parts of the highest dimension
            int dim = g.getDimension();
            List<org.locationtech.jts.geom.Geometry> kept = new ArrayList<>();
            for (int i = 0; i < g.getNumGeometries(); i++) {
                if (g.getGeometryN(i).getDimension() == dim && !g.getGeometryN(i).isEmpty()) kept.add(g.getGeometryN(i));
            }
            if (kept.isEmpty()) return new Polygon(new PartCollection(sr));
            return fromJts(FACTORY.buildGeometry(kept), sr);
        }
        throw new IllegalArgumentException("unknown geometry " + g);
    }

    private static Part part(Coordinate[] coordinates, SpatialReference sr) {
        Part part = new Part(sr);
        for (Coordinate c : coordinates) part.addPoint(c.x, c.y);
        return part;
    }
}
