// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a feature table of an ArcGIS feature layer (layer info, subtypes, attachments, related features).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.arcgisservices.ArcGISFeatureLayerInfo;
import com.esri.arcgisruntime.arcgisservices.RelationshipInfo;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.internal.LayerStore;
import com.esri.arcgisruntime.internal.SeedStore;
import com.esri.arcgisruntime.internal.SimpleFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ArcGISFeatureTable extends FeatureTable {
    @Override
    Feature newFeature(Map<String, ?> attributes, Geometry geometry) {
        return new ArcGISFeature(this, attributes, geometry);
    }

    public ArcGISFeatureLayerInfo getLayerInfo() {
        LayerStore s = loadedStore();
        return s == null ? null : new ArcGISFeatureLayerInfo(s.getDisplayField(), s.getServiceLayerName(), s.getObjectIdField(),
            s.getGlobalIdField(), s.getTypeIdField(), s.getServiceLayerId(), s.getDescription(), s.getGeometryType(), s.getRelationships());
    }

    public List<FeatureType> getFeatureTypes() {
        LayerStore s = loadedStore();
        return s == null ? Collections.emptyList() : s.getFeatureTypes();
    }

    public String getTypeIdField() {
        LayerStore s = loadedStore();
        return s == null || s.getTypeIdField() == null ? "" : s.getTypeIdField();
    }

    public String getObjectIdField() {
        LayerStore s = loadedStore();
        return s == null ? "" : s.getObjectIdField();
    }

    public String getGlobalIdField() {
        LayerStore s = loadedStore();
        return s == null || s.getGlobalIdField() == null ? "" : s.getGlobalIdField();
    }

    /** The features related to [feature] through each relationship class of its layer. */
    public ListenableFuture<List<RelatedFeatureQueryResult>> queryRelatedFeaturesAsync(ArcGISFeature feature) {
        return SimpleFuture.of(() -> {
            LayerStore s = store();
            List<RelatedFeatureQueryResult> results = new ArrayList<>();
            for (RelationshipInfo info : s.getRelationships()) {
                LayerStore other = SeedStore.relatedLayer(s, info);
                RelationshipInfo back = null;
                if (other != null) for (RelationshipInfo r : other.getRelationships()) if (r.getId() == info.getId()) back = r;
                if (back == null) continue;
                ServiceFeatureTable table = new ServiceFeatureTable(other.getUrl());
                table.loadAsync();
                List<Feature> features = new ArrayList<>();
                for (LayerStore.Row row : other.rowsWhere(back.getKeyField(), feature.getAttributes().get(info.getKeyField()))) {
                    features.add(table.newFeature(row.getAttributes(), row.getGeometry()));
                }
                results.add(new RelatedFeatureQueryResult(feature, table, info, features));
            }
            return results;
        });
    }

    /**
     * Fixed to true in this stub, whatever the layer. The SDK reports whether the table's layer
     * supports attachments.
     */
    public boolean hasAttachments() {
        return true;
    }

    private LayerStore loadedStore() {
        try {
            return store();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
