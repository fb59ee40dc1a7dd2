/*
 * Suspends until the navigated route hands back a result, which may be null.
 */
package com.welvavex.kmp.compose.ui

import moe.tlaster.precompose.navigation.Navigator

internal suspend fun Navigator.onNavigateForResult(route: String): Any? = this.navigateForResult(route)
