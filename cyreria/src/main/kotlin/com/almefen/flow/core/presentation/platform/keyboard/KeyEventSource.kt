package com.almefen.flow.core.presentation.platform.keyboard

import kotlinx.coroutines.flow.Flow

/** A key going down or up anywhere on the desktop; [code] is a native (jnativehook VC_*) code. */
data class KeyEvent(val code: Int, val pressed: Boolean)

/** A source of global key events; [start] hooks the keyboard, [stop] releases it. */
interface KeyEventSource {
    val events: Flow<KeyEvent>

    fun start()

    fun stop()
}

fun interface KeyEventSourceFactory {
    fun create(): KeyEventSource
}

/** Turns a native key code into the label shown to the user. */
fun interface KeyNameResolver {
    fun resolve(keyCode: Int): String
}
