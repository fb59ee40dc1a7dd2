// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a facility (building) with levels.
package com.esri.arcgisruntime.mapping.floor;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.List;

public final class FloorFacility {
    private final String facilityId;
    private final String name;
    private final Geometry geometry;
    private final List<FloorLevel> levels;

    public FloorFacility(String facilityId, String name, Geometry geometry, List<FloorLevel> levels) {
        this.facilityId = facilityId;
        this.name = name;
        this.geometry = geometry;
        this.levels = levels;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public String getName() {
        return name;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public List<FloorLevel> getLevels() {
        return levels;
    }
}
