/*
 * Shows one domain item for viewing or creation. It gets a DomainItemViewModel from Koin with the
 * route values and passes it to the other DomainItemContent overload, together with navigation
 * callbacks and a save callback. A back press opens the view model's exit-confirmation dialog and
 * hands it onBack. onBack starts a sync on syncScope, then leaves the screen. It returns a
 * DomainItemResult only when the item is saved and has no unsaved changes. Saving waits for
 * onSave, then returns the result or falls back to onBack.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackHandler
import moe.tlaster.precompose.navigation.Navigator
import org.koin.core.parameter.parametersOf

@Suppress("detekt:LongMethod")
object DomainItemScreen {

    const val title = "Domain Item"

    const val route = "/domain-item"

    /**
     * Keys for the route's query values; DomainItemContent receives the values already parsed, not
     * these keys.
     */
    const val ROUTE_QUERY_IS_CREATE = "isCreate"
    const val ROUTE_QUERY_INTERNAL_DOMAIN_ITEM_ID = "internalId"
    const val ROUTE_QUERY_PARENT_DOMAIN_ITEM_ID = "parentDomainItemInternalId"
    const val ROUTE_QUERY_DATA = "navModel"

    // Outlives the screen, so a sync started on leaving is not cancelled with the composition.
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Lets the content suspend until the pushed route's screen returns its result.
     */
    private fun createNavigateForResultFun(
        navigator: Navigator
    ): suspend (String) -> Any? = { routeString ->
        navigator.navigateForResult(routeString)
    }

    /**
     * Two lookups: first the custom field page whose id matches the selected tab, then the
     * attribute whose columnName equals that page's attributeUIStateColumnName. It yields null if
     * either collection is null or nothing matches.
     */
    private fun AttributesUiState.getSelectedAttributeForDisplayGroup(
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?
    ): AttributeUiState? {
        val selectedCustomFieldPage = customFieldPages?.find { customFieldPage ->
            customFieldPage.id == selectedDisplayGroupItem?.id
        }
        return domainItemAttributes?.values?.find { attribute ->
            attribute.columnName == selectedCustomFieldPage?.attributeUIStateColumnName
        }
    }

    @Composable
    fun DomainItemContent(
        modifier: Modifier = Modifier,
        isCreate: Boolean,
        internalId: Long? = null,
        parentDomainItemId: Long? = null,
        dataString: String? = null,
        navigator: Navigator
    ) {
        // Runs in the composable body, so it logs on every recomposition, not just once.
        info(
            "DomainItemScreen composing " +
                "isCreate: $isCreate " +
                "internalId: $internalId " +
                "parentDomainItemId: $parentDomainItemId"
        )
        val scope = rememberCoroutineScope()
        val viewModel = koinViewModel(DomainItemViewModel::class) {
            // Passed by position, so this order is the order the Koin definition receives them.
            parametersOf(
                isCreate,
                internalId,
                dataString,
                parentDomainItemId
            )
        }
        val onNavigateForResult: suspend (String) -> Any? = remember {
            createNavigateForResultFun(navigator)
        }
        // Kept in state, so the same lambda survives recomposition; the content gets
        // onNavigate.value.
        val onNavigate: MutableState<(String) -> Unit> = remember {
            mutableStateOf<(String) -> Unit>({ routeString -> navigator.navigate(routeString) })
        }

        // Keyed on Unit, so it runs once per entry into composition, and recomposition never
        // creates a second new item.
        LaunchedEffect(Unit) {
            if (viewModel.isCreate) {
                viewModel.onCreateNewDomainItem()
            }
        }

        // Related item types that are not classification domains
        val externalRelatedItemTypes: Set<String> = setOf(
            "Classification:CWI",
            "Classification:CWW",
            "Classification:CWSR"
        )

        // The set is rebuilt on each composition, but remember compares keys with equals, so equal
        // sets keep the lambda.
        val onBack = remember(scope, viewModel, navigator, externalRelatedItemTypes) {
            {
                info("SYNC: disposing DomainItemScreen -- - starting autosync")
                // The sync runs only when domainItemData is non-null. It is launched before
                // navigating so it continues after this screen is gone.
                syncScope.launch {
                    viewModel.domainItemData?.let { viewModel.syncDomainItem() }
                }
                val isDomainItemSaved =
                    viewModel.domainItemUiState.value.isDomainItemSaved
                val unsavedChanges =
                    viewModel.domainItemUiState.value.unsavedChanges
                // Both flags are nullable, and null does not pass. For example, isDomainItemSaved
                // true with unsavedChanges null leads to goBackWith(null).
                if (isDomainItemSaved == true && unsavedChanges == false) {
                    val newDomainItemId = viewModel.domainItemData?.internalid
                    val isExternalDomainItem =
                        externalRelatedItemTypes.contains(viewModel.domainItemData?.relateditemtype)
                    // The second value is true for any relateditemtype outside the set, including
                    // a null type.
                    navigator.goBackWith(
                        result = DomainItemResult(
                            newDomainItemId,
                            !isExternalDomainItem
                        )
                    )
                } else {
                    navigator.goBackWith(null)
                }
            }
        }

        // The system back action does not leave the screen directly. The dialog decides whether
        // onBack runs.
        BackHandler {
            viewModel.showExitConfirmationDialog(onBack)
        }

        DomainItemContent(
            viewModel = viewModel,
            onNavigate = onNavigate.value,
            onNavigateForResult = onNavigateForResult,
            modifier = modifier,
            isCreate = isCreate,
            {
                // This uses the composition scope, so leaving the screen during onSave cancels the
                // rest of this block.
                scope.launch {
                    viewModel.onSave()
                    // Read after onSave returns, so the result reflects the save just done.
                    if (viewModel.domainItemUiState.value.isDomainItemSaved == true) {
                        val domainItemData = viewModel.domainItemData
                        navigator.goBackWith(
                            result = DomainItemResult(
                                domainItemData?.internalid,
                                !externalRelatedItemTypes.contains(domainItemData?.relateditemtype)
                            )
                        )
                    } else {
                        // onBack reads the state again, syncs, and returns to the previous screen.
                        onBack()
                    }
                }
            }
        )
    }
}
