package com.almefen.flow.core.domain.platform

/**
 * The operating system the program runs on; [value] is the name sent to the update service.
 */
enum class PlatformType(val value: String) {
    MacOS("macos"),
    Windows("windows"),
    Linux("linux"),
    Android("android"),
    Unknown("unknown");

    companion object {
        fun fromOsName(osName: String): PlatformType {
            val name = osName.lowercase()
            return when {
                name.startsWith("mac") || name.startsWith("darwin") -> MacOS
                name.startsWith("windows") -> Windows
                name.contains("android") -> Android
                name.contains("linux") || name.contains("nix") -> Linux
                else -> Unknown
            }
        }
    }
}
