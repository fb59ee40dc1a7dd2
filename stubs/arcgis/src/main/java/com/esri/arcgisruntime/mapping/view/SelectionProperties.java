// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): how selected graphics are marked.
package com.esri.arcgisruntime.mapping.view;

import javafx.scene.paint.Color;

public final class SelectionProperties {
    private Color color;

    public SelectionProperties(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
