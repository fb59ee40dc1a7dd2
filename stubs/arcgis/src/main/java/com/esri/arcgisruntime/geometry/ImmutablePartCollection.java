// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the parts of a polyline or polygon.
package com.esri.arcgisruntime.geometry;

import java.util.AbstractList;
import java.util.List;

public final class ImmutablePartCollection extends AbstractList<ImmutablePart> {
    private final List<ImmutablePart> parts;
    private final SpatialReference spatialReference;

    ImmutablePartCollection(List<ImmutablePart> parts, SpatialReference spatialReference) {
        this.parts = parts;
        this.spatialReference = spatialReference;
    }

    @Override
    public ImmutablePart get(int index) {
        return parts.get(index);
    }

    @Override
    public int size() {
        return parts.size();
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
