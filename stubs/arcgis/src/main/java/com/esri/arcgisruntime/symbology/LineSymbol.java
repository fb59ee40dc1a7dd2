// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of line symbols.
package com.esri.arcgisruntime.symbology;

import javafx.scene.paint.Color;

public abstract class LineSymbol extends Symbol {
    private Color color;
    private float width;

    LineSymbol(Color color, float width) {
        this.color = color;
        this.width = width;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
