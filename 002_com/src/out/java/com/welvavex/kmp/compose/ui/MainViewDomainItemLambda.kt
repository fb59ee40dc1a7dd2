package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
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
        // This runs on every recomposition, not only on first display, so the view may be logged
        // more than once.
        analytics.screenView(ScreenName.Domain_Item, emptyMap())
        // A missing isCreate flag counts as false; the ids and navModel stay null when absent.
        val isCreate = it.query<Boolean>("isCreate") ?: false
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
