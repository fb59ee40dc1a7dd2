/*
 * Renders the domain item screen for a back stack entry, reading create mode, ids and a model
 * string from the entry's query parameters and logging a screen view through analytics. The
 * navigator given at construction is handed on to the screen unchanged.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query

internal class MainViewDomainItemLambda(
    private val analytics: AnalyticsInterface,
    private val navigator: Navigator,
) {
    @Composable
    operator fun invoke(it: BackStackEntry) {
        // This runs when the entry is first displayed, not on every recomposition, so the view is
        // logged once per display.
        LaunchedEffect(it) {
            analytics.screenView(ScreenName.Domain_Item, emptyMap())
        }
        // A missing isCreate flag falls back to false, so the screen opens in its non-create mode.
        val isCreate = it.query<Boolean>("isCreate") ?: false
        // The ids and the model string stay null when absent and reach the screen as null.
        val internalId = it.query<Long>("internalId")
        val parentDomainItemId = it.query<Long>("parentDomainItemInternalId")
        val dataString: String? = it.query<String>("navModel")
        DomainItemScreen.DomainItemContent(
            isCreate = isCreate,
            internalDomainId = internalId,
            parentDomainItemInternalId = parentDomainItemId,
            navModel = dataString,
            navigator = navigator,
        )
    }
}
