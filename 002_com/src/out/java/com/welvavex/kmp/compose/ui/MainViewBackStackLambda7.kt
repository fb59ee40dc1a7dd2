/*
 * Renders ViewsListScreen for a back stack entry. Each route it asks for goes first to the
 * auto-sync check and then to the default navigator, and back goes straight to defaultOnBack.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.trimbleconnect.ViewsListScreen
import moe.tlaster.precompose.navigation.BackStackEntry

class MainViewBackStackLambda7 internal constructor(
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val defaultOnNavigate: (String) -> Unit,
    private val defaultOnBack: () -> Unit,
) {
    @Composable
    operator fun invoke(it: BackStackEntry) {
        ViewsListScreen.Content(
            onNavigate = { route ->
                checkAutoSyncOnNavigate(route)
                defaultOnNavigate(route)
            },
            onBack = { defaultOnBack() }
        )
    }

}
