// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a geometry with attributes and a symbol, shown by a graphics overlay.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.Symbol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Setting geometry, symbol, selection, visibility or z-index tells the owning overlay, if there is
 * one, that the graphic changed. Edits made through the live attribute map tell the overlay
 * nothing. Only code in this package can set the overlay link.
 */
public class Graphic {
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private volatile Geometry geometry;
    private volatile Symbol symbol;
    private volatile boolean selected;
    private volatile boolean visible = true;
    private volatile int zIndex;
    private volatile GraphicsOverlay graphicsOverlay;

    public Graphic() {
    }

    public Graphic(Geometry geometry) {
        this.geometry = geometry;
    }

    public Graphic(Geometry geometry, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
    }

    public Graphic(Geometry geometry, Map<String, ?> attributes) {
        this(geometry, attributes, null);
    }

    public Graphic(Geometry geometry, Map<String, ?> attributes, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
        if (attributes != null) this.attributes.putAll(attributes);
    }

    /** The attributes (a live, mutable map). */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
        changed();
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
        changed();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    public GraphicsOverlay getGraphicsOverlay() {
        return graphicsOverlay;
    }

    void setGraphicsOverlay(GraphicsOverlay overlay) {
        this.graphicsOverlay = overlay;
    }

    private void changed() {
        GraphicsOverlay overlay = graphicsOverlay;
        if (overlay != null) overlay.changed();
    }
}
