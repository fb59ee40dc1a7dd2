package com.welvavex.kmp.compose.ui

/**
 * The program's start configuration that `MainView` reads (010's `MainView.7.kt`, which no part defines): with
 * authentication disabled the navigation starts at `/home` instead of the login. Set at start with the system
 * property `kmpcompose.disableAuthentication=true` (default off).
 */
class AppConfiguration(
    val disableAuthentication: Boolean = System.getProperty("kmpcompose.disableAuthentication") == "true",
)
