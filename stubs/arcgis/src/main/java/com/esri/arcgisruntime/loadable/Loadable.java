// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): something that loads (here at once).
package com.esri.arcgisruntime.loadable;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import javafx.beans.property.ReadOnlyObjectProperty;

public interface Loadable {
    LoadStatus getLoadStatus();

    ReadOnlyObjectProperty<LoadStatus> loadStatusProperty();

    ArcGISRuntimeException getLoadError();

    void loadAsync();

    void retryLoadAsync();

    void cancelLoad();

    /** Runs the listener when loading ends; at once if it already has. */
    void addDoneLoadingListener(Runnable listener);

    boolean removeDoneLoadingListener(Runnable listener);

    void addLoadStatusChangedListener(LoadStatusChangedListener listener);

    boolean removeLoadStatusChangedListener(LoadStatusChangedListener listener);
}
