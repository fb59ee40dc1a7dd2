// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of display filter definitions.
package com.esri.arcgisruntime.layers;

public abstract class DisplayFilterDefinition {
    /** The where clause of the features to draw (null: all). */
    public abstract String activeWhereClause();
}
