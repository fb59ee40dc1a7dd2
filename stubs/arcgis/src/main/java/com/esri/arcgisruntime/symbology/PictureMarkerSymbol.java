// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a point symbol drawn with an image.
package com.esri.arcgisruntime.symbology;

import javafx.scene.image.Image;

public class PictureMarkerSymbol extends MarkerSymbol {
    private final Image image;
    private final String url;
    private float width;
    private float height;

    public PictureMarkerSymbol(Image image) {
        this.image = image;
        this.url = null;
        this.width = image == null ? 16f : (float) image.getWidth();
        this.height = image == null ? 16f : (float) image.getHeight();
    }

    public PictureMarkerSymbol(String url) {
        this.image = null;
        // Only stored here: this stub never fetches an image from the URL, while the SDK loads the
        // symbol's image from it.
        this.url = url;
        this.width = 16f;
        this.height = 16f;
    }

    public Image getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
