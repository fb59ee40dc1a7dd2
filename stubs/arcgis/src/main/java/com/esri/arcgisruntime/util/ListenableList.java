// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a list that tells of its changes.
package com.esri.arcgisruntime.util;

import java.util.List;

public interface ListenableList<E> extends List<E> {
    void addListChangedListener(ListChangedListener<E> listener);

    boolean removeListChangedListener(ListChangedListener<E> listener);
}
