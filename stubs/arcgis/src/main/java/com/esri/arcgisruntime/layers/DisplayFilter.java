// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a named where clause that limits the features drawn.
package com.esri.arcgisruntime.layers;

public final class DisplayFilter {
    private final String name;
    private final String whereClause;

    public DisplayFilter(String name, String whereClause) {
        this.name = name;
        this.whereClause = whereClause;
    }

    public String getName() {
        return name;
    }

    public String getWhereClause() {
        return whereClause;
    }
}
