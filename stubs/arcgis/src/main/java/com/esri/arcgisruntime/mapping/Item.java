// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): an item of a portal (its fields come from the seed file).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.SimpleFuture;

import java.util.ArrayList;
import java.util.List;

public abstract class Item {
    private String itemId;
    private String title = "";
    private String description = "";
    private String snippet = "";
    private final List<String> tags = new ArrayList<>();
    private LoadableImage thumbnail;

    protected Item(String itemId) {
        this.itemId = itemId;
    }

    protected void setFields(String title, String description, String snippet, List<String> tags) {
        this.title = title;
        this.description = description;
        this.snippet = snippet;
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSnippet() {
        return snippet;
    }

    public List<String> getTags() {
        return tags;
    }

    public synchronized LoadableImage getThumbnail() {
        // This is never null here, since each item gets a placeholder, whereas the SDK gives null
        // for an item without a thumbnail.
        if (thumbnail == null) thumbnail = new LoadableImage(itemId);
        return thumbnail;
    }

    public ListenableFuture<byte[]> fetchThumbnailAsync() {
        return SimpleFuture.of(() -> getThumbnail().getByteArray());
    }
}
