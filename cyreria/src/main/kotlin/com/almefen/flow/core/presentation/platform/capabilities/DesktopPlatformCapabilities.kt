package com.almefen.flow.core.presentation.platform.capabilities

import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType

/**
 * Desktop delegator: picks the concrete capabilities object based on the running platform and
 * forwards all [PlatformCapabilities] properties to it.
 *
 * Add a new platform branch here when a platform with distinct desktop capabilities is introduced.
 * Throws at construction time if a non-desktop [PlatformType] is detected.
 */
class DesktopPlatformCapabilities(
    private val platformProvider: PlatformProvider
) : PlatformCapabilities {

    val currentPlatformCapabilities: PlatformCapabilities by lazy {
        // Windows, Linux and MacOS map to an implementation; any other type throws
        // NotImplementedError. Linux desktops offer what Windows offers.
        when (platformProvider.platformType) {
            PlatformType.Windows, PlatformType.Linux -> WindowsPlatformCapabilities()
            PlatformType.MacOS -> MacOSPlatformCapabilities()
            else -> throw NotImplementedError()
        }
    }

    /**
     * These initializers read currentPlatformCapabilities during construction, so the lazy is
     * forced there and an unsupported platform throws immediately. The flags are copied once.
     */
    override val supportsHotkeyTrigger: Boolean = currentPlatformCapabilities.supportsHotkeyTrigger
    override val supportsBubbleOverlay: Boolean = currentPlatformCapabilities.supportsBubbleOverlay
    override val supportsSystemTray: Boolean = currentPlatformCapabilities.supportsSystemTray
    override val skipMicrophoneSelection: Boolean = currentPlatformCapabilities.skipMicrophoneSelection
}
