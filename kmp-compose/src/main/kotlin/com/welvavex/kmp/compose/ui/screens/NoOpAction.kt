/*
 * Provides one shared callback of type () -> Unit that does nothing when invoked.
 */
package com.welvavex.kmp.compose.ui.screens

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
