// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a feature of an ArcGIS feature table, with attachments.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.internal.LoadableBase;
import com.esri.arcgisruntime.internal.SimpleFuture;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener;
import com.esri.arcgisruntime.loadable.Loadable;
import javafx.beans.property.ReadOnlyObjectProperty;

import java.util.List;
import java.util.Map;

public class ArcGISFeature extends Feature implements Loadable {
    private final LoadableBase loadable = new LoadableBase() {
        @Override
        protected void onLoad() {
        }
    };

    ArcGISFeature(ArcGISFeatureTable table, Map<String, ?> attributes, Geometry geometry) {
        super(table, attributes, geometry);
    }

    /** The object id, or -1 before the feature is added. */
    long objectId() {
        Object id = getAttributes().get(((ArcGISFeatureTable) getFeatureTable()).getObjectIdField());
        return id instanceof Number ? ((Number) id).longValue() : -1;
    }

    /**
     * Fixed to true in this stub. In the SDK the answer depends on whether the feature's table
     * allows its attachments to be edited.
     */
    public boolean canEditAttachments() {
        return true;
    }

    public ListenableFuture<List<Attachment>> fetchAttachmentsAsync() {
        return SimpleFuture.of(() -> ((ArcGISFeatureTable) getFeatureTable()).store().attachments(objectId()));
    }

    public ListenableFuture<Attachment> addAttachmentAsync(byte[] data, String contentType, String name) {
        return SimpleFuture.of(() -> ((ArcGISFeatureTable) getFeatureTable()).store().addAttachment(objectId(), name, contentType, data));
    }

    public ListenableFuture<Void> updateAttachmentAsync(Attachment attachment, String name, String contentType, byte[] data) {
        return SimpleFuture.of(() -> {
            ((ArcGISFeatureTable) getFeatureTable()).store().updateAttachment(objectId(), attachment.getId(), name, contentType, data);
            return null;
        });
    }

    public ListenableFuture<Void> deleteAttachmentAsync(Attachment attachment) {
        return SimpleFuture.of(() -> {
            ((ArcGISFeatureTable) getFeatureTable()).store().deleteAttachment(objectId(), attachment.getId());
            return null;
        });
    }

    public ListenableFuture<Void> deleteAttachmentsAsync(List<Attachment> attachments) {
        return SimpleFuture.of(() -> {
            for (Attachment a : attachments) ((ArcGISFeatureTable) getFeatureTable()).store().deleteAttachment(objectId(), a.getId());
            return null;
        });
    }

    @Override
    public LoadStatus getLoadStatus() {
        return loadable.getLoadStatus();
    }

    @Override
    public ReadOnlyObjectProperty<LoadStatus> loadStatusProperty() {
        return loadable.loadStatusProperty();
    }

    @Override
    public com.esri.arcgisruntime.ArcGISRuntimeException getLoadError() {
        return loadable.getLoadError();
    }

    @Override
    public void loadAsync() {
        loadable.loadAsync();
    }

    @Override
    public void retryLoadAsync() {
        loadable.retryLoadAsync();
    }

    /**
     * The body is empty here, so a load in progress is not stopped. The SDK's cancelLoad cancels a
     * pending load.
     */
    @Override
    public void cancelLoad() {
    }

    @Override
    public void addDoneLoadingListener(Runnable listener) {
        loadable.addDoneLoadingListener(listener);
    }

    @Override
    public boolean removeDoneLoadingListener(Runnable listener) {
        return loadable.removeDoneLoadingListener(listener);
    }

    @Override
    public void addLoadStatusChangedListener(LoadStatusChangedListener listener) {
        loadable.addLoadStatusChangedListener(listener);
    }

    @Override
    public boolean removeLoadStatusChangedListener(LoadStatusChangedListener listener) {
        return loadable.removeLoadStatusChangedListener(listener);
    }
}
