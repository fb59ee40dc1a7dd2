/*
 * Adapts a navigator's navigateForResult call into a suspend function taking a route string.
 */
package com.welvavex.kmp.compose.ui.screens

import moe.tlaster.precompose.navigation.Navigator

/**
 * Each call passes the string through unchanged and returns the nullable result.
 */
internal fun createNavigateForResultFun(navigator: Navigator): suspend (String) -> Any? =
    {
        navigator.navigateForResult(it)
    }
