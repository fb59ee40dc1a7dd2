// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a plain point symbol.
package com.esri.arcgisruntime.symbology;

import javafx.scene.paint.Color;

public class SimpleMarkerSymbol extends MarkerSymbol {
    public enum Style { CIRCLE, CROSS, DIAMOND, SQUARE, TRIANGLE, X }

    private Style style;
    private Color color;
    private float size;
    private SimpleLineSymbol outline;

    public SimpleMarkerSymbol() {
        this(Style.CIRCLE, Color.GRAY, 8f);
    }

    public SimpleMarkerSymbol(Style style, Color color, float size) {
        this.style = style;
        this.color = color;
        this.size = size;
    }

    public SimpleMarkerSymbol(Style style, int color, float size) {
        this(style, color(color), size);
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public SimpleLineSymbol getOutline() {
        return outline;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
