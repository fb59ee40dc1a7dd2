// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a list of graphics drawn above the map.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.internal.ObservableList;
import com.esri.arcgisruntime.symbology.Renderer;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphicsOverlay {
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private final ListenableList<Graphic> graphics = new ObservableList<Graphic>() {
        @Override
        protected void onAdded(Graphic g) {
            // A graphic owned by another overlay simply changes owner here, whereas the SDK
            // refuses to add a graphic that another overlay already owns.
            g.setGraphicsOverlay(GraphicsOverlay.this);
        }

        @Override
        protected void onRemoved(Graphic g) {
            if (g.getGraphicsOverlay() == GraphicsOverlay.this) g.setGraphicsOverlay(null);
        }
    };
    private volatile Renderer renderer;
    private volatile boolean visible = true;
    private volatile float opacity = 1f;
    private volatile String id = "";

    public GraphicsOverlay() {
        graphics.addListChangedListener(e -> changed());
    }

    public ListenableList<Graphic> getGraphics() {
        return graphics;
    }

    public List<Graphic> getSelectedGraphics() {
        List<Graphic> selected = new ArrayList<>();
        for (Graphic g : graphics) if (g.isSelected()) selected.add(g);
        return selected;
    }

    public void selectGraphics(Iterable<Graphic> toSelect) {
        for (Graphic g : toSelect) g.setSelected(true);
    }

    public void unselectGraphics(Iterable<Graphic> toUnselect) {
        for (Graphic g : toUnselect) g.setSelected(false);
    }

    public void clearSelection() {
        for (Graphic g : graphics) g.setSelected(false);
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        changed();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    void changed() {
        for (Runnable r : changeListeners) r.run();
    }
}
