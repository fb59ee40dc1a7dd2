// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of symbols; a swatch is a plain drawing of the symbol.
package com.esri.arcgisruntime.symbology;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.RendererJson;
import com.esri.arcgisruntime.internal.SimpleFuture;
import com.esri.arcgisruntime.internal.Swatch;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

public abstract class Symbol {
    public ListenableFuture<Image> createSwatchAsync(int width, int height, float screenScale, Color backgroundColor) {
        return SimpleFuture.of(() -> Swatch.draw(this, Math.max(1, Math.round(width * screenScale)),
            Math.max(1, Math.round(height * screenScale)), backgroundColor));
    }

    public ListenableFuture<Image> createSwatchAsync(Color backgroundColor, float screenScale) {
        return createSwatchAsync(20, 20, screenScale, backgroundColor);
    }

    public static Symbol fromJson(String json) {
        return RendererJson.symbolFromJson(json);
    }

    static Color color(int argb) {
        return Color.rgb((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, ((argb >>> 24) & 0xFF) / 255.0);
    }
}
