package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackHandler
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.parametersOf

object DomainItemScreen {
    const val route = "/domain-item"
    const val title = "Domain Item"
    const val ROUTE_QUERY_IS_CREATE = "isCreate"
    const val ROUTE_QUERY_INTERNAL_DOMAIN_ITEM_ID = "internalId"
    const val ROUTE_QUERY_PARENT_DOMAIN_ITEM_ID = "parentDomainItemInternalId"
    const val ROUTE_QUERY_DATA = "navModel"

    /**
     * Creates a function that navigates to the given route and suspends until a result is returned.
     */
    private fun createNavigateForResultFun(navigator: Navigator): suspend (String) -> Any? =
        { routeString -> navigator.navigateForResult(routeString) }

    @Composable
    fun DomainItemContent(
        modifier: Modifier = Modifier,
        isCreate: Boolean,
        internalId: Long? = null,
        parentDomainItemId: Long? = null,
        dataString: String? = null,
        navigator: Navigator,
    ) {
        // Runs on every recomposition, not only on first display.
        info("DomainItemScreen composing isCreate: $isCreate internalId: $internalId parentDomainItemId: $parentDomainItemId")
        val coroutineScope = rememberCoroutineScope()
        // Order matters here, because parametersOf hands these values to the view model by
        // position.
        val viewModel = koinViewModel(
            DomainItemViewModel::class,
            parameters = { parametersOf(isCreate, internalId, dataString, parentDomainItemId) }
        )

        // Remembered so children receive the same lambda across recompositions.
        val onNavigateForResult = remember { createNavigateForResultFun(navigator) }
        val onNavigate by remember { mutableStateOf({ routeString: String -> navigator.navigate(routeString) }) }

        // Keyed on Unit, so observation starts once when the screen enters composition, not again
        // on recomposition.
        LaunchedEffect(Unit) {
            viewModel.observeDomainItem()
        }

        // Starts an autosync and returns to the previous screen, passing the saved item back if there is one
        val onBack: () -> Unit = {
            info("SYNC: disposing DomainItemScreen -- - starting autosync")
            coroutineScope.launch {
                viewModel.autoSync()
            }
            if (viewModel.domainItemUiState.value.isDomainItemSaved == true
                && !viewModel.domainItemUiState.value.unsavedChanges
            ) {
                // A result is passed back only when the item is saved and has no pending edits;
                // any other exit returns null to the caller.
                val result = viewModel.domainItemData?.internalid
                val relateditemtype =
                    viewModel.domainItemData?.relateditemtype
                // This stays null when the related item type is missing, and matches any type
                // containing "Classification", not only an exact name.
                val isClassification = relateditemtype?.contains("Classification")
                navigator.goBackWith(DomainItemResult(result, isClassification))
            } else {
                navigator.goBackWith(null)
            }
        }
        // System back always asks for confirmation, even while a sub screen is open, unlike the
        // in-content back below.
        BackHandler { viewModel.showExitConfirmationDialog(onBack) }

        DomainItemContent(
            viewModel,
            onNavigate,
            onNavigateForResult,
            modifier,
            isCreate
        ) {
            // Close any open sub screen first, otherwise ask before leaving
            if (viewModel.showFeatureDetailEditScreen.value) {
                viewModel.showOrHideEditScreen(false)
            } else if (viewModel.showStandAloneAttachmentsScreen.value.first == true) {
                viewModel.hideStandAloneAttachmentsScreen()
            } else {
                viewModel.showExitConfirmationDialog(onBack)
            }
        }
    }

}
