// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the outcome of setting a licence.
package com.esri.arcgisruntime.licensing;

public final class LicenseResult {
    private final LicenseStatus licenseStatus;

    public LicenseResult(LicenseStatus licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }
}
