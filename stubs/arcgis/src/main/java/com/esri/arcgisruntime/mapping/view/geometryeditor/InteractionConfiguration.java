// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): what a vertex tool lets the user do.
package com.esri.arcgisruntime.mapping.view.geometryeditor;

public final class InteractionConfiguration {
    private boolean allowVertexCreation = true;
    private boolean allowMovingSelectedElement = true;
    private boolean allowDeletingSelectedElement = true;

    public boolean getAllowVertexCreation() {
        return allowVertexCreation;
    }

    public boolean isAllowVertexCreation() {
        return allowVertexCreation;
    }

    public void setAllowVertexCreation(boolean allow) {
        allowVertexCreation = allow;
    }

    public boolean getAllowMovingSelectedElement() {
        return allowMovingSelectedElement;
    }

    public void setAllowMovingSelectedElement(boolean allow) {
        allowMovingSelectedElement = allow;
    }

    public boolean getAllowDeletingSelectedElement() {
        return allowDeletingSelectedElement;
    }

    public void setAllowDeletingSelectedElement(boolean allow) {
        allowDeletingSelectedElement = allow;
    }
}
