/*
 * Runs openBcfTopicInWebApp on the Default dispatcher, suspending the caller until it returns and
 * giving back its result.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openBcfTopicInWebAppOnDefault(openBcfTopicInWebAppUrl: String?, localUriHandler: UriHandler) = withContext(Dispatchers.Default) {
    openBcfTopicInWebApp(openBcfTopicInWebAppUrl, localUriHandler)
}
