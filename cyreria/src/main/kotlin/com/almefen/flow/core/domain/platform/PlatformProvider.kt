package com.almefen.flow.core.domain.platform

/**
 * Tells which system and processor the program runs on, read from the JVM's os.name and os.arch.
 */
class PlatformProvider(
    osName: String = System.getProperty("os.name").orEmpty(),
    osArch: String = System.getProperty("os.arch").orEmpty(),
) {
    @get:JvmName("platformTypeValue")
    val platformType: PlatformType = PlatformType.fromOsName(osName)

    val architecture: Architecture = Architecture.fromOsArch(osArch)

    fun getPlatformType(): PlatformType = platformType
}
