// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a change of load state.
package com.esri.arcgisruntime.loadable;

public final class LoadStatusChangedEvent {
    private final Loadable source;
    private final LoadStatus newLoadStatus;

    public LoadStatusChangedEvent(Loadable source, LoadStatus newLoadStatus) {
        this.source = source;
        this.newLoadStatus = newLoadStatus;
    }

    public Loadable getSource() {
        return source;
    }

    public LoadStatus getNewLoadStatus() {
        return newLoadStatus;
    }
}
