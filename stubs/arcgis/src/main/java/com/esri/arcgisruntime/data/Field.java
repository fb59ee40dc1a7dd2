// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a field of a feature table.
package com.esri.arcgisruntime.data;

public final class Field {
    public enum Type { BLOB, DATE, DATE_ONLY, DOUBLE, FLOAT, GEOMETRY, GLOBALID, GUID, INT64, INTEGER, OID, RASTER, SHORT, TEXT, TIME_ONLY, TIMESTAMP_OFFSET, UNKNOWN, XML }

    private final String name;
    private final String alias;
    private final Type fieldType;
    private final boolean editable;
    private final boolean nullable;
    private final int length;
    private final Domain domain;

    /**
     * A null alias becomes the field name in this stub, whereas in the SDK a table's fields,
     * aliases included, come from its schema.
     */
    public Field(String name, String alias, Type fieldType, boolean editable, boolean nullable, int length, Domain domain) {
        this.name = name;
        this.alias = alias == null ? name : alias;
        this.fieldType = fieldType;
        this.editable = editable;
        this.nullable = nullable;
        this.length = length;
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public Type getFieldType() {
        return fieldType;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isNullable() {
        return nullable;
    }

    public int getLength() {
        return length;
    }

    public Domain getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "Field[" + name + ", " + fieldType + "]";
    }
}
