// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): an angular unit.
package com.esri.arcgisruntime.geometry;

public final class AngularUnit {
    private final AngularUnitId id;

    public AngularUnit(AngularUnitId id) {
        this.id = id;
    }

    public AngularUnitId getAngularUnitId() {
        return id;
    }

    public double toRadians(double value) {
        return value * id.radians;
    }

    public double fromRadians(double radians) {
        return radians / id.radians;
    }
}
