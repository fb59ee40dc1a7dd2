// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the licence states.
package com.esri.arcgisruntime.licensing;

public enum LicenseStatus { INVALID, EXPIRED, LOGIN_REQUIRED, VALID }
