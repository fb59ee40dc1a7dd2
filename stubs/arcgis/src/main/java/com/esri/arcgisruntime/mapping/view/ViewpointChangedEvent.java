// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the viewpoint of a map view changed.
package com.esri.arcgisruntime.mapping.view;

public final class ViewpointChangedEvent {
    private final MapView source;

    public ViewpointChangedEvent(MapView source) {
        this.source = source;
    }

    public MapView getSource() {
        return source;
    }
}
