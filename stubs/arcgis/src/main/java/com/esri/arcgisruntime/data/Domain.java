// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the set of values a field may take.
package com.esri.arcgisruntime.data;

public abstract class Domain {
    private final String name;
    private final Field.Type fieldType;

    Domain(String name, Field.Type fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public Field.Type getFieldType() {
        return fieldType;
    }
}
