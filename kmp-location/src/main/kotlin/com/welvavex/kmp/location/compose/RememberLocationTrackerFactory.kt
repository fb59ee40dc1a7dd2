/*
 * Composable entry point whose signature maps a tracker accuracy to a LocationTrackerFactory.
 */
package com.welvavex.kmp.location.compose

import androidx.compose.runtime.Composable

@Composable
fun rememberLocationTrackerFactory(accuracy: LocationTrackerAccuracy): LocationTrackerFactory {
    TODO("Not yet implemented")
}
