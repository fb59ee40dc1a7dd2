// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): listens to load state changes.
package com.esri.arcgisruntime.loadable;

public interface LoadStatusChangedListener {
    void loadStatusChanged(LoadStatusChangedEvent event);
}
