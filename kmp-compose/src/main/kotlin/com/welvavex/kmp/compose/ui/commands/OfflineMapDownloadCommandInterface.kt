/*
 * Downloads offline maps for an app, reporting success as a Boolean.
 */
package com.welvavex.kmp.compose.ui.commands

interface OfflineMapDownloadCommandInterface {
    suspend fun execute(appId: String): Boolean
}
