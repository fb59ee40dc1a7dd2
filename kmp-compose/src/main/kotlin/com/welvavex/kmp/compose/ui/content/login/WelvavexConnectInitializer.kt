package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.GlobalPrefUtils
import com.welvavex.data.GlobalState
import kotlinx.coroutines.CoroutineScope

internal class WelvavexConnectInitializer {
    suspend operator fun CoroutineScope.invoke() {
        // Welvavex Connect stays off when this preference was never stored.
        GlobalState.welvavexConnectEnabled = GlobalPrefUtils.getBooleanPref(
            "pk_dev_enable_welvavex_connect",
            false,
        )
    }
}
