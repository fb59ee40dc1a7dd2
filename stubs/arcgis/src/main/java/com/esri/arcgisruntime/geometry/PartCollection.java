// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the parts of a multipart being built.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;

public class PartCollection extends ArrayList<Part> {
    private final SpatialReference spatialReference;

    public PartCollection(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public PartCollection(Part part) {
        this(part.getSpatialReference());
        add(part);
    }

    public PartCollection(Iterable<Part> parts, SpatialReference spatialReference) {
        this(spatialReference);
        for (Part p : parts) add(p);
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
