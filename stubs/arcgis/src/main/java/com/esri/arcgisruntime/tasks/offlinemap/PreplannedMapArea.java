// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a preplanned map area of a web map, known by its
// portal item (a "Map Area" item of the seed file).
package com.esri.arcgisruntime.tasks.offlinemap;

import com.esri.arcgisruntime.portal.PortalItem;

public final class PreplannedMapArea {
    private final PortalItem portalItem;

    public PreplannedMapArea(PortalItem portalItem) {
        this.portalItem = portalItem;
    }

    public PortalItem getPortalItem() {
        return portalItem;
    }
}
