// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the features a query found.
package com.esri.arcgisruntime.data;

import java.util.Iterator;
import java.util.List;

public final class FeatureQueryResult implements Iterable<Feature> {
    private final FeatureTable featureTable;
    private final List<Feature> features;

    FeatureQueryResult(FeatureTable featureTable, List<Feature> features) {
        this.featureTable = featureTable;
        this.features = features;
    }

    public FeatureTable getFeatureTable() {
        return featureTable;
    }

    @Override
    public Iterator<Feature> iterator() {
        return features.iterator();
    }
}
