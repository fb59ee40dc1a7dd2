// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of area symbols.
package com.esri.arcgisruntime.symbology;

import javafx.scene.paint.Color;

public abstract class FillSymbol extends Symbol {
    private Color color;
    private LineSymbol outline;

    FillSymbol(Color color, LineSymbol outline) {
        this.color = color;
        this.outline = outline;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public LineSymbol getOutline() {
        return outline;
    }

    public void setOutline(LineSymbol outline) {
        this.outline = outline;
    }
}
