// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a portal; its items and basemaps come from the seed file (no network, no sign-in).
package com.esri.arcgisruntime.portal;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.ItemDef;
import com.esri.arcgisruntime.internal.LoadableBase;
import com.esri.arcgisruntime.internal.SeedStore;
import com.esri.arcgisruntime.internal.SimpleFuture;
import com.esri.arcgisruntime.mapping.Basemap;

import java.util.ArrayList;
import java.util.List;

public class Portal extends LoadableBase {
    private final String uri;
    private final boolean loginRequired;

    public Portal(String uri) {
        this(uri, false);
    }

    public Portal(String uri, boolean loginRequired) {
        this.uri = uri;
        this.loginRequired = loginRequired;
    }

    @Override
    protected void onLoad() {
        SeedStore.portalTitle();
    }

    public String getUri() {
        return uri;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public String getTitle() {
        return SeedStore.portalTitle();
    }

    /** The seed's basemaps, each with its portal item (its title and description filled, as a portal query gives them) and no layers. */
    public ListenableFuture<List<Basemap>> fetchBasemapsAsync() {
        return SimpleFuture.of(() -> {
            loadAsync();
            List<Basemap> basemaps = new ArrayList<>();
            for (ItemDef def : SeedStore.basemaps()) {
                PortalItem item = new PortalItem(this, def.getItemId());
                item.loadAsync();
                basemaps.add(new Basemap(item));
            }
            return basemaps;
        });
    }
}
