/*
 * Resets the login screen to a default LoginUIState whenever true is collected; false values are
 * ignored.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.GlobalPrefUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CacheClearedCollector(private val viewModel: LoginViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel._uiState.update {
                LoginUIState()
            }
            // The preference is removed only after the state reset has been applied.
            GlobalPrefUtils.removePref("pk_cache_cleared")
        }
    }
}
