// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): what a feature service tells of one of its layers.
package com.esri.arcgisruntime.arcgisservices;

import com.esri.arcgisruntime.geometry.GeometryType;

import java.util.List;

public final class ArcGISFeatureLayerInfo {
    private final String displayFieldName;
    private final String serviceLayerName;
    private final String objectIdFieldName;
    private final String globalIdFieldName;
    private final String typeIdFieldName;
    private final long serviceLayerId;
    private final String description;
    private final GeometryType geometryType;
    private final List<RelationshipInfo> relationshipInfos;

    /**
     * This stub returns exactly what its constructor was given and keeps the relationship list as
     * passed, whereas the SDK fills this information from the feature service's description of the
     * layer.
     */
    public ArcGISFeatureLayerInfo(String displayFieldName, String serviceLayerName, String objectIdFieldName,
                                  String globalIdFieldName, String typeIdFieldName, long serviceLayerId,
                                  String description, GeometryType geometryType, List<RelationshipInfo> relationshipInfos) {
        this.displayFieldName = displayFieldName;
        this.serviceLayerName = serviceLayerName;
        this.objectIdFieldName = objectIdFieldName;
        this.globalIdFieldName = globalIdFieldName;
        this.typeIdFieldName = typeIdFieldName;
        this.serviceLayerId = serviceLayerId;
        this.description = description;
        this.geometryType = geometryType;
        this.relationshipInfos = relationshipInfos;
    }

    public String getDisplayFieldName() {
        return displayFieldName;
    }

    public String getServiceLayerName() {
        return serviceLayerName;
    }

    public String getObjectIdFieldName() {
        return objectIdFieldName;
    }

    public String getGlobalIdFieldName() {
        return globalIdFieldName;
    }

    public String getTypeIdFieldName() {
        return typeIdFieldName;
    }

    public long getServiceLayerId() {
        return serviceLayerId;
    }

    public String getDescription() {
        return description;
    }

    public GeometryType getGeometryType() {
        return geometryType;
    }

    public List<RelationshipInfo> getRelationshipInfos() {
        return relationshipInfos;
    }
}
