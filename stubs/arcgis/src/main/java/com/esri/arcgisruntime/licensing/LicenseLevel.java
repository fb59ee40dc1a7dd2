// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the licence levels.
package com.esri.arcgisruntime.licensing;

public enum LicenseLevel { DEVELOPER, LITE, BASIC, STANDARD, ADVANCED }
