// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a plain area symbol.
package com.esri.arcgisruntime.symbology;

import javafx.scene.paint.Color;

public class SimpleFillSymbol extends FillSymbol {
    public enum Style { BACKWARD_DIAGONAL, CROSS, DIAGONAL_CROSS, FORWARD_DIAGONAL, HORIZONTAL, NULL, SOLID, VERTICAL }

    private Style style;

    public SimpleFillSymbol() {
        this(Style.SOLID, Color.color(0.5, 0.5, 0.5, 0.3), new SimpleLineSymbol());
    }

    public SimpleFillSymbol(Style style, Color color, SimpleLineSymbol outline) {
        super(color, outline);
        this.style = style;
    }

    public SimpleFillSymbol(Style style, int color, SimpleLineSymbol outline) {
        this(style, color(color), outline);
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
