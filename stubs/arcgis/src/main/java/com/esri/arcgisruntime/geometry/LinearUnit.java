// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a linear unit.
package com.esri.arcgisruntime.geometry;

public final class LinearUnit {
    private final LinearUnitId id;

    public LinearUnit(LinearUnitId id) {
        this.id = id;
    }

    public LinearUnitId getLinearUnitId() {
        return id;
    }

    public String getName() {
        return id.name().toLowerCase();
    }

    public double toMeters(double value) {
        return value * id.metres;
    }

    public double fromMeters(double metres) {
        return metres / id.metres;
    }

    public double convertTo(LinearUnit to, double value) {
        return to.fromMeters(toMeters(value));
    }
}
