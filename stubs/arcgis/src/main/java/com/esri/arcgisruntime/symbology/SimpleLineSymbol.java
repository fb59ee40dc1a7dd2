// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a plain line symbol.
package com.esri.arcgisruntime.symbology;

import javafx.scene.paint.Color;

public class SimpleLineSymbol extends LineSymbol {
    public enum Style { DASH, DASH_DOT, DASH_DOT_DOT, DOT, LONG_DASH, LONG_DASH_DOT, NULL, SHORT_DASH, SHORT_DASH_DOT, SHORT_DASH_DOT_DOT, SHORT_DOT, SOLID }

    private Style style;

    public SimpleLineSymbol() {
        this(Style.SOLID, Color.GRAY, 1f);
    }

    public SimpleLineSymbol(Style style, Color color, float width) {
        super(color, width);
        this.style = style;
    }

    public SimpleLineSymbol(Style style, int color, float width) {
        this(style, color(color), width);
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
