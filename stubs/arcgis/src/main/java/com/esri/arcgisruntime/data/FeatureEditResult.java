// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the outcome of one applied edit.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;

public final class FeatureEditResult {
    private final long objectId;
    private final ArcGISRuntimeException error;

    public FeatureEditResult(long objectId, ArcGISRuntimeException error) {
        this.objectId = objectId;
        this.error = error;
    }

    public long getObjectId() {
        return objectId;
    }

    public boolean hasCompletedWithErrors() {
        return error != null;
    }

    public ArcGISRuntimeException getError() {
        return error;
    }
}
