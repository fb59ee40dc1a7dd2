// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): a spatial reference by WKID.
package com.esrieditorapi;

public final class SpatialReference {
    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid == 102100 || wkid == 900913 ? 3857 : wkid);
    }

    public static SpatialReference create(long wkid) {
        return create((int) wkid);
    }

    public int getID() {
        return wkid;
    }

    public int getLatestID() {
        return wkid;
    }

    public boolean isGeographic() {
        return wkid == 4326 || wkid == 4269 || wkid == 4258;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpatialReference && ((SpatialReference) o).wkid == wkid;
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
