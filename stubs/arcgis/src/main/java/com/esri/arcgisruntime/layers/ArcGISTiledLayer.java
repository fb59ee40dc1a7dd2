// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a tiled basemap layer (its tiles are not drawn: the map view renders no tiles).
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.TileCache;

public class ArcGISTiledLayer extends Layer {
    private final String uri;
    private final TileCache tileCache;

    public ArcGISTiledLayer(String uri) {
        this.uri = uri;
        this.tileCache = null;
    }

    public ArcGISTiledLayer(TileCache tileCache) {
        this.uri = null;
        this.tileCache = tileCache;
    }

    public String getUri() {
        return uri;
    }

    public TileCache getTileCache() {
        return tileCache;
    }
}
