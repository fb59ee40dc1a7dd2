// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of layers.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.internal.LoadableBase;
import com.esri.arcgisruntime.internal.SimpleFuture;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class Layer extends LoadableBase {
    private String id = UUID.randomUUID().toString();
    private String name = "";
    private String description = "";
    private boolean visible = true;
    private double minScale;
    private double maxScale;
    private float opacity = 1f;
    private final Set<Runnable> redrawListeners = new CopyOnWriteArraySet<>();

    @Override
    protected void onLoad() throws Exception {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redrawListeners.forEach(Runnable::run);
    }

    /** Stand-in only: a map view that draws this layer redraws when it is shown or hidden. */
    public void addRedrawListener(Runnable listener) {
        redrawListeners.add(listener);
    }

    /** 0: no limit. */
    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean canShowInLegend() {
        return true;
    }

    /** Visible at a map scale (1:scale) by its min and max scale. */
    public boolean isVisibleAtScale(double scale) {
        return (minScale <= 0 || scale <= minScale) && (maxScale <= 0 || scale >= maxScale);
    }

    public Envelope getFullExtent() {
        return null;
    }

    public ListenableFuture<List<LegendInfo>> fetchLegendInfosAsync() {
        // An empty legend for any layer that does not override this, unlike the SDK, where map
        // image and tiled layers fetch theirs.
        return SimpleFuture.completed(Collections.emptyList());
    }
}
