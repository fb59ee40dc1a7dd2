// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): geometry operations computed for real (with JTS); WKT and Esri JSON in and out.
package com.esrieditorapi;

import com.esri.arcgisruntime.internal.EsriGeometryJson;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

import java.util.ArrayList;
import java.util.List;

public final class GeometryEngine {
    private GeometryEngine() {
    }

    /** A planar buffer, distance in the units of the spatial reference. */
    public static Polygon buffer(Geometry geometry, SpatialReference spatialReference, double distance) {
        Geometry result = EditorJts.fromJts(EditorJts.toJts(geometry).buffer(distance));
        return result instanceof Polygon ? (Polygon) result : new Polygon();
    }

    public static boolean intersects(Geometry geometry1, Geometry geometry2, SpatialReference spatialReference) {
        return EditorJts.toJts(geometry1).intersects(EditorJts.toJts(geometry2));
    }

    public static boolean contains(Geometry container, Geometry contained, SpatialReference spatialReference) {
        return EditorJts.toJts(container).contains(EditorJts.toJts(contained));
    }

    public static boolean within(Geometry inner, Geometry outer, SpatialReference spatialReference) {
        return EditorJts.toJts(inner).within(EditorJts.toJts(outer));
    }

    public static boolean disjoint(Geometry geometry1, Geometry geometry2, SpatialReference spatialReference) {
        return EditorJts.toJts(geometry1).disjoint(EditorJts.toJts(geometry2));
    }

    public static boolean equals(Geometry geometry1, Geometry geometry2, SpatialReference spatialReference) {
        return EditorJts.toJts(geometry1).equalsTopo(EditorJts.toJts(geometry2));
    }

    public static double distance(Geometry geometry1, Geometry geometry2, SpatialReference spatialReference) {
        return EditorJts.toJts(geometry1).distance(EditorJts.toJts(geometry2));
    }

    public static Geometry union(Geometry[] geometries, SpatialReference spatialReference) {
        org.locationtech.jts.geom.Geometry result = null;
        for (Geometry g : geometries) result = result == null ? EditorJts.toJts(g) : result.union(EditorJts.toJts(g));
        return result == null ? new Polygon() : EditorJts.fromJts(result);
    }

    public static Geometry intersect(Geometry geometry1, Geometry geometry2, SpatialReference spatialReference) {
        return EditorJts.fromJts(EditorJts.toJts(geometry1).intersection(EditorJts.toJts(geometry2)));
    }

    public static Geometry difference(Geometry geometry1, Geometry geometry2, SpatialReference spatialReference) {
        return EditorJts.fromJts(EditorJts.toJts(geometry1).difference(EditorJts.toJts(geometry2)));
    }

    /** The centroid of the geometry (the center of its envelope for a point set). */
    public static Point getCentroid(Geometry geometry) {
        if (geometry == null || geometry.isEmpty()) return new Point();
        org.locationtech.jts.geom.Point c = EditorJts.toJts(geometry).getCentroid();
        return c.isEmpty() ? new Point() : new Point(c.getX(), c.getY());
    }

    public static String geometryToWkt(Geometry geometry, int exportFlags) {
        if (geometry == null || geometry.isEmpty()) {
            switch (geometry == null ? Geometry.Type.Unknown : geometry.getType()) {
                case Point:
                    return "POINT EMPTY";
                case MultiPoint:
                    return "MULTIPOINT EMPTY";
                case Line:
                case Polyline:
                    return "LINESTRING EMPTY";
                default:
                    return "POLYGON EMPTY";
            }
        }
        return new WKTWriter().write(EditorJts.toJts(geometry));
    }

    /** Reads WKT; the type, when not Unknown, asks for that kind (a polygon WKT read as Polyline gives its rings). */
    public static Geometry wktToGeometry(String wkt, int importFlags, Geometry.Type type) {
        org.locationtech.jts.geom.Geometry g;
        try {
            g = new WKTReader(EditorJts.FACTORY).read(wkt);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid WKT: " + wkt, e);
        }
        Geometry result = EditorJts.fromJts(g);
        if (type == Geometry.Type.Polyline && result instanceof Polygon) return ((Polygon) result).boundaryPolyline();
        if (type == Geometry.Type.Envelope && !(result instanceof Envelope)) {
            Envelope e = new Envelope();
            result.queryEnvelope(e);
            return e;
        }
        return result;
    }

    /** Esri JSON with spatialReference.wkid. */
    public static String geometryToJson(SpatialReference spatialReference, Geometry geometry) {
        return EsriGeometryJson.toJson(Conversions.toRuntime(geometry, spatialReference));
    }

    public static String geometryToJson(int wkid, Geometry geometry) {
        return geometryToJson(SpatialReference.create(wkid), geometry);
    }

    public static MapGeometry jsonToGeometry(String json) {
        com.esri.arcgisruntime.geometry.Geometry g = EsriGeometryJson.fromJson(json, null);
        SpatialReference sr = g.getSpatialReference() == null ? null : SpatialReference.create(g.getSpatialReference().getWkid());
        return new MapGeometry(Conversions.fromRuntime(g), sr);
    }

    /** All vertices of a geometry (an envelope gives its four corners). */
    static List<Point> vertices(Geometry g) {
        List<Point> points = new ArrayList<>();
        if (g instanceof Point && !g.isEmpty()) points.add((Point) g);
        if (g instanceof MultiVertexGeometry) for (Point p : ((MultiVertexGeometry) g).points) points.add(p);
        return points;
    }
}
