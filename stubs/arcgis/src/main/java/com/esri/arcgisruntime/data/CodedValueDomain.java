// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a domain of named codes.
package com.esri.arcgisruntime.data;

import java.util.Collections;
import java.util.List;

public final class CodedValueDomain extends Domain {
    private final List<CodedValue> codedValues;

    public CodedValueDomain(String name, Field.Type fieldType, List<CodedValue> codedValues) {
        super(name, fieldType);
        this.codedValues = Collections.unmodifiableList(codedValues);
    }

    public List<CodedValue> getCodedValues() {
        return codedValues;
    }
}
