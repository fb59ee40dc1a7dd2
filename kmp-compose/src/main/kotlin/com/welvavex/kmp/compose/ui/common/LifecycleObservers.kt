/*
 * Runs a callback each time the current lifecycle owner reaches the Active state. The observer is
 * registered while the composable is in composition and removed when it leaves.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import moe.tlaster.precompose.lifecycle.Lifecycle
import moe.tlaster.precompose.lifecycle.LifecycleObserver
import moe.tlaster.precompose.lifecycle.LocalLifecycleOwner

/**
 * Invokes [onResume] each time the current lifecycle owner becomes active.
 */
@Composable
internal fun OnAppResumed(onResume: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner disposes the old observer and registers a fresh one.
    DisposableEffect(lifecycleOwner) {
        val observer = object : LifecycleObserver {
            override fun onStateChanged(state: Lifecycle.State) {
                if (state == Lifecycle.State.Active) {
                    onResume()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops callbacks after this composable has left
        // composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
