/*
 * Undoes location tracking setup when a Compose disposable effect leaves composition: tracking is
 * first switched off through the view model, then the view model stops observing the owner's
 * lifecycle.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.DisposableEffectResult
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import moe.tlaster.precompose.lifecycle.LifecycleOwner

private class LocationTrackingDisposer(
    private val locationViewModel: LocationViewModel,
    private val owner: LifecycleOwner
): DisposableEffectResult {
    override fun dispose() {
        locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(false))
        owner.lifecycle.removeObserver(locationViewModel)
    }
}
