// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): an attachment of a feature, kept in memory.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.SimpleFuture;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class Attachment {
    private final long id;
    private final String name;
    private final String contentType;
    private final byte[] data;

    public Attachment(long id, String name, String contentType, byte[] data) {
        this.id = id;
        this.name = name;
        this.contentType = contentType;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public long getSize() {
        return data.length;
    }

    /**
     * Fixed to true in this stub. In the SDK it is true only once the data has been fetched.
     */
    public boolean hasFetchedData() {
        return true;
    }

    public ListenableFuture<InputStream> fetchDataAsync() {
        return SimpleFuture.completed(new ByteArrayInputStream(data));
    }
}
