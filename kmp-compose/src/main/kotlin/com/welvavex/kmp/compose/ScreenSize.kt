package com.welvavex.kmp.compose

import java.awt.GraphicsEnvironment

/**
 * Width of the main screen in dp. On the desktop the screen bounds are already in scaled (logical)
 * pixels, which Compose lays out 1:1 as dp. Throws IllegalArgumentException where there is no
 * screen (headless), so callers fall back to a default width.
 */
fun screenWidthDp(): Int {
    require(!GraphicsEnvironment.isHeadless()) { "No screen: headless environment" }
    return GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration.bounds.width
}
