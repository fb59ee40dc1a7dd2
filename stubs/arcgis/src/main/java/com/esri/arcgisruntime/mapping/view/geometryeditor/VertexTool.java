// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a click adds a vertex (when allowed); dragging a vertex moves it.
package com.esri.arcgisruntime.mapping.view.geometryeditor;

public class VertexTool extends GeometryEditorTool {
    private final InteractionConfiguration configuration = new InteractionConfiguration();

    public InteractionConfiguration getConfiguration() {
        return configuration;
    }
}
