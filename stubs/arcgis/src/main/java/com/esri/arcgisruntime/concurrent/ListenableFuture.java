// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): an async result with done listeners.
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    /** Runs the listener when the result is there; at once if it already is. */
    void addDoneListener(Runnable listener);

    boolean removeDoneListener(Runnable listener);
}
