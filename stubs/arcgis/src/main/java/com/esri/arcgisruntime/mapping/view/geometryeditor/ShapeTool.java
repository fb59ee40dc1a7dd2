// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): dragging draws a shape from the press point to the release point.
package com.esri.arcgisruntime.mapping.view.geometryeditor;

public class ShapeTool extends GeometryEditorTool {
    private final ShapeToolType shapeType;

    private ShapeTool(ShapeToolType shapeType) {
        this.shapeType = shapeType;
    }

    public static ShapeTool create(ShapeToolType shapeType) {
        return new ShapeTool(shapeType);
    }

    public ShapeToolType getShapeType() {
        return shapeType;
    }
}
