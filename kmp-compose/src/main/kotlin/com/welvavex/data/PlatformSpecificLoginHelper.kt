package com.welvavex.data

import com.welvavex.kmp.util.errorLog
import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.net.URI

/** What signing in needs from the platform: opening the e-Builder site in the browser. */
interface PlatformSpecificLoginHelperInterface {
    /** True when the desktop browser opened [url]. */
    fun openEBuilderWebsite(url: String): Boolean
}

class PlatformSpecificLoginHelper : PlatformSpecificLoginHelperInterface {
    override fun openEBuilderWebsite(url: String): Boolean {
        if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()) return false
        val desktop = Desktop.getDesktop()
        if (!desktop.isSupported(Desktop.Action.BROWSE)) return false
        return runCatching { desktop.browse(URI(url)) }.onFailure { errorLog("Could not open $url: ${it.message}") }.isSuccess
    }
}
