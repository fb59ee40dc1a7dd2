// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the base of point symbols.
package com.esri.arcgisruntime.symbology;

public abstract class MarkerSymbol extends Symbol {
    private float angle;
    private float offsetX;
    private float offsetY;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
