// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): one entry of a layer's legend.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.symbology.Symbol;

public final class LegendInfo {
    private final String name;
    private final Symbol symbol;

    public LegendInfo(String name, Symbol symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public Symbol getSymbol() {
        return symbol;
    }
}
