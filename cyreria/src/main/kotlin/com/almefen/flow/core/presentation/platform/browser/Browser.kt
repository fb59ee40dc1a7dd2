/*
 * Opens a URL in the default browser through java.awt.Desktop and, when that is unavailable or
 * throws, by launching the platform's opener command picked from the os.name property.
 */
package com.almefen.flow.core.presentation.platform.browser

import java.awt.Desktop
import java.net.URI

/** Opens [url] in the user's default browser; returns false when the desktop cannot browse. */
fun openBrowser(url: String): Boolean {
    val desktop = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
    if (desktop?.isSupported(Desktop.Action.BROWSE) == true && runCatching { desktop.browse(URI(url)) }.isSuccess) {
        return true
    }
    val command = when {
        System.getProperty("os.name").orEmpty().startsWith("Mac") -> arrayOf("open", url)
        System.getProperty("os.name").orEmpty().startsWith("Windows") -> arrayOf("rundll32", "url.dll,FileProtocolHandler", url)
        else -> arrayOf("xdg-open", url)
    }
    // True as soon as the process starts; the opener's exit code is never read.
    return runCatching { Runtime.getRuntime().exec(command) }.isSuccess
}
