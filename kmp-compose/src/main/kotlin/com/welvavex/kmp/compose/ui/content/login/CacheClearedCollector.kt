/*
 * On a true cache-cleared signal, resets the login view model's state to a fresh LoginUIState and
 * removes the flag preference; false does nothing.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.GlobalPrefUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CacheClearedCollector(private val viewModel: LoginViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(isCacheCleared: Boolean) {
        if (isCacheCleared) {
            // Cache is cleared, reset the UI State
            viewModel._uiState.update {
                // The previous state is discarded, not copied.
                LoginUIState()
            }
            // remove the preference
            GlobalPrefUtils.removePref("pk_cache_cleared")
        }
    }
}
