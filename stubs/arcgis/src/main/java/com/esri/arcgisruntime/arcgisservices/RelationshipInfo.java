// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): one relationship class of a feature service layer, as the layer tells it.
package com.esri.arcgisruntime.arcgisservices;

public final class RelationshipInfo {
    private final long id;
    private final String name;
    private final long relatedTableId;
    private final String keyField;

    public RelationshipInfo(long id, String name, long relatedTableId, String keyField) {
        this.id = id;
        this.name = name;
        this.relatedTableId = relatedTableId;
        this.keyField = keyField;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The service layer id of the table on the other side. */
    public long getRelatedTableId() {
        return relatedTableId;
    }

    /** The field of this layer whose value the related features hold in their key field. */
    public String getKeyField() {
        return keyField;
    }
}
