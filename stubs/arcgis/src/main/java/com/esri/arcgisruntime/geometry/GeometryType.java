// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the kinds of geometry.
package com.esri.arcgisruntime.geometry;

public enum GeometryType {
    POINT, ENVELOPE, POLYLINE, POLYGON, MULTIPOINT, UNKNOWN
}
