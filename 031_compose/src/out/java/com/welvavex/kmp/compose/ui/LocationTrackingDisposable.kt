package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.DisposableEffectResult
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import moe.tlaster.precompose.lifecycle.LifecycleOwner

/**
 * Disposable effect result for location tracking cleanup.
 * Disables location tracking when the DisposableEffect is disposed.
 */
private fun locationTrackingDisposable(
    locationViewModel: LocationViewModel,
    lifecycleOwner: LifecycleOwner
) = object : DisposableEffectResult {
    // Stops tracking first, then detaches the view model from this owner's lifecycle callbacks.
    override fun dispose() {
        locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(false))
        lifecycleOwner.lifecycle.removeObserver(locationViewModel)
    }
}
