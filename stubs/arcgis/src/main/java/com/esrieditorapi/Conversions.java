// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): converts to and from the SDK's geometries.
package com.esrieditorapi;

import com.esri.arcgisruntime.geometry.ImmutablePart;
import com.esri.arcgisruntime.geometry.Multipart;
import com.esri.arcgisruntime.geometry.Part;
import com.esri.arcgisruntime.geometry.PartCollection;
import com.esri.arcgisruntime.geometry.PointCollection;

import java.util.List;

public final class Conversions {
    private Conversions() {
    }

    public static com.esri.arcgisruntime.geometry.Geometry toRuntime(Geometry g, SpatialReference spatialReference) {
        com.esri.arcgisruntime.geometry.SpatialReference sr = spatialReference == null ? null
            : com.esri.arcgisruntime.geometry.SpatialReference.create(spatialReference.getID());
        if (g instanceof Point) {
            Point p = (Point) g;
            return new com.esri.arcgisruntime.geometry.Point(p.getX(), p.getY(), p.getZ(), sr);
        }
        if (g instanceof Envelope) {
            Envelope e = (Envelope) g;
            return new com.esri.arcgisruntime.geometry.Envelope(e.getXMin(), e.getYMin(), e.getXMax(), e.getYMax(), sr);
        }
        if (g instanceof MultiPoint) {
            PointCollection points = new PointCollection(sr);
            for (Point p : GeometryEngine.vertices(g)) points.add(p.getX(), p.getY());
            return new com.esri.arcgisruntime.geometry.Multipoint(points);
        }
        PartCollection parts = new PartCollection(sr);
        MultiPath path = (MultiPath) g;
        for (int i = 0; i < path.getPathCount(); i++) {
            Part part = new Part(sr);
            List<Point> points = path.getPathPoints(i);
            for (Point p : points) part.addPoint(p.getX(), p.getY());
            if (g instanceof Polygon && points.size() > 2) part.addPoint(points.get(0).getX(), points.get(0).getY());
            parts.add(part);
        }
        return g instanceof Polygon ? new com.esri.arcgisruntime.geometry.Polygon(parts) : new com.esri.arcgisruntime.geometry.Polyline(parts);
    }

    public static Geometry fromRuntime(com.esri.arcgisruntime.geometry.Geometry g) {
        if (g instanceof com.esri.arcgisruntime.geometry.Point) {
            com.esri.arcgisruntime.geometry.Point p = (com.esri.arcgisruntime.geometry.Point) g;
            return new Point(p.getX(), p.getY(), p.getZ());
        }
        if (g instanceof com.esri.arcgisruntime.geometry.Envelope) {
            com.esri.arcgisruntime.geometry.Envelope e = (com.esri.arcgisruntime.geometry.Envelope) g;
            return e.isEmpty() ? new Envelope() : new Envelope(e.getXMin(), e.getYMin(), e.getXMax(), e.getYMax());
        }
        if (g instanceof com.esri.arcgisruntime.geometry.Multipoint) {
            MultiPoint m = new MultiPoint();
            for (com.esri.arcgisruntime.geometry.Point p : ((com.esri.arcgisruntime.geometry.Multipoint) g).getPoints()) m.add(p.getX(), p.getY());
            return m;
        }
        boolean polygon = g instanceof com.esri.arcgisruntime.geometry.Polygon;
        MultiPath path = polygon ? new Polygon() : new Polyline();
        for (ImmutablePart part : ((Multipart) g).getParts()) {
            List<com.esri.arcgisruntime.geometry.Point> points = part.getPoints();
            int n = points.size();
            if (polygon && n > 1 && points.get(0).getX() == points.get(n - 1).getX() && points.get(0).getY() == points.get(n - 1).getY()) n--;
            for (int i = 0; i < n; i++) {
                if (i == 0) path.startPath(points.get(i).getX(), points.get(i).getY());
                else path.lineTo(points.get(i).getX(), points.get(i).getY());
            }
        }
        return path;
    }
}
