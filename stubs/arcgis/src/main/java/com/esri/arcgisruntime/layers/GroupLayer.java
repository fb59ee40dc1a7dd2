// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a layer that holds other layers.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.internal.ObservableList;
import com.esri.arcgisruntime.util.ListenableList;

public class GroupLayer extends Layer {
    private final ListenableList<Layer> layers = new ObservableList<>();

    public GroupLayer() {
    }

    public GroupLayer(Iterable<Layer> layers) {
        layers.forEach(this.layers::add);
    }

    @Override
    protected void onLoad() {
        for (Layer l : layers) l.loadAsync();
    }

    public ListenableList<Layer> getLayers() {
        return layers;
    }
}
