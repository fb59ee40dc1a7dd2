// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a feature table of an ArcGIS feature layer (layer info, subtypes, attachments).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.arcgisservices.ArcGISFeatureLayerInfo;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.internal.LayerStore;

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
            s.getGlobalIdField(), s.getTypeIdField(), s.getServiceLayerId(), s.getDescription(), s.getGeometryType());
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
