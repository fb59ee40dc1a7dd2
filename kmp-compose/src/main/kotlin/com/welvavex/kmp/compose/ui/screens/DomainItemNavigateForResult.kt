package com.welvavex.kmp.compose.ui.screens

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.first

import moe.tlaster.precompose.navigation.Navigator

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

internal suspend fun navigateForResultFun(navigator: Navigator, route: String): Any? {
    if (PLATFORM_NAME == PlatformName.DESKTOP) {
        // On Desktop, we must wait for the navigator to be ready.
        try {
            // Suspends until the navigator has a current entry, i.e. its NavHost is set up; other
            // platforms navigate at once. A cancelled wait is caught, and navigation is still
            // attempted.
            navigator.currentEntry.first { it != null }
        } catch (e: CancellationException) { }
    }
    return navigator.navigateForResult(route)
}
