// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): linear units with their size in metres.
package com.esri.arcgisruntime.geometry;

public enum LinearUnitId {
    METERS(1.0), KILOMETERS(1000.0), CENTIMETERS(0.01), MILLIMETERS(0.001), FEET(0.3048), INCHES(0.0254),
    YARDS(0.9144), MILES(1609.344), NAUTICAL_MILES(1852.0), US_SURVEY_FEET(1200.0 / 3937.0), OTHER(1.0);

    final double metres;

    LinearUnitId(double metres) {
        this.metres = metres;
    }
}
