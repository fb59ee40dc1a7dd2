// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the fill and stroke colours of a symbol.
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.symbology.FillSymbol;
import com.esri.arcgisruntime.symbology.LineSymbol;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.symbology.TextSymbol;
import javafx.scene.paint.Color;

/**
 * Turns a symbol into the colours, stroke width and size used to draw it, chosen by its type, with
 * a fallback when a colour is null. A fill symbol without an outline gets a transparent stroke,
 * and a simple marker has size at least 4.
 */
public final class SymbolColors {
    public static final Color DEFAULT = Color.rgb(30, 90, 200);

    private SymbolColors() {
    }

    public static Color fill(Symbol s) {
        if (s instanceof FillSymbol) return or(((FillSymbol) s).getColor(), Color.TRANSPARENT);
        if (s instanceof SimpleMarkerSymbol) return or(((SimpleMarkerSymbol) s).getColor(), DEFAULT);
        if (s instanceof TextSymbol) return or(((TextSymbol) s).getColor(), Color.BLACK);
        if (s instanceof LineSymbol) return or(((LineSymbol) s).getColor(), DEFAULT);
        if (s instanceof PictureMarkerSymbol) return Color.rgb(200, 60, 30);
        return DEFAULT;
    }

    public static Color stroke(Symbol s) {
        if (s instanceof FillSymbol) {
            LineSymbol outline = ((FillSymbol) s).getOutline();
            return outline == null ? Color.TRANSPARENT : or(outline.getColor(), Color.BLACK);
        }
        if (s instanceof SimpleMarkerSymbol) {
            LineSymbol outline = ((SimpleMarkerSymbol) s).getOutline();
            return outline == null ? fill(s) : or(outline.getColor(), Color.BLACK);
        }
        if (s instanceof LineSymbol) return or(((LineSymbol) s).getColor(), DEFAULT);
        return Color.BLACK;
    }

    public static double strokeWidth(Symbol s) {
        if (s instanceof LineSymbol) return Math.max(1, ((LineSymbol) s).getWidth());
        if (s instanceof FillSymbol && ((FillSymbol) s).getOutline() != null) return Math.max(0.5, ((FillSymbol) s).getOutline().getWidth());
        if (s instanceof SimpleMarkerSymbol && ((SimpleMarkerSymbol) s).getOutline() != null) return Math.max(0.5, ((SimpleMarkerSymbol) s).getOutline().getWidth());
        return 1;
    }

    public static double size(Symbol s) {
        if (s instanceof SimpleMarkerSymbol) return Math.max(4, ((SimpleMarkerSymbol) s).getSize());
        if (s instanceof PictureMarkerSymbol) return Math.max(6, Math.min(((PictureMarkerSymbol) s).getWidth(), 48));
        if (s instanceof TextSymbol) return Math.max(6, ((TextSymbol) s).getSize());
        return 10;
    }

    private static Color or(Color c, Color fallback) {
        return c == null ? fallback : c;
    }
}
