package com.almefen.flow.core.domain.settings

/**
 * Tells which keys the global key hook of this platform can watch.
 */
interface TriggerKeyProvider {
    fun isSupported(keyCode: Int): Boolean
}
