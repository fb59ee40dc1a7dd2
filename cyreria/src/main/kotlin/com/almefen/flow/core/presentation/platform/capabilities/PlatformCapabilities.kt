package com.almefen.flow.core.presentation.platform.capabilities

/**
 * Declares which platform-dependent features are available at runtime.
 *
 * Desktop platforms are further refined by [DesktopPlatformCapabilities], which delegates to a
 * concrete desktop implementation (e.g. [WindowsPlatformCapabilities]) based on [PlatformType].
 */
interface PlatformCapabilities {

    /**
     * Whether a global hotkey can trigger recording from outside the app.
     */
    val supportsHotkeyTrigger: Boolean

    /**
     * Whether the platform supports an always-on-top bubble overlay as a recording trigger.
     */
    val supportsBubbleOverlay: Boolean

    /**
     * Whether the platform supports a system tray icon / menu.
     */
    val supportsSystemTray: Boolean

    /**
     * Whether the microphone-selection step is omitted from onboarding.
     */
    val skipMicrophoneSelection: Boolean
}
