// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a spatial reference by WKID.
package com.esri.arcgisruntime.geometry;

import java.util.Objects;

public final class SpatialReference {
    private final int wkid;
    private final String wkText;

    private SpatialReference(int wkid, String wkText) {
        this.wkid = wkid;
        this.wkText = wkText;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid == 102100 || wkid == 900913 ? 3857 : wkid, "");
    }

    public static SpatialReference create(String wkText) {
        String text = wkText == null ? "" : wkText;
        int wkid = text.contains("WGS_1984_Web_Mercator") || text.contains("Pseudo-Mercator") ? 3857
            : text.startsWith("GEOGCS") && text.contains("WGS_1984") ? 4326 : 0;
        return new SpatialReference(wkid, text);
    }

    public int getWkid() {
        return wkid;
    }

    public String getWKText() {
        return wkText;
    }

    /**
     * Only wkids 4326, 4269 and 4258 count here, while the SDK accepts any geographic system.
     */
    public boolean isGeographic() {
        return wkid == 4326 || wkid == 4269 || wkid == 4258;
    }

    public boolean isProjected() {
        return !isGeographic() && wkid != 0;
    }

    /**
     * Always false here, unlike the SDK with a vertical coordinate system.
     */
    public boolean hasVertical() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpatialReference && ((SpatialReference) o).wkid == wkid
            && (wkid != 0 || Objects.equals(((SpatialReference) o).wkText, wkText));
    }

    @Override
    public int hashCode() {
        return wkid;
    }

    @Override
    public String toString() {
        return "SpatialReference[wkid=" + wkid + "]";
    }
}
