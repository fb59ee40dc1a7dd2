// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of the geometry editor's tools.
package com.esri.arcgisruntime.mapping.view.geometryeditor;

public abstract class GeometryEditorTool {
    private GeometryEditorStyle style = new GeometryEditorStyle();

    public GeometryEditorStyle getStyle() {
        return style;
    }

    public void setStyle(GeometryEditorStyle style) {
        this.style = style == null ? new GeometryEditorStyle() : style;
    }
}
