// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): geometry operations, computed for real
// (planar ones with JTS; projection WGS84 <-> Web Mercator; geodetic ones on the WGS84 ellipsoid).
package com.esri.arcgisruntime.geometry;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.internal.Jts;
import org.locationtech.jts.algorithm.InteriorPointArea;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.operation.distance.DistanceOp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public final class GeometryEngine {
    private static final double R = 6378137.0;
    private static final double MAX_LAT = 85.0511287798066;

    private GeometryEngine() {
    }

    // ---- projection ----

    /** Projects between WGS84 (4326) and Web Mercator (3857); a geometry without a spatial reference takes the target's. */
    public static Geometry project(Geometry geometry, SpatialReference spatialReference) {
        if (geometry == null) return null;
        SpatialReference from = geometry.getSpatialReference();
        if (spatialReference == null) return geometry;
        if (from == null || from.equals(spatialReference)) return map(geometry, p -> p, spatialReference);
        int a = kind(from), b = kind(spatialReference);
        if (a == b) return map(geometry, p -> p, spatialReference);
        if (a == 4326 && b == 3857) return map(geometry, GeometryEngine::toMercator, spatialReference);
        if (a == 3857 && b == 4326) return map(geometry, GeometryEngine::toGeographic, spatialReference);
        throw new ArcGISRuntimeException("Projection from wkid " + from.getWkid() + " to wkid "
            + spatialReference.getWkid() + " is not supported");
    }

    private static int kind(SpatialReference sr) {
        // Any geographic spatial reference is treated as WGS84 here. Other geographic systems are
        // therefore relabelled or sent to Web Mercator with no datum transformation, and other
        // pairs throw below. The SDK projects between a wide range of coordinate systems.
        if (sr.isGeographic()) return 4326;
        if (sr.getWkid() == 3857) return 3857;
        return sr.getWkid();
    }

    private static Point toMercator(Point p) {
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, p.getY()));
        double x = Math.toRadians(p.getX()) * R;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * R;
        return new Point(x, y, p.getZ(), null);
    }

    private static Point toGeographic(Point p) {
        double lon = Math.toDegrees(p.getX() / R);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(p.getY() / R)) - Math.PI / 2);
        return new Point(lon, lat, p.getZ(), null);
    }

    private static Geometry map(Geometry g, UnaryOperator<Point> f, SpatialReference sr) {
        if (g instanceof Point) {
            Point p = f.apply((Point) g);
            return new Point(p.getX(), p.getY(), p.getZ(), ((Point) g).getM(), sr);
        }
        if (g instanceof Envelope) {
            Envelope e = (Envelope) g;
            Point min = f.apply(new Point(e.getXMin(), e.getYMin()));
            Point max = f.apply(new Point(e.getXMax(), e.getYMax()));
            return new Envelope(min.getX(), min.getY(), max.getX(), max.getY(), sr);
        }
        if (g instanceof Multipoint) {
            PointCollection points = new PointCollection(sr);
            for (Point p : ((Multipoint) g).getPoints()) points.add(f.apply(p));
            return new Multipoint(points);
        }
        PartCollection parts = new PartCollection(sr);
        for (ImmutablePart part : ((Multipart) g).getParts()) {
            Part p = new Part(sr);
            for (Point point : part.getPoints()) p.addPoint(f.apply(point));
            parts.add(p);
        }
        return g instanceof Polygon ? new Polygon(parts) : new Polyline(parts);
    }

    // ---- extents ----

    public static Envelope combineExtents(Geometry geometry1, Geometry geometry2) {
        List<Geometry> list = new ArrayList<>();
        list.add(geometry1);
        list.add(geometry2);
        return combineExtents(list);
    }

    /** The envelope around all geometries, in the spatial reference of the first. */
    public static Envelope combineExtents(Iterable<? extends Geometry> geometries) {
        SpatialReference sr = null;
        boolean first = true;
        double x1 = Double.NaN, y1 = Double.NaN, x2 = Double.NaN, y2 = Double.NaN;
        for (Geometry g : geometries) {
            if (g == null) continue;
            if (first) {
                sr = g.getSpatialReference();
                first = false;
            }
            Envelope e = project(g, sr).getExtent();
            if (e.isEmpty()) continue;
            x1 = Double.isNaN(x1) ? e.getXMin() : Math.min(x1, e.getXMin());
            y1 = Double.isNaN(y1) ? e.getYMin() : Math.min(y1, e.getYMin());
            x2 = Double.isNaN(x2) ? e.getXMax() : Math.max(x2, e.getXMax());
            y2 = Double.isNaN(y2) ? e.getYMax() : Math.max(y2, e.getYMax());
        }
        return new Envelope(x1, y1, x2, y2, sr);
    }

    // ---- planar operations ----

    public static Polygon buffer(Geometry geometry, double distance) {
        Geometry result = Jts.fromJts(Jts.toJts(geometry).buffer(distance), geometry.getSpatialReference());
        return result instanceof Polygon ? (Polygon) result : new Polygon(new PartCollection(geometry.getSpatialReference()));
    }

    /** Buffers by a distance on the ground: worked in Web Mercator with the scale at the geometry's latitude. */
    public static Polygon bufferGeodetic(Geometry geometry, double distance, LinearUnit distanceUnit,
                                         double maxDeviation, GeodeticCurveType curveType) {
        // This stub ignores maxDeviation and curveType and buffers in planar Web Mercator, scaled
        // by 1/cos of the latitude of the extent's centre. At latitude 60 the scale is 2, so 100 m
        // becomes a 200-unit Mercator buffer, which is only approximate away from that latitude.
        // The SDK builds a true geodesic buffer of the chosen curve type.
        SpatialReference sr = geometry.getSpatialReference() == null ? SpatialReferences.getWgs84() : geometry.getSpatialReference();
        Geometry mercator = project(project(geometry, sr), SpatialReferences.getWebMercator());
        Point centerLonLat = (Point) project(geometry.getExtent().getCenter(), SpatialReferences.getWgs84());
        double metres = distanceUnit == null ? distance : distanceUnit.toMeters(distance);
        double scale = 1 / Math.cos(Math.toRadians(centerLonLat.getY()));
        return (Polygon) project(buffer(mercator, metres * scale), sr);
    }

    public static double distanceBetween(Geometry geometry1, Geometry geometry2) {
        return Jts.toJts(geometry1).distance(Jts.toJts(same(geometry1, geometry2)));
    }

    public static double length(Geometry geometry) {
        return Jts.toJts(geometry instanceof Polygon ? ((Polygon) geometry).toPolyline() : geometry).getLength();
    }

    public static double area(Geometry geometry) {
        return Jts.toJts(geometry).getArea();
    }

    public static boolean intersects(Geometry geometry1, Geometry geometry2) {
        return Jts.toJts(geometry1).intersects(Jts.toJts(same(geometry1, geometry2)));
    }

    public static boolean contains(Geometry container, Geometry within) {
        return Jts.toJts(container).contains(Jts.toJts(same(container, within)));
    }

    public static boolean within(Geometry within, Geometry container) {
        return contains(container, within);
    }

    public static boolean touches(Geometry geometry1, Geometry geometry2) {
        return Jts.toJts(geometry1).touches(Jts.toJts(same(geometry1, geometry2)));
    }

    public static boolean crosses(Geometry geometry1, Geometry geometry2) {
        return Jts.toJts(geometry1).crosses(Jts.toJts(same(geometry1, geometry2)));
    }

    public static boolean overlaps(Geometry geometry1, Geometry geometry2) {
        return Jts.toJts(geometry1).overlaps(Jts.toJts(same(geometry1, geometry2)));
    }

    public static boolean disjoint(Geometry geometry1, Geometry geometry2) {
        return !intersects(geometry1, geometry2);
    }

    public static boolean equals(Geometry geometry1, Geometry geometry2) {
        return Jts.toJts(geometry1).equalsTopo(Jts.toJts(same(geometry1, geometry2)));
    }

    /** Tests a DE-9IM relation, e.g. "T********" for any interior interaction. */
    public static boolean relate(Geometry geometry1, Geometry geometry2, String relation) {
        return Jts.toJts(geometry1).relate(Jts.toJts(same(geometry1, geometry2)), relation);
    }

    public static Geometry union(Geometry geometry1, Geometry geometry2) {
        return Jts.fromJts(Jts.toJts(geometry1).union(Jts.toJts(same(geometry1, geometry2))), geometry1.getSpatialReference());
    }

    public static Geometry union(Iterable<? extends Geometry> geometries) {
        Geometry result = null;
        for (Geometry g : geometries) result = result == null ? g : union(result, g);
        return result;
    }

    public static Geometry intersection(Geometry geometry1, Geometry geometry2) {
        return Jts.fromJts(Jts.toJts(geometry1).intersection(Jts.toJts(same(geometry1, geometry2))), geometry1.getSpatialReference());
    }

    public static Geometry difference(Geometry geometry1, Geometry geometry2) {
        return Jts.fromJts(Jts.toJts(geometry1).difference(Jts.toJts(same(geometry1, geometry2))), geometry1.getSpatialReference());
    }

    public static Geometry simplify(Geometry geometry) {
        // Only polygons are simplified in this stub, by a zero-width JTS buffer; polylines and
        // multipoints come back unchanged. The SDK simplifies those geometry types too.
        if (geometry instanceof Polygon) {
            return Jts.fromJts(Jts.toJts(geometry).buffer(0), geometry.getSpatialReference());
        }
        return geometry;
    }

    public static boolean isSimple(Geometry geometry) {
        // This stub answers with JTS validity, which is not the SDK's Esri simplicity test. For
        // example, JTS ignores ring orientation, so a polygon whose outer ring runs
        // counterclockwise reports true here, while Esri's rules want outer rings clockwise.
        return Jts.toJts(geometry).isValid();
    }

    public static Point labelPoint(Polygon polygon) {
        Coordinate c = InteriorPointArea.getInteriorPoint(Jts.toJts(polygon));
        return c == null ? polygon.getExtent().getCenter() : new Point(c.x, c.y, polygon.getSpatialReference());
    }

    /** The point of the geometry nearest to the given point (planar). */
    public static ProximityResult nearestCoordinate(Geometry geometry, Point point) {
        Point p = (Point) same(geometry, point);
        Coordinate[] nearest = DistanceOp.nearestPoints(Jts.toJts(geometry), Jts.toJts(p));
        Point c = new Point(nearest[0].x, nearest[0].y, geometry.getSpatialReference());
        // In this stub the part index and point index are always 0. The SDK reports where on the
        // geometry the nearest coordinate lies.
        return new ProximityResult(c, nearest[0].distance(nearest[1]), 0, 0);
    }

    /** The vertex of the geometry nearest to the given point, with its part and point index. */
    public static ProximityResult nearestVertex(Geometry geometry, Point point) {
        Point p = (Point) same(geometry, point);
        List<List<Point>> parts = new ArrayList<>();
        if (geometry instanceof Multipart) {
            for (ImmutablePart part : ((Multipart) geometry).getParts()) parts.add(part.getPoints());
        } else if (geometry instanceof Multipoint) {
            parts.add(((Multipoint) geometry).getPoints());
        } else if (geometry instanceof Point) {
            parts.add(List.of((Point) geometry));
        }
        ProximityResult best = null;
        for (int i = 0; i < parts.size(); i++) {
            for (int j = 0; j < parts.get(i).size(); j++) {
                Point v = parts.get(i).get(j);
                double d = Math.hypot(v.getX() - p.getX(), v.getY() - p.getY());
                if (best == null || d < best.getDistance()) best = new ProximityResult(v, d, i, j);
            }
        }
        return best;
    }

    private static Geometry same(Geometry reference, Geometry other) {
        SpatialReference sr = reference.getSpatialReference();
        return sr == null || other.getSpatialReference() == null ? other : project(other, sr);
    }

    // ---- geodetic operations (WGS84 ellipsoid, Vincenty's formulae) ----

    public static GeodeticDistanceResult distanceGeodetic(Point point1, Point point2, LinearUnit distanceUnit,
                                                          AngularUnit azimuthUnit, GeodeticCurveType curveType) {
        // curveType is ignored here, and the result is always the Vincenty geodesic on WGS84. For
        // nearly antipodal points, where 100 rounds do not converge, both azimuths come back as 0.
        // The SDK honours the requested curve type.
        Point a = (Point) project(point1, SpatialReferences.getWgs84());
        Point b = (Point) project(point2, SpatialReferences.getWgs84());
        double[] r = vincenty(a.getY(), a.getX(), b.getY(), b.getX());
        LinearUnit lu = distanceUnit == null ? new LinearUnit(LinearUnitId.METERS) : distanceUnit;
        AngularUnit au = azimuthUnit == null ? new AngularUnit(AngularUnitId.DEGREES) : azimuthUnit;
        return new GeodeticDistanceResult(lu.fromMeters(r[0]), lu, au.fromRadians(r[1]), au.fromRadians(r[2]), au);
    }

    public static double lengthGeodetic(Geometry geometry, LinearUnit lengthUnit, GeodeticCurveType curveType) {
        // curveType is ignored here as well: each part is summed as geodesic segments, so a
        // loxodrome or any other curve type still gives the geodesic length.
        Geometry g = project(geometry instanceof Polygon ? ((Polygon) geometry).toPolyline() : geometry, SpatialReferences.getWgs84());
        double metres = 0;
        if (g instanceof Multipart) {
            for (ImmutablePart part : ((Multipart) g).getParts()) {
                List<Point> pts = part.getPoints();
                for (int i = 1; i < pts.size(); i++) {
                    metres += vincenty(pts.get(i - 1).getY(), pts.get(i - 1).getX(), pts.get(i).getY(), pts.get(i).getX())[0];
                }
            }
        }
        return lengthUnit == null ? metres : lengthUnit.fromMeters(metres);
    }

    /** Distance in metres, forward and back azimuths in radians, between two lat/lon points in degrees. */
    static double[] vincenty(double lat1, double lon1, double lat2, double lon2) {
        double a = 6378137.0, f = 1 / 298.257223563, b = a * (1 - f);
        double L = Math.toRadians(lon2 - lon1);
        double U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
        double U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
        double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1), sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);
        double lambda = L, lambdaP, sinSigma, cosSigma, sigma, sinAlpha, cos2Alpha, cos2SigmaM;
        int iterations = 100;
        do {
            double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
            sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
                + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
            if (sinSigma == 0) return new double[]{0, 0, 0};
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cos2Alpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cos2Alpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cos2Alpha;
            double C = f / 16 * cos2Alpha * (4 + f * (4 - 3 * cos2Alpha));
            lambdaP = lambda;
            lambda = L + (1 - C) * f * sinAlpha
                * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        } while (Math.abs(lambda - lambdaP) > 1e-12 && --iterations > 0);
        if (iterations == 0) {
            // nearly antipodal points: fall back to the great circle on the mean sphere
            double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
            double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(L / 2), 2);
            return new double[]{2 * 6371008.8 * Math.asin(Math.sqrt(h)), 0, 0};
        }
        double uSq = cos2Alpha * (a * a - b * b) / (b * b);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
            - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        double s = b * A * (sigma - deltaSigma);
        double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
        double az1 = Math.atan2(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
        double az2 = Math.atan2(cosU1 * sinLambda, -sinU1 * cosU2 + cosU1 * sinU2 * cosLambda);
        return new double[]{s, az1, az2};
    }
}
