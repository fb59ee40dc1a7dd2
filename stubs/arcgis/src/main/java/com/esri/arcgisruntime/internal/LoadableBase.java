// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): loads synchronously on loadAsync().
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadStatusChangedEvent;
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener;
import com.esri.arcgisruntime.loadable.Loadable;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadableBase implements Loadable {
    private final ReadOnlyObjectWrapper<LoadStatus> status = new ReadOnlyObjectWrapper<>(LoadStatus.NOT_LOADED);
    private final List<Runnable> doneListeners = new ArrayList<>();
    private final List<LoadStatusChangedListener> statusListeners = new ArrayList<>();
    private ArcGISRuntimeException loadError;

    /** Does the loading; throws to fail it. */
    protected abstract void onLoad() throws Exception;

    @Override
    public LoadStatus getLoadStatus() {
        return status.get();
    }

    @Override
    public ReadOnlyObjectProperty<LoadStatus> loadStatusProperty() {
        return status.getReadOnlyProperty();
    }

    @Override
    public ArcGISRuntimeException getLoadError() {
        return loadError;
    }

    @Override
    public void loadAsync() {
        synchronized (this) {
            LoadStatus current = status.get();
            if (current == LoadStatus.LOADED || current == LoadStatus.LOADING || current == LoadStatus.FAILED_TO_LOAD) {
                if (current != LoadStatus.LOADING) runDoneListeners();
                return;
            }
            setStatus(LoadStatus.LOADING);
        }
        // onLoad runs on the calling thread, so loadAsync returns only after loading has ended and
        // the done listeners have run, unlike the SDK, which loads in the background and returns
        // at once.
        try {
            onLoad();
            loadError = null;
            setStatus(LoadStatus.LOADED);
        } catch (Exception e) {
            loadError = e instanceof ArcGISRuntimeException
                ? (ArcGISRuntimeException) e
                : new ArcGISRuntimeException(String.valueOf(e.getMessage()), e);
            setStatus(LoadStatus.FAILED_TO_LOAD);
        }
        runDoneListeners();
    }

    @Override
    public void retryLoadAsync() {
        synchronized (this) {
            if (status.get() == LoadStatus.FAILED_TO_LOAD) setStatus(LoadStatus.NOT_LOADED);
        }
        loadAsync();
    }

    @Override
    public void cancelLoad() {
        // loading ends before loadAsync returns: nothing is ever in progress
    }

    @Override
    public void addDoneLoadingListener(Runnable listener) {
        LoadStatus current = status.get();
        if (current == LoadStatus.LOADED || current == LoadStatus.FAILED_TO_LOAD) {
            listener.run();
        } else {
            synchronized (doneListeners) {
                doneListeners.add(listener);
            }
        }
    }

    @Override
    public boolean removeDoneLoadingListener(Runnable listener) {
        synchronized (doneListeners) {
            return doneListeners.remove(listener);
        }
    }

    @Override
    public void addLoadStatusChangedListener(LoadStatusChangedListener listener) {
        synchronized (statusListeners) {
            statusListeners.add(listener);
        }
    }

    @Override
    public boolean removeLoadStatusChangedListener(LoadStatusChangedListener listener) {
        synchronized (statusListeners) {
            return statusListeners.remove(listener);
        }
    }

    private void setStatus(LoadStatus newStatus) {
        status.set(newStatus);
        List<LoadStatusChangedListener> copy;
        synchronized (statusListeners) {
            copy = new ArrayList<>(statusListeners);
        }
        LoadStatusChangedEvent event = new LoadStatusChangedEvent(this, newStatus);
        copy.forEach(l -> l.loadStatusChanged(event));
    }

    private void runDoneListeners() {
        List<Runnable> copy;
        synchronized (doneListeners) {
            copy = new ArrayList<>(doneListeners);
            doneListeners.clear();
        }
        copy.forEach(Runnable::run);
    }
}
