// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a layer that shows the features of a feature table.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.internal.LayerStore;
import com.esri.arcgisruntime.internal.SimpleFuture;
import com.esri.arcgisruntime.symbology.Renderer;
import com.esri.arcgisruntime.symbology.SimpleRenderer;
import com.esri.arcgisruntime.symbology.UniqueValueRenderer;

import java.util.ArrayList;
import java.util.List;

public class FeatureLayer extends Layer {
    private final FeatureTable featureTable;
    private Renderer renderer;
    private String definitionExpression = "";
    private DisplayFilterDefinition displayFilterDefinition;

    public FeatureLayer(FeatureTable featureTable) {
        this.featureTable = featureTable;
        featureTable.setFeatureLayer(this);
    }

    @Override
    protected void onLoad() {
        featureTable.loadAsync();
        if (featureTable.getLoadError() != null) throw featureTable.getLoadError();
        LayerStore store = featureTable.store();
        if (getName() == null || getName().isEmpty()) setName(store.getServiceLayerName());
        if (getDescription() == null || getDescription().isEmpty()) setDescription(store.getDescription());
        if (renderer == null) renderer = store.getRenderer();
    }

    public FeatureTable getFeatureTable() {
        return featureTable;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public String getDefinitionExpression() {
        return definitionExpression;
    }

    public void setDefinitionExpression(String definitionExpression) {
        this.definitionExpression = definitionExpression == null ? "" : definitionExpression;
    }

    public DisplayFilterDefinition getDisplayFilterDefinition() {
        return displayFilterDefinition;
    }

    public void setDisplayFilterDefinition(DisplayFilterDefinition displayFilterDefinition) {
        this.displayFilterDefinition = displayFilterDefinition;
    }

    @Override
    public Envelope getFullExtent() {
        // Null even after loading, unlike the SDK, where a loaded feature layer reports the extent
        // of its data.
        return null;
    }

    /** One entry per unique value (and the default), or the single symbol of a simple renderer. */
    @Override
    public ListenableFuture<List<LegendInfo>> fetchLegendInfosAsync() {
        // Built from the renderer alone and done before returning. Any renderer other than simple
        // or unique value gives an empty list, unlike the SDK, which also lists entries for other
        // renderers such as class breaks.
        return SimpleFuture.of(() -> {
            loadAsync();
            List<LegendInfo> infos = new ArrayList<>();
            if (renderer instanceof SimpleRenderer) {
                infos.add(new LegendInfo(getName(), ((SimpleRenderer) renderer).getSymbol()));
            } else if (renderer instanceof UniqueValueRenderer) {
                UniqueValueRenderer uv = (UniqueValueRenderer) renderer;
                for (UniqueValueRenderer.UniqueValue v : uv.getUniqueValues()) infos.add(new LegendInfo(v.getLabel(), v.getSymbol()));
                if (uv.getDefaultSymbol() != null) {
                    infos.add(new LegendInfo(uv.getDefaultLabel() == null ? "Other" : uv.getDefaultLabel(), uv.getDefaultSymbol()));
                }
            }
            return infos;
        });
    }
}
