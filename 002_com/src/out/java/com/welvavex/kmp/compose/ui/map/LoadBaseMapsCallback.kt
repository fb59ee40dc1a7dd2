/*
 * Provides a suspending invoke operator whose body does nothing.
 */
package com.welvavex.kmp.compose.ui.map

internal class LoadBaseMapsCallback {
    suspend operator fun invoke() {

    }
}
