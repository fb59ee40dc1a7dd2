// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): display filters of which one is active.
package com.esri.arcgisruntime.layers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the active filter without checking it against the available list; with no active filter,
 * the where clause is null.
 */
public final class ManualDisplayFilterDefinition extends DisplayFilterDefinition {
    private DisplayFilter activeFilter;
    private final List<DisplayFilter> availableFilters;

    public ManualDisplayFilterDefinition(DisplayFilter activeFilter, Iterable<DisplayFilter> availableFilters) {
        this.activeFilter = activeFilter;
        this.availableFilters = new ArrayList<>();
        if (availableFilters != null) availableFilters.forEach(this.availableFilters::add);
    }

    public DisplayFilter getActiveFilter() {
        return activeFilter;
    }

    public void setActiveFilter(DisplayFilter activeFilter) {
        this.activeFilter = activeFilter;
    }

    public List<DisplayFilter> getAvailableFilters() {
        return availableFilters;
    }

    @Override
    public String activeWhereClause() {
        return activeFilter == null ? null : activeFilter.getWhereClause();
    }
}
