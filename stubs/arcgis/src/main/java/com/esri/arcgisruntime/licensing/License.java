// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the licence in force: only the level the code was given (no key is checked or made here).
package com.esri.arcgisruntime.licensing;

public final class License {
    private final LicenseLevel licenseLevel;
    private final LicenseStatus licenseStatus;

    public License(LicenseLevel licenseLevel, LicenseStatus licenseStatus) {
        this.licenseLevel = licenseLevel;
        this.licenseStatus = licenseStatus;
    }

    public LicenseLevel getLicenseLevel() {
        return licenseLevel;
    }

    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }
}
