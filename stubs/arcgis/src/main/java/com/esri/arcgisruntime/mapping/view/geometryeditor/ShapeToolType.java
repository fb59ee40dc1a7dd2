// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the shapes a shape tool draws by dragging.
package com.esri.arcgisruntime.mapping.view.geometryeditor;

public enum ShapeToolType { ARROW, ELLIPSE, RECTANGLE, TRIANGLE }
