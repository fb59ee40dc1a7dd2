package com.welvavex.kmp.compose

/**
 * This module is the desktop (JVM) build of the UI, so it always runs on a desktop.
 */
fun isDesktop(): Boolean = true
