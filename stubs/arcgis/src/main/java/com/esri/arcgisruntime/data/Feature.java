// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a feature: attributes and a geometry, in a table.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.LinkedHashMap;
import java.util.Map;

public class Feature {
    private final FeatureTable featureTable;
    private final Map<String, Object> attributes;
    private Geometry geometry;

    Feature(FeatureTable featureTable, Map<String, ?> attributes, Geometry geometry) {
        this.featureTable = featureTable;
        this.attributes = new LinkedHashMap<>();
        if (attributes != null) this.attributes.putAll(attributes);
        this.geometry = geometry;
    }

    public FeatureTable getFeatureTable() {
        return featureTable;
    }

    /** The attributes, by field name (a live map: changes are saved by updateFeatureAsync). */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void refresh() {
        featureTable.refresh(this);
    }
}
