// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): decides the symbol of a graphic or feature from its attributes.
package com.esri.arcgisruntime.symbology;

import com.esri.arcgisruntime.internal.RendererJson;

import java.util.Map;

public abstract class Renderer {
    /** The symbol for these attributes (null: none). */
    public abstract Symbol getSymbol(Map<String, ?> attributes);

    public static Renderer fromJson(String json) {
        return RendererJson.rendererFromJson(json);
    }
}
