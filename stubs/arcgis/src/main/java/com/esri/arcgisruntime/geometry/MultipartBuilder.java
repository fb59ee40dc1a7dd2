// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): builds polylines and polygons from parts.
package com.esri.arcgisruntime.geometry;

public abstract class MultipartBuilder extends GeometryBuilder {
    private final PartCollection parts;

    MultipartBuilder(SpatialReference spatialReference) {
        super(spatialReference);
        this.parts = new PartCollection(spatialReference);
    }

    public PartCollection getParts() {
        return parts;
    }

    public void setParts(PartCollection newParts) {
        parts.clear();
        parts.addAll(newParts);
    }

    public int addPart(Part part) {
        parts.add(part);
        return parts.size() - 1;
    }

    /** Adds the point to the last part (a new part when there is none). */
    public void addPoint(Point point) {
        if (parts.isEmpty()) parts.add(new Part(getSpatialReference()));
        parts.get(parts.size() - 1).addPoint(point);
    }

    public void addPoint(double x, double y) {
        addPoint(new Point(x, y, getSpatialReference()));
    }

    @Override
    public boolean isEmpty() {
        for (Part p : parts) if (!p.isEmpty()) return false;
        return true;
    }

    @Override
    public void replaceGeometry(Geometry geometry) {
        parts.clear();
        if (geometry == null) return;
        Geometry g = geometry.getSpatialReference() != null && getSpatialReference() != null
            && !geometry.getSpatialReference().equals(getSpatialReference())
            ? GeometryEngine.project(geometry, getSpatialReference()) : geometry;
        if (g instanceof Multipart) {
            for (ImmutablePart part : ((Multipart) g).getParts()) {
                parts.add(new Part(part.getPoints(), getSpatialReference()));
            }
        } else if (g instanceof Point) {
            addPoint((Point) g);
        } else if (g instanceof Multipoint) {
            for (Point p : ((Multipoint) g).getPoints()) addPoint(p);
        } else if (g instanceof Envelope && !g.isEmpty()) {
            Envelope e = (Envelope) g;
            Part ring = new Part(getSpatialReference());
            ring.addPoint(e.getXMin(), e.getYMin());
            ring.addPoint(e.getXMin(), e.getYMax());
            ring.addPoint(e.getXMax(), e.getYMax());
            ring.addPoint(e.getXMax(), e.getYMin());
            parts.add(ring);
        }
    }
}
