package com.almefen.flow.core.domain.platform

/**
 * The processor family; [value] is the name sent to the update service.
 */
enum class Architecture(val value: String) {
    X64("x64"),
    Arm64("arm64"),
    Unknown("unknown");

    companion object {
        fun fromOsArch(osArch: String): Architecture = when (osArch.lowercase()) {
            "amd64", "x86_64", "x64" -> X64
            "aarch64", "arm64" -> Arm64
            else -> Unknown
        }
    }
}
