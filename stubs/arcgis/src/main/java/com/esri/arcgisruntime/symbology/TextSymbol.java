// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a text symbol.
package com.esri.arcgisruntime.symbology;

import javafx.scene.paint.Color;

public class TextSymbol extends MarkerSymbol {
    private String text;
    private Color color;
    private float size;

    public TextSymbol() {
        this(10f, "", Color.BLACK);
    }

    public TextSymbol(float size, String text, Color color) {
        this.size = size;
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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
}
