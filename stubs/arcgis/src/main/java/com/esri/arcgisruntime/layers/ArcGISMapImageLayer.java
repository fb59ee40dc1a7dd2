// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a map image basemap layer (its images are not drawn: the map view renders no basemap).
package com.esri.arcgisruntime.layers;

public class ArcGISMapImageLayer extends Layer {
    private final String uri;

    public ArcGISMapImageLayer(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
