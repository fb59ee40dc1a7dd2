// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): an offline map package. The stand-in reads its own format: a JSON file
// {"maps": ["<web map item id>", ...]} naming seed web maps.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.internal.LoadableBase;
import com.esri.arcgisruntime.internal.MobileMapPackageFile;
import com.esri.arcgisruntime.portal.Portal;
import com.esri.arcgisruntime.portal.PortalItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileMapPackage extends LoadableBase {
    private final String path;
    private final List<ArcGISMap> maps = new ArrayList<>();

    public MobileMapPackage(String path) {
        this.path = path;
    }

    @Override
    protected void onLoad() throws Exception {
        File file = new File(path);
        if (!file.isFile()) throw new ArcGISRuntimeException("No mobile map package at " + path);
        for (String itemId : MobileMapPackageFile.webMapIds(file)) {
            ArcGISMap map = new ArcGISMap(new PortalItem(new Portal(file.toURI().toString()), itemId));
            map.loadAsync();
            if (map.getLoadError() != null) throw map.getLoadError();
            maps.add(map);
        }
    }

    public String getPath() {
        return path;
    }

    public List<ArcGISMap> getMaps() {
        return Collections.unmodifiableList(maps);
    }
}
