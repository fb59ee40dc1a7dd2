// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): listens to a ListenableList.
package com.esri.arcgisruntime.util;

public interface ListChangedListener<E> {
    void listChanged(ListChangedEvent<E> event);
}
