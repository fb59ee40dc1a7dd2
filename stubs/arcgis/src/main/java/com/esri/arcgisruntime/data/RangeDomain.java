// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a domain of a value range.
package com.esri.arcgisruntime.data;

public final class RangeDomain extends Domain {
    private final Object minValue;
    private final Object maxValue;

    public RangeDomain(String name, Field.Type fieldType, Object minValue, Object maxValue) {
        super(name, fieldType);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public Object getMinValue() {
        return minValue;
    }

    public Object getMaxValue() {
        return maxValue;
    }
}
