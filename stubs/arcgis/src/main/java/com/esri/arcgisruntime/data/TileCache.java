// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a local tile cache file (its tiles are not drawn: the map view renders no tiles).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.internal.LoadableBase;

import java.io.File;

public class TileCache extends LoadableBase {
    private final String path;

    public TileCache(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    protected void onLoad() {
        if (path == null || !new File(path).exists()) throw new ArcGISRuntimeException("No tile cache at " + path);
    }
}
