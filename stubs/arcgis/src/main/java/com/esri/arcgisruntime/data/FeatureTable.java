// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a table of features kept in memory: query (where clause, geometry, object ids), add, update, delete.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.LayerStore;
import com.esri.arcgisruntime.internal.LoadableBase;
import com.esri.arcgisruntime.internal.SimpleFuture;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.loadable.LoadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FeatureTable extends LoadableBase {
    private LayerStore store;
    private FeatureLayer layer;
    private String displayName;

    /** Finds the table's data; throws when there is none. */
    protected abstract LayerStore findStore();

    @Override
    protected void onLoad() {
        store = findStore();
    }

    /** The in-memory data (loads the table first). */
    public LayerStore store() {
        if (getLoadStatus() != LoadStatus.LOADED) loadAsync();
        if (store == null) throw new ArcGISRuntimeException("Feature table failed to load: " + getLoadError());
        return store;
    }

    Feature newFeature(Map<String, ?> attributes, Geometry geometry) {
        return new Feature(this, attributes, geometry);
    }

    public String getTableName() {
        return store == null ? null : store.getServiceLayerName();
    }

    public String getDisplayName() {
        return displayName != null ? displayName : getTableName();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<Field> getFields() {
        return store == null ? Collections.emptyList() : store.getFields();
    }

    public Field getField(String name) {
        for (Field f : getFields()) if (f.getName().equalsIgnoreCase(name)) return f;
        return null;
    }

    public GeometryType getGeometryType() {
        return store == null ? GeometryType.UNKNOWN : store.getGeometryType();
    }

    public SpatialReference getSpatialReference() {
        return store == null ? null : store.getSpatialReference();
    }

    public boolean hasGeometry() {
        return getGeometryType() != GeometryType.UNKNOWN;
    }

    public long getTotalFeatureCount() {
        return store == null ? -1 : store.count();
    }

    /**
     * Always true in this stub, as are canAdd, canUpdate and canDelete below, which ignore their
     * feature argument. In the SDK these follow the table's editing capabilities and can be false
     * for a read-only table.
     */
    public boolean isEditable() {
        return true;
    }

    public boolean canAdd() {
        return true;
    }

    public boolean canUpdate(Feature feature) {
        return true;
    }

    public boolean canDelete(Feature feature) {
        return true;
    }

    public FeatureLayer getFeatureLayer() {
        return layer;
    }

    public Layer getLayer() {
        return layer;
    }

    /** Set by the FeatureLayer that shows this table. */
    public void setFeatureLayer(FeatureLayer layer) {
        this.layer = layer;
    }

    public Feature createFeature() {
        return newFeature(Collections.emptyMap(), null);
    }

    public Feature createFeature(Map<String, ?> attributes, Geometry geometry) {
        return newFeature(attributes, geometry);
    }

    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query) {
        return SimpleFuture.of(() -> {
            LayerStore s = store();
            List<Feature> features = new ArrayList<>();
            for (LayerStore.Row row : s.query(query.getWhereClause(), query.getGeometry(), query.getSpatialRelationship(),
                query.getObjectIds(), query.getMaxFeatures(), query.getResultOffset())) {
                Geometry g = null;
                if (query.getReturnGeometry() && row.getGeometry() != null) {
                    g = query.getOutSpatialReference() == null ? row.getGeometry()
                        : GeometryEngine.project(row.getGeometry(), query.getOutSpatialReference());
                }
                features.add(newFeature(row.getAttributes(), g));
            }
            return new FeatureQueryResult(this, features);
        });
    }

    public ListenableFuture<Long> queryFeatureCountAsync(QueryParameters query) {
        return SimpleFuture.of(() -> (long) store().query(query.getWhereClause(), query.getGeometry(),
            query.getSpatialRelationship(), query.getObjectIds(), 0, 0).size());
    }

    /** Saves a new feature; it gets its object id (and global id) in its attributes. */
    public ListenableFuture<Void> addFeatureAsync(Feature feature) {
        return SimpleFuture.of(() -> {
            LayerStore s = store();
            long id = s.add(feature.getAttributes(), feature.getGeometry());
            feature.getAttributes().put(s.getObjectIdField(), id);
            if (s.getGlobalIdField() != null) feature.getAttributes().put(s.getGlobalIdField(), s.globalIdOf(id));
            return null;
        });
    }

    public ListenableFuture<Void> addFeaturesAsync(Iterable<Feature> features) {
        return SimpleFuture.of(() -> {
            for (Feature f : features) addFeatureAsync(f).get();
            return null;
        });
    }

    public ListenableFuture<Void> updateFeatureAsync(Feature feature) {
        return SimpleFuture.of(() -> {
            store().update(objectIdOf(feature), feature.getAttributes(), feature.getGeometry());
            return null;
        });
    }

    public ListenableFuture<Void> updateFeaturesAsync(Iterable<Feature> features) {
        return SimpleFuture.of(() -> {
            for (Feature f : features) store().update(objectIdOf(f), f.getAttributes(), f.getGeometry());
            return null;
        });
    }

    public ListenableFuture<Void> deleteFeatureAsync(Feature feature) {
        return SimpleFuture.of(() -> {
            store().delete(objectIdOf(feature));
            return null;
        });
    }

    public ListenableFuture<Void> deleteFeaturesAsync(Iterable<Feature> features) {
        return SimpleFuture.of(() -> {
            for (Feature f : features) store().delete(objectIdOf(f));
            return null;
        });
    }

    void refresh(Feature feature) {
        LayerStore.Row row = store().row(objectIdOf(feature));
        if (row == null) return;
        feature.getAttributes().clear();
        feature.getAttributes().putAll(row.getAttributes());
        feature.setGeometry(row.getGeometry());
    }

    private long objectIdOf(Feature feature) {
        Object id = feature.getAttributes().get(store().getObjectIdField());
        if (!(id instanceof Number)) throw new ArcGISRuntimeException("The feature has no object id: add it first");
        return ((Number) id).longValue();
    }
}
