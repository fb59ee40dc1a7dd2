package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.GlobalPrefUtils
import com.welvavex.data.GlobalState

/**
 * Defaults to false, so Welvavex Connect stays off when the preference is unset.
 */
internal fun loadWelvavexConnectSetting() {
    // Load the developer "enable Welvavex Connect" setting from preferences.
    GlobalState.welvavexConnectEnabled = GlobalPrefUtils.getBooleanPref("pk_dev_enable_welvavex_connect", false)
}
