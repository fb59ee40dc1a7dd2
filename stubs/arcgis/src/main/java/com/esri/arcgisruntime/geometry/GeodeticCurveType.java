// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): how geodetic lines run.
package com.esri.arcgisruntime.geometry;

public enum GeodeticCurveType {
    GEODESIC, LOXODROME, GREAT_ELLIPTIC, NORMAL_SECTION, SHAPE_PRESERVING
}
