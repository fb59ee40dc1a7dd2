// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a feature service layer by URL, found in the seed file; edits are kept in memory at once.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.LayerStore;
import com.esri.arcgisruntime.internal.SeedStore;
import com.esri.arcgisruntime.internal.SimpleFuture;

import java.util.Collections;
import java.util.List;

public class ServiceFeatureTable extends ArcGISFeatureTable {
    public enum QueryFeatureFields { IDS_ONLY, LOAD_ALL, MINIMUM }

    private final String uri;

    public ServiceFeatureTable(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    protected LayerStore findStore() {
        LayerStore store = SeedStore.layer(uri);
        if (store == null) throw new ArcGISRuntimeException("No feature service layer at " + uri);
        return store;
    }

    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query, QueryFeatureFields fields) {
        return queryFeaturesAsync(query);
    }

    public boolean hasLocalEdits() {
        return false;
    }

    /** Edits are saved when made, so nothing is left to apply. */
    public ListenableFuture<List<FeatureEditResult>> applyEditsAsync() {
        return SimpleFuture.completed(Collections.emptyList());
    }
}
