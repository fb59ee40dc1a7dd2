// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the task that lists the preplanned map areas of a
// web map (the seed file's "preplannedMapAreas" of the web map item).
package com.esri.arcgisruntime.tasks.offlinemap;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.ItemDef;
import com.esri.arcgisruntime.internal.SeedStore;
import com.esri.arcgisruntime.internal.SimpleFuture;
import com.esri.arcgisruntime.internal.WebMapDef;
import com.esri.arcgisruntime.portal.PortalItem;

import java.util.ArrayList;
import java.util.List;

public final class OfflineMapTask {
    private final PortalItem onlineMapItem;

    public OfflineMapTask(PortalItem onlineMapItem) {
        this.onlineMapItem = onlineMapItem;
    }

    public PortalItem getPortalItem() {
        return onlineMapItem;
    }

    public ListenableFuture<List<PreplannedMapArea>> getPreplannedMapAreasAsync() {
        return SimpleFuture.of(() -> {
            WebMapDef def = SeedStore.webMap(onlineMapItem.getItemId());
            if (def == null) throw new ArcGISRuntimeException("Portal item " + onlineMapItem.getItemId() + " is not a web map");
            List<PreplannedMapArea> areas = new ArrayList<>();
            for (ItemDef area : def.getMapAreas()) {
                areas.add(new PreplannedMapArea(new PortalItem(onlineMapItem.getPortal(), area.getItemId())));
            }
            return areas;
        });
    }
}
