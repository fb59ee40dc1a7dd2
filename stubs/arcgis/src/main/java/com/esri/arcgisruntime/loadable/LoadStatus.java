// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the load states of a Loadable.
package com.esri.arcgisruntime.loadable;

public enum LoadStatus {
    LOADED, LOADING, FAILED_TO_LOAD, NOT_LOADED
}
