// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the features related to one feature through one relationship class.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.arcgisservices.RelationshipInfo;

import java.util.Iterator;
import java.util.List;

public final class RelatedFeatureQueryResult implements Iterable<Feature> {
    private final ArcGISFeature feature;
    private final ArcGISFeatureTable relatedTable;
    private final RelationshipInfo relationshipInfo;
    private final List<Feature> features;

    RelatedFeatureQueryResult(ArcGISFeature feature, ArcGISFeatureTable relatedTable, RelationshipInfo relationshipInfo, List<Feature> features) {
        this.feature = feature;
        this.relatedTable = relatedTable;
        this.relationshipInfo = relationshipInfo;
        this.features = features;
    }

    /** The feature whose related features these are. */
    public ArcGISFeature getFeature() {
        return feature;
    }

    public ArcGISFeatureTable getRelatedTable() {
        return relatedTable;
    }

    public RelationshipInfo getRelationshipInfo() {
        return relationshipInfo;
    }

    @Override
    public Iterator<Feature> iterator() {
        return features.iterator();
    }
}
