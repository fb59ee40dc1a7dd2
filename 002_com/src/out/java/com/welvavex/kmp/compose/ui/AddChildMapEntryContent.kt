/*
 * Renders a navigation destination for adding a child map entry. It reads ids and a title from the
 * back-stack entry's query string, gets a Koin-provided MapViewModel built from the item id, and
 * hands everything to StandAloneAddChildMapScreen in stand-alone mode, forwarding the
 * constructor's back callbacks and navigator unchanged.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.map.StandAloneAddChildMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

class AddChildMapEntryContent(
    private val defaultOnBack: () -> Unit,
    private val onBackWithResult: (Any?) -> Unit,
    private val navigator: Navigator
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // Null when the query string or key is absent; a non-numeric value makes toLong throw.
        val domainItemId = backStackEntry.queryString?.query<String>("domainItemId")?.toLong()
        val domainItemTypeId = backStackEntry.queryString?.query<String>("domainItemTypeId")
        val attributeId = backStackEntry.queryString?.query<String>("attributeId")
        // The title is read from the query key "Map View" and falls back to an empty string.
        val title = backStackEntry.queryString?.query<String>("Map View") ?: ""

        val viewModel = koinViewModel<MapViewModel>(
            parameters = remember(domainItemId) { { parametersOf(domainItemId, null) } },
        )

        StandAloneAddChildMapScreen.Content(
            viewModel = viewModel,
            domainItemId = domainItemId,
            domainItemTypeId = domainItemTypeId,
            title = title,
            isStandAlone = true,
            // Bottom sheet content is ignored on this screen
            setBottomSheetContent = remember { { _: BottomSheetContent -> } },
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            navigator = navigator,
            attributeId = attributeId
        )
    }
}
