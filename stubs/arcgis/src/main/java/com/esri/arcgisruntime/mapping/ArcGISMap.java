// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a map: a basemap (never drawn) and operational layers; a web map's layers come from the seed file.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.LayerRef;
import com.esri.arcgisruntime.internal.LoadableBase;
import com.esri.arcgisruntime.internal.ObservableList;
import com.esri.arcgisruntime.internal.SeedStore;
import com.esri.arcgisruntime.internal.WebMapDef;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.GroupLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.floor.FloorManager;
import com.esri.arcgisruntime.portal.Portal;
import com.esri.arcgisruntime.portal.PortalItem;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArcGISMap extends LoadableBase {
    private final ListenableList<Layer> operationalLayers = new ObservableList<>();
    private final PortalItem item;
    private Basemap basemap = new Basemap();
    private SpatialReference spatialReference;
    private Viewpoint initialViewpoint;
    private double minScale;
    private double maxScale;

    public ArcGISMap() {
        this.item = null;
    }

    public ArcGISMap(SpatialReference spatialReference) {
        this.item = null;
        this.spatialReference = spatialReference;
    }

    public ArcGISMap(Basemap basemap) {
        this.item = null;
        this.basemap = basemap;
    }

    public ArcGISMap(PortalItem item) {
        this.item = item;
    }

    /** A web map by its item URL (…/items/ID or …?webmap=ID / ?id=ID). */
    public ArcGISMap(String uri) {
        this(new PortalItem(new Portal(uri), itemIdOf(uri)));
    }

    private static String itemIdOf(String uri) {
        Matcher m = Pattern.compile("(?:items/|[?&](?:id|webmap)=)([^/&?#]+)").matcher(uri == null ? "" : uri);
        return m.find() ? m.group(1) : uri;
    }

    @Override
    protected void onLoad() {
        if (item != null) {
            item.loadAsync();
            if (item.getLoadError() != null) throw item.getLoadError();
            WebMapDef def = SeedStore.webMap(item.getItemId());
            if (def == null) throw new ArcGISRuntimeException("Portal item " + item.getItemId() + " is not a web map");
            spatialReference = def.getSpatialReference();
            if (initialViewpoint == null && def.getInitialExtent() != null) initialViewpoint = new Viewpoint(def.getInitialExtent());
            if (basemap == null) basemap = new Basemap();
            if (operationalLayers.isEmpty()) {
                for (LayerRef ref : def.getLayers()) operationalLayers.add(layer(ref));
            }
        }
        if (basemap == null) basemap = new Basemap();
        basemap.loadAsync();
        // Unlike the SDK, where a map without a set spatial reference takes the spatial reference
        // of its first basemap layer, this stub never looks at basemap layers and falls back to
        // WKID 3857.
        if (spatialReference == null) spatialReference = SpatialReference.create(3857);
        for (Layer l : operationalLayers) l.loadAsync();
    }

    private static Layer layer(LayerRef ref) {
        Layer layer;
        if (ref.getUrl() != null) {
            layer = new FeatureLayer(new ServiceFeatureTable(ref.getUrl()));
        } else {
            GroupLayer group = new GroupLayer();
            for (LayerRef child : ref.getChildren()) group.getLayers().add(layer(child));
            layer = group;
        }
        layer.setId(ref.getId());
        layer.setName(ref.getTitle());
        layer.setVisible(ref.getVisible());
        layer.setMinScale(ref.getMinScale());
        layer.setMaxScale(ref.getMaxScale());
        return layer;
    }

    public Basemap getBasemap() {
        return basemap;
    }

    public void setBasemap(Basemap basemap) {
        this.basemap = basemap;
        if (basemap != null) basemap.loadAsync();
    }

    public ListenableList<Layer> getOperationalLayers() {
        return operationalLayers;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public Viewpoint getInitialViewpoint() {
        return initialViewpoint;
    }

    public void setInitialViewpoint(Viewpoint initialViewpoint) {
        this.initialViewpoint = initialViewpoint;
    }

    public Item getItem() {
        return item;
    }

    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    /** No seed web map has floors. */
    public FloorManager getFloorManager() {
        return null;
    }
}
