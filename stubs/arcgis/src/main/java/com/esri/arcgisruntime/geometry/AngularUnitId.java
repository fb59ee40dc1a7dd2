// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): angular units with their size in radians.
package com.esri.arcgisruntime.geometry;

public enum AngularUnitId {
    DEGREES(Math.PI / 180.0), RADIANS(1.0), GRADS(Math.PI / 200.0), MINUTES(Math.PI / 10800.0),
    SECONDS(Math.PI / 648000.0), OTHER(1.0);

    final double radians;

    AngularUnitId(double radians) {
        this.radians = radians;
    }
}
