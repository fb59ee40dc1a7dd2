// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): what a feature query asks for.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub carries only a where clause, a geometry with its relation, the geometry flag, an
 * output reference, paging and object ids, whereas the SDK's class also has order-by fields and a
 * time extent.
 */
public class QueryParameters {
    public enum SpatialRelationship { CONTAINS, CROSSES, DISJOINT, ENVELOPE_INTERSECTS, INDEX_INTERSECTS, INTERSECTS, OVERLAPS, RELATE, TOUCHES, UNKNOWN, WITHIN }

    private String whereClause = "";
    private Geometry geometry;
    private SpatialRelationship spatialRelationship = SpatialRelationship.INTERSECTS;
    private boolean returnGeometry = true;
    private SpatialReference outSpatialReference;
    private int maxFeatures;
    private int resultOffset;
    private final List<Long> objectIds = new ArrayList<>();

    public String getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public SpatialRelationship getSpatialRelationship() {
        return spatialRelationship;
    }

    public void setSpatialRelationship(SpatialRelationship spatialRelationship) {
        this.spatialRelationship = spatialRelationship;
    }

    public boolean getReturnGeometry() {
        return returnGeometry;
    }

    public boolean isReturnGeometry() {
        return returnGeometry;
    }

    public void setReturnGeometry(boolean returnGeometry) {
        this.returnGeometry = returnGeometry;
    }

    public SpatialReference getOutSpatialReference() {
        return outSpatialReference;
    }

    public void setOutSpatialReference(SpatialReference outSpatialReference) {
        this.outSpatialReference = outSpatialReference;
    }

    /** 0: no limit. */
    public int getMaxFeatures() {
        return maxFeatures;
    }

    public void setMaxFeatures(int maxFeatures) {
        this.maxFeatures = maxFeatures;
    }

    public int getResultOffset() {
        return resultOffset;
    }

    public void setResultOffset(int resultOffset) {
        this.resultOffset = resultOffset;
    }

    /** A live list: empty means any object id. */
    public List<Long> getObjectIds() {
        return objectIds;
    }
}
