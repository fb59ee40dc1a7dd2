// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the symbols the geometry editor draws with (null: not drawn).
package com.esri.arcgisruntime.mapping.view.geometryeditor;

import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;
import javafx.scene.paint.Color;

public class GeometryEditorStyle {
    private Symbol vertexSymbol = outlined(new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.SQUARE, Color.WHITE, 10f));
    private Symbol selectedVertexSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.SQUARE, Color.CYAN, 12f);
    private Symbol midVertexSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.WHITE, 6f);
    private Symbol selectedMidVertexSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color.CYAN, 8f);
    private Symbol feedbackVertexSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.SQUARE, Color.GRAY, 10f);
    private Symbol feedbackLineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.DASH, Color.GRAY, 1f);
    private Symbol lineSymbol = new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLACK, 2f);
    private Symbol fillSymbol = new SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, Color.color(0, 0, 0, 0.2),
        new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLACK, 1f));
    private Symbol vertexTextSymbol;

    private static SimpleMarkerSymbol outlined(SimpleMarkerSymbol symbol) {
        symbol.setOutline(new SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.BLACK, 1f));
        return symbol;
    }

    public Symbol getVertexSymbol() {
        return vertexSymbol;
    }

    public void setVertexSymbol(Symbol s) {
        vertexSymbol = s;
    }

    public Symbol getSelectedVertexSymbol() {
        return selectedVertexSymbol;
    }

    public void setSelectedVertexSymbol(Symbol s) {
        selectedVertexSymbol = s;
    }

    public Symbol getMidVertexSymbol() {
        return midVertexSymbol;
    }

    public void setMidVertexSymbol(Symbol s) {
        midVertexSymbol = s;
    }

    public Symbol getSelectedMidVertexSymbol() {
        return selectedMidVertexSymbol;
    }

    public void setSelectedMidVertexSymbol(Symbol s) {
        selectedMidVertexSymbol = s;
    }

    public Symbol getFeedbackVertexSymbol() {
        return feedbackVertexSymbol;
    }

    public void setFeedbackVertexSymbol(Symbol s) {
        feedbackVertexSymbol = s;
    }

    public Symbol getFeedbackLineSymbol() {
        return feedbackLineSymbol;
    }

    public void setFeedbackLineSymbol(Symbol s) {
        feedbackLineSymbol = s;
    }

    public Symbol getLineSymbol() {
        return lineSymbol;
    }

    public void setLineSymbol(Symbol s) {
        lineSymbol = s;
    }

    public Symbol getFillSymbol() {
        return fillSymbol;
    }

    public void setFillSymbol(Symbol s) {
        fillSymbol = s;
    }

    public Symbol getVertexTextSymbol() {
        return vertexTextSymbol;
    }

    public void setVertexTextSymbol(Symbol s) {
        vertexTextSymbol = s;
    }
}
