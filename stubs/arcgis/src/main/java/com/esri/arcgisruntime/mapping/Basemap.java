// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a basemap: its layers are kept but never drawn (the map view has a blank background).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.internal.LoadableBase;
import com.esri.arcgisruntime.internal.ObservableList;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.portal.PortalItem;
import com.esri.arcgisruntime.util.ListenableList;

public class Basemap extends LoadableBase {
    private final ListenableList<Layer> baseLayers = new ObservableList<>();
    private final ListenableList<Layer> referenceLayers = new ObservableList<>();
    private final Item item;
    private String name = "";

    public Basemap() {
        this.item = null;
    }

    public Basemap(Layer baseLayer) {
        this.item = null;
        baseLayers.add(baseLayer);
    }

    public Basemap(Iterable<Layer> baseLayers, Iterable<Layer> referenceLayers) {
        this.item = null;
        if (baseLayers != null) baseLayers.forEach(this.baseLayers::add);
        if (referenceLayers != null) referenceLayers.forEach(this.referenceLayers::add);
    }

    public Basemap(PortalItem item) {
        this.item = item;
    }

    @Override
    protected void onLoad() {
        if (item instanceof PortalItem) {
            PortalItem portalItem = (PortalItem) item;
            portalItem.loadAsync();
            if (portalItem.getLoadError() != null) throw portalItem.getLoadError();
            if (name.isEmpty()) name = portalItem.getTitle();
        }
        for (Layer l : baseLayers) l.loadAsync();
        for (Layer l : referenceLayers) l.loadAsync();
    }

    public ListenableList<Layer> getBaseLayers() {
        return baseLayers;
    }

    public ListenableList<Layer> getReferenceLayers() {
        return referenceLayers;
    }

    public Item getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Basemap copy() {
        Basemap copy = item instanceof PortalItem ? new Basemap((PortalItem) item) : new Basemap();
        // The copy shares this basemap's layer objects, whereas the SDK's copy gets copies of the
        // layers.
        copy.baseLayers.addAll(baseLayers);
        copy.referenceLayers.addAll(referenceLayers);
        copy.name = name;
        return copy;
    }
}
