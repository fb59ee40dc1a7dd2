/*
 * Supplies the desktop side of the shared platform helpers. It reads the operating system from JVM
 * system properties, decodes images from disk and maps the window width to a device class. Back
 * handling does nothing on this platform.
 */
package com.welvavex.kmp.compose

import androidx.compose.runtime.Composable
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.loadImageBitmap

import java.io.File

class DesktopPlatform : Platform {
    /**
     * Joins os.name and os.version with a space, and is set once when the instance is built.
     */
    override val name: String = System.getProperty("os.name") + " " + System.getProperty("os.version")
    override val tag: String = "Desktop"
}

/**
 * Each call makes a new instance.
 */
fun getPlatform(): Platform = DesktopPlatform()

suspend fun loadImageBitmap(path: String): ImageBitmap? {
    // A file that is not an image gives none (the documents list then shows its icon); use closes the stream after
    // decoding.
    return runCatching { File(path).inputStream().use { loadImageBitmap(it) } }.getOrNull()
}

fun Modifier.kmpTestTag(testTag: String): Modifier {
    return testTag(testTag)
}


@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun deviceType(): DeviceType {
    val windowSizeClass = calculateWindowSizeClass()
    // Compact widths map to PHONE and Medium to TABLET. Expanded or any other class maps to
    // DESKTOP. The value is recomputed as the window resizes.
    return when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Compact -> DeviceType.PHONE
        WindowWidthSizeClass.Medium -> DeviceType.TABLET
        else -> DeviceType.DESKTOP
    }
}

fun isWindows(): Boolean = System.getProperty("os.name").contains("Windows", ignoreCase = true)

@Composable
fun CustomBackHandler(enabled: Boolean, onBack: () -> Unit) {
}
