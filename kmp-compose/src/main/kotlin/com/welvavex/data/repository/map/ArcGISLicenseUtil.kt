package com.welvavex.data.repository.map

import com.esri.arcgisruntime.portal.Portal

/** The map portal of a web map. */
object ArcGISLicenseUtil {
    /**
     * The portal at [portalUrl] (a web map's configured portal); without one, the portal of the
     * system property `kmpcompose.portal.url`, else the local one. Anonymous access: no sign-in.
     */
    fun createPortal(portalUrl: String?): Portal =
        Portal(portalUrl?.takeIf { it.isNotBlank() } ?: System.getProperty("kmpcompose.portal.url") ?: "http://127.0.0.1/portal", false)
}
