/*
 * Declares a suspend offline map download that returns whether it succeeded; progress reporting
 * defaults to a no-op.
 */
package com.welvavex.kmp.compose.ui.commands

internal interface OfflineMapDownloadCommandInterface {
    suspend fun execute(appId: String, updateProgress: (Int) -> Unit = {}): Boolean
}
