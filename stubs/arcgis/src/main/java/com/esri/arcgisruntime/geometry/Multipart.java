// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of polylines and polygons.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Never overrides hasZ, so it stays false even when the points carry z, unlike the SDK's z-aware
 * polylines and polygons.
 */
public abstract class Multipart extends Geometry {
    private final ImmutablePartCollection parts;

    Multipart(Iterable<? extends Iterable<Point>> parts, SpatialReference spatialReference) {
        super(spatialReference);
        List<ImmutablePart> list = new ArrayList<>();
        for (Iterable<Point> part : parts) list.add(new ImmutablePart(part, spatialReference));
        this.parts = new ImmutablePartCollection(list, spatialReference);
    }

    static List<List<Point>> pointsOf(PartCollection parts) {
        List<List<Point>> result = new ArrayList<>();
        for (Part p : parts) result.add(p.getPoints());
        return result;
    }

    public ImmutablePartCollection getParts() {
        return parts;
    }

    /** All points of all parts, in order. */
    public List<Point> getAllPoints() {
        List<Point> all = new ArrayList<>();
        for (ImmutablePart p : parts) all.addAll(p.getPoints());
        return all;
    }

    @Override
    public boolean isEmpty() {
        for (ImmutablePart p : parts) if (!p.isEmpty()) return false;
        return true;
    }

    @Override
    public Envelope getExtent() {
        return Envelope.of(getAllPoints(), getSpatialReference());
    }
}
