// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): items added to or removed from a list.
package com.esri.arcgisruntime.util;

import java.util.List;

public final class ListChangedEvent<E> {
    public enum Action { ADDED, REMOVED }

    private final ListenableList<E> source;
    private final Action action;
    private final List<E> items;
    private final int index;

    public ListChangedEvent(ListenableList<E> source, Action action, List<E> items, int index) {
        this.source = source;
        this.action = action;
        this.items = items;
        this.index = index;
    }

    public ListenableList<E> getSource() {
        return source;
    }

    public Action getAction() {
        return action;
    }

    public List<E> getItems() {
        return items;
    }

    public int getIndex() {
        return index;
    }
}
