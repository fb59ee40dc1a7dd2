// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): draws a symbol's swatch pixel by pixel.
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.symbology.FillSymbol;
import com.esri.arcgisruntime.symbology.LineSymbol;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.symbology.TextSymbol;
import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

public final class Swatch {
    private Swatch() {
    }

    /**
     * Draws a rough shape per symbol kind in flat colours: a bordered box, a horizontal band or a
     * disc, with a disc even for text. This is unlike the SDK's swatches, which draw the symbol
     * itself. A picture marker with an image comes back as that image, ignoring w and h.
     */
    public static Image draw(Symbol symbol, int w, int h, Color background) {
        if (symbol instanceof PictureMarkerSymbol && ((PictureMarkerSymbol) symbol).getImage() != null) {
            return ((PictureMarkerSymbol) symbol).getImage();
        }
        WritableImage image = new WritableImage(w, h);
        PixelWriter pw = image.getPixelWriter();
        Color bg = background == null ? Color.TRANSPARENT : background;
        Color main = SymbolColors.fill(symbol);
        Color edge = SymbolColors.stroke(symbol);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                Color c = bg;
                if (symbol instanceof FillSymbol) {
                    boolean border = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                    c = border ? edge : main;
                } else if (symbol instanceof LineSymbol) {
                    double lw = Math.max(1, ((LineSymbol) symbol).getWidth());
                    if (Math.abs(y - h / 2.0) <= lw / 2) c = edge;
                } else if (symbol instanceof SimpleMarkerSymbol || symbol instanceof TextSymbol || symbol instanceof PictureMarkerSymbol) {
                    double r = Math.min(w, h) / 2.0 - 1;
                    double d = Math.hypot(x + 0.5 - w / 2.0, y + 0.5 - h / 2.0);
                    if (d <= r) c = d >= r - 1.5 ? edge : main;
                }
                pw.setColor(x, y, c);
            }
        }
        return image;
    }
}
