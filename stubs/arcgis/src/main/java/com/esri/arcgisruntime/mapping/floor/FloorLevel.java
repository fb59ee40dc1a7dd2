// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a level of a facility.
package com.esri.arcgisruntime.mapping.floor;

/**
 * Visibility is only a stored flag here, true at first, and setting it redraws nothing.
 */
public final class FloorLevel {
    private final String levelId;
    private final int levelNumber;
    private final String longName;
    private final String shortName;
    private boolean visible = true;

    public FloorLevel(String levelId, int levelNumber, String longName, String shortName) {
        this.levelId = levelId;
        this.levelNumber = levelNumber;
        this.longName = longName;
        this.shortName = shortName;
    }

    public String getLevelId() {
        return levelId;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
