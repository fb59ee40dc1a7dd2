package com.welvavex.kmp.compose.ui.content.map

// Ignores the message.
@Suppress("UNUSED_PARAMETER")
suspend fun GISFeatureItemViewModel.showSnackBarMessageCallback(message: String) {}
