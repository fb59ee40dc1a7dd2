// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): listens to viewpoint changes.
package com.esri.arcgisruntime.mapping.view;

public interface ViewpointChangedListener {
    void viewpointChanged(ViewpointChangedEvent event);
}
