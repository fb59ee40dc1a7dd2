// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): an item of a portal, found in the seed file by its id.
package com.esri.arcgisruntime.portal;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.internal.ItemDef;
import com.esri.arcgisruntime.internal.LoadableBase;
import com.esri.arcgisruntime.internal.SeedStore;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener;
import com.esri.arcgisruntime.loadable.Loadable;
import com.esri.arcgisruntime.mapping.Item;
import javafx.beans.property.ReadOnlyObjectProperty;

public class PortalItem extends Item implements Loadable {
    public enum Type { WEBMAP, MOBILE_MAP_PACKAGE, FEATURE_SERVICE, UNKNOWN }

    private final Portal portal;
    private Type type = Type.UNKNOWN;
    private final LoadableBase loadable = new LoadableBase() {
        @Override
        protected void onLoad() {
            portal.loadAsync();
            ItemDef def = SeedStore.item(getItemId());
            if (def == null) throw new ArcGISRuntimeException("No portal item with id " + getItemId() + " at " + portal.getUri());
            setFields(def.getTitle(), def.getDescription(), def.getSnippet(), def.getTags());
            // Only the seed type "Web Map" is recognised here, and every other item type gives
            // UNKNOWN, including mobile map packages and feature services. The SDK gives each
            // portal item type its own value.
            type = "Web Map".equals(def.getType()) ? Type.WEBMAP : Type.UNKNOWN;
        }
    };

    public PortalItem(Portal portal, String itemId) {
        super(itemId);
        this.portal = portal;
    }

    public Portal getPortal() {
        return portal;
    }

    public Type getType() {
        return type;
    }

    @Override
    public LoadStatus getLoadStatus() {
        return loadable.getLoadStatus();
    }

    @Override
    public ReadOnlyObjectProperty<LoadStatus> loadStatusProperty() {
        return loadable.loadStatusProperty();
    }

    @Override
    public ArcGISRuntimeException getLoadError() {
        return loadable.getLoadError();
    }

    @Override
    public void loadAsync() {
        loadable.loadAsync();
    }

    @Override
    public void retryLoadAsync() {
        loadable.retryLoadAsync();
    }

    /**
     * Does nothing in this stub. In the SDK, cancelling a load that is in progress makes that load
     * fail.
     */
    @Override
    public void cancelLoad() {
    }

    @Override
    public void addDoneLoadingListener(Runnable listener) {
        loadable.addDoneLoadingListener(listener);
    }

    @Override
    public boolean removeDoneLoadingListener(Runnable listener) {
        return loadable.removeDoneLoadingListener(listener);
    }

    @Override
    public void addLoadStatusChangedListener(LoadStatusChangedListener listener) {
        loadable.addLoadStatusChangedListener(listener);
    }

    @Override
    public boolean removeLoadStatusChangedListener(LoadStatusChangedListener listener) {
        return loadable.removeLoadStatusChangedListener(listener);
    }
}
