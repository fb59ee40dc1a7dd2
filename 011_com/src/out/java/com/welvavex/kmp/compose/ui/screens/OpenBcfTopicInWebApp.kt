package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.platform.UriHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Function to open BCF topic in web app
suspend fun openBcfTopicInWebApp(
    openBcfTopicInWebAppUrl: String,
    localUriHandler: UriHandler
) {
    // The URI is opened on the Default dispatcher, not the caller's context.
    withContext(Dispatchers.Default) {
        localUriHandler.openUri(openBcfTopicInWebAppUrl) // Open the topic in the web app
    }
}
