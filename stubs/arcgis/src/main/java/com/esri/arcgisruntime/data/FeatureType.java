// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a subtype of the features of a table.
package com.esri.arcgisruntime.data;

import java.util.Collections;
import java.util.Map;

public final class FeatureType {
    private final Object id;
    private final String name;
    private final Map<String, Domain> domains;

    public FeatureType(Object id, String name, Map<String, Domain> domains) {
        this.id = id;
        this.name = name;
        this.domains = Collections.unmodifiableMap(domains);
    }

    public Object getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Domains by field name that this type sets. */
    public Map<String, Domain> getDomains() {
        return domains;
    }
}
