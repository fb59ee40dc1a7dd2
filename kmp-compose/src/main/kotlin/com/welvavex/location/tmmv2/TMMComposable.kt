package com.welvavex.location.tmmv2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.core.DataResult
import com.welvavex.tmm.isTMMInstalled
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks for the GNSS receiver registered as [appId] once per composition and hands the caller the
 * [TMMConfig] to connect with, or an error result when no receiver answers.
 */
@Composable
fun TMMComposable(appId: String, onResult: (DataResult<TMMConfig>) -> Unit) {
    LaunchedEffect(appId) {
        val config = TMMConfig(appId = appId)
        val reachable = withContext(Dispatchers.IO) { isTMMInstalled(config) }
        val result = DataResult<TMMConfig>()
        if (reachable) {
            result.data = config
        } else {
            result.error("TMM_NOT_REACHABLE", "No GNSS receiver at ${config.host}:${config.port}")
        }
        onResult(result)
    }
}
