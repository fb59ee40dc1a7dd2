// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the facilities and levels of a floor-aware map.
package com.esri.arcgisruntime.mapping.floor;

import com.esri.arcgisruntime.internal.LoadableBase;

import java.util.ArrayList;
import java.util.List;

public final class FloorManager extends LoadableBase {
    private final List<FloorFacility> facilities;

    public FloorManager(List<FloorFacility> facilities) {
        this.facilities = facilities;
    }

    @Override
    protected void onLoad() {
    }

    public List<FloorFacility> getFacilities() {
        return facilities;
    }

    public List<FloorLevel> getLevels() {
        List<FloorLevel> levels = new ArrayList<>();
        for (FloorFacility f : facilities) levels.addAll(f.getLevels());
        return levels;
    }
}
