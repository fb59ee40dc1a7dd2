// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): one symbol for everything.
package com.esri.arcgisruntime.symbology;

import java.util.Map;

public class SimpleRenderer extends Renderer {
    private Symbol symbol;

    public SimpleRenderer() {
    }

    public SimpleRenderer(Symbol symbol) {
        this.symbol = symbol;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    @Override
    public Symbol getSymbol(Map<String, ?> attributes) {
        return symbol;
    }
}
