/*
 * Constant capability set for Windows, also chosen for Linux by DesktopPlatformCapabilities.
 */
package com.almefen.flow.core.presentation.platform.capabilities

/**
 * Windows-specific capability flags.
 */
class WindowsPlatformCapabilities : PlatformCapabilities {
    override val supportsHotkeyTrigger: Boolean = true
    override val supportsBubbleOverlay: Boolean = true
    override val supportsSystemTray: Boolean = true
    /**
     * Changing a flag here changes Linux behaviour too.
     */
    override val skipMicrophoneSelection: Boolean = false
}
