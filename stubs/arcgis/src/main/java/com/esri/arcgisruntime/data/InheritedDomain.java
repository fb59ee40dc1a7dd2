// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a feature type's domain that is the field's own.
package com.esri.arcgisruntime.data;

public final class InheritedDomain extends Domain {
    public InheritedDomain(String name, Field.Type fieldType) {
        super(name, fieldType);
    }
}
