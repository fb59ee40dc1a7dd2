// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): process-wide settings. A licence string only names a level ("runtimelite,...",
// "runtimebasic,...", "runtimestandard,...", "runtimeadvanced,..."); nothing is validated, nothing expires.
package com.esri.arcgisruntime;

import com.esri.arcgisruntime.licensing.License;
import com.esri.arcgisruntime.licensing.LicenseLevel;
import com.esri.arcgisruntime.licensing.LicenseResult;
import com.esri.arcgisruntime.licensing.LicenseStatus;

import java.util.Locale;

public final class ArcGISRuntimeEnvironment {
    private static volatile License license = new License(LicenseLevel.DEVELOPER, LicenseStatus.VALID);
    private static volatile String apiKey = "";

    private ArcGISRuntimeEnvironment() {
    }

    /** Takes the level the string names; a string that names none leaves the licence as it was. */
    public static LicenseResult setLicense(String licenseString) {
        String head = licenseString == null ? "" : licenseString.split(",", 2)[0].trim().toLowerCase(Locale.ROOT);
        LicenseLevel level;
        switch (head) {
            case "runtimelite":
                level = LicenseLevel.LITE;
                break;
            case "runtimebasic":
                level = LicenseLevel.BASIC;
                break;
            case "runtimestandard":
                level = LicenseLevel.STANDARD;
                break;
            case "runtimeadvanced":
                level = LicenseLevel.ADVANCED;
                break;
            default:
                return new LicenseResult(LicenseStatus.INVALID);
        }
        license = new License(level, LicenseStatus.VALID);
        return new LicenseResult(LicenseStatus.VALID);
    }

    public static License getLicense() {
        return license;
    }

    public static void setApiKey(String key) {
        apiKey = key == null ? "" : key;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
