package com.welvavex.kmp.compose.ui.screens

// Adapts the plain raise-event callback to the suspend function type expected by callers
internal fun raiseEventSuspendConversion(raiseEvent: (String) -> Unit): suspend (String) -> Unit =
    raiseEvent::invoke
