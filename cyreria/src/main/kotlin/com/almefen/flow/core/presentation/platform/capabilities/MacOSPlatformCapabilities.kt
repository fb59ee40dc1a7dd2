/*
 * Constant capability set for macOS whose values never change at runtime.
 */
package com.almefen.flow.core.presentation.platform.capabilities

/**
 * macOS-specific capability flags.
 */
class MacOSPlatformCapabilities : PlatformCapabilities {
    override val supportsHotkeyTrigger: Boolean = true
    override val supportsBubbleOverlay: Boolean = true
    override val supportsSystemTray: Boolean = true
    /**
     * False keeps the microphone-selection step in onboarding.
     */
    override val skipMicrophoneSelection: Boolean = false
}
