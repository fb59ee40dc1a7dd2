package com.welvavex.kmp.location.compose

import androidx.compose.runtime.Composable
import com.welvavex.kmp.location.BindableInterface

// Binding is not implemented on this platform; the effect does nothing.
@Composable
fun BindLocationTrackerEffect(bindable: BindableInterface) {
}
