// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a code and its name.
package com.esri.arcgisruntime.data;

public final class CodedValue {
    private final Object code;
    private final String name;

    public CodedValue(Object code, String name) {
        this.code = code;
        this.name = name;
    }

    public Object getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
