/*
 * Turns repository list entries into card display items and runs the document signature flow for
 * one domain item. Card building asks the configurable helper for the card's body content, folds
 * it into joined text lines and badges, and adds sync, map and footer data. The signature flow
 * checks connectivity, shows a loading state, saves, waits for a result from the signature screen,
 * clears the loading state and only then sends the action event.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString
import com.welvavex.data.repository.domainitem.CardConfig
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * domainItemId names the item that the signature route is built for, and the two callbacks let the
 * UI layer own dialog and error state.
 */
class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    private val domainItemId: Long,
    val dismissAlertDialog: () -> Unit,
    val updateToleranceAttributeUiState: (
        open: Boolean,
        errorMessage: AnnotatedString,
        onDismissAction: (() -> Unit)?
    ) -> Unit = { _, _, _ -> }
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private fun buildChildDomainItemListDisplayItem(domainItemListItem: DomainItemListItem): DomainItemListDisplayItem {
        with(configurableDomainItemHelper) {
            // A missing cardConfig falls back to a default CardConfig here, so body content is
            // still built for items with no card settings.
            val cardConfigBodyContent =
                getCardConfigBodyContent(
                    domainItem = domainItemListItem.domainItem,
                    cardConfig = domainItemListItem.cardConfig ?: CardConfig(),
                    formDefinitionId = domainItemListItem.formDefinition._id
                )
            // Each part is joined with " • ", so titles ["A", "B"] give "A • B". Null titles or
            // null names give an empty string, not null.
            val topLine = cardConfigBodyContent.titles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
            val titleLine = cardConfigBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
            // Rows whose names are null are dropped rather than shown as blank lines, and null
            // rows give an empty list.
            val bodyLines =
                cardConfigBodyContent.rows?.mapNotNull { it.notEmptyDisplayNames?.joinToString(" • ") } ?: persistentListOf()
            // Draft state is passed along with the configured badges, so drafts can carry an extra
            // badge.
            val badges = domainItemBadges(domainItemListItem.isDraft, cardConfigBodyContent.badges)

            val menuUrl = getOpenInWebAppUrl(domainItemListItem.domainItem)
            val cardFooter = configurableDomainItemHelper.parseCardFooter(domainItemListItem)

            // The map flag needs both a cardConfig with showViewOnMap set and a non-null geometry.
            // A missing cardConfig gives false here even though the body used defaults.
            return DomainItemListDisplayItem(domainItemListItem.id,
                                             topLine,
                                             titleLine,
                                             bodyLines,
                                             domainItemRepository.isDomainItemUnsynced(domainItemListItem.domainItem),
                                             domainItemListItem.isDraft,
                                             badges.toPersistentList(),
                                             domainItemListItem.relatedItemType,
                                             domainItemListItem.domainItemTypeId,
                                             domainItemListItem.classificationId,
                                             menuUrl,
                                             domainItemListItem.cardConfig?.showViewOnMap == true && domainItemListItem.geometry != null,
                                             cardFooter)
        }
    }

    // Saves the item, opens the document signature screen and runs the action once a result comes back.
    private fun handleDocumentSignatureAction(
        action: ActionDisplayItem,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?
    ) {
        val job = SupervisorJob()
        // Work runs on Dispatchers.IO in a scope of its own, not in the view model's scope.
        val applicationScope = CoroutineScope(job + Dispatchers.IO)
        applicationScope.launch {
            // Without a connection the user sees a dialog and nothing is saved or opened.
            if (!connectivityUtil.isConnected.value) {
                dialogDelegate.showInternetConnectionRequiredDialog()
                return@launch
            }
            updateSyncProgressView(
                syncProgressViewState =
                    syncProgessViewState.value.copy(
                        text(SharedRes.strings.loading_text),
                        true,
                        null,
                        false
                    ),
                syncSnackbarState = null,
                syncStatus = null
            )

            // The item is saved before the screen opens, so the signature screen works on stored
            // data.
            onSaveEvent(hideLoader = true, isFabButtonClicked = true, navigateBackAfterSave = true)

            // The route gets DOMAIN_ID first and then ACTION_NAME, which is the action's
            // description.
            val unSyncedDomainRoute = addQueryParamToRoutePath(route = "/document-signature-state-screen",
                                                               queryParamName = "DOMAIN_ID",
                                                               queryParamValue = domainItemId.toString())
            // This suspends until the signature screen returns a result.
            var result = onNavigateForResult(
                addQueryParamToRoutePath(
                    route = unSyncedDomainRoute,
                    queryParamName = "ACTION_NAME",
                    queryParamValue = action.description
                )
            )
            // The loading state is cleared whatever the result was.
            updateSyncProgressView(
                syncProgressViewState =
                    syncProgessViewState.value.copy("", false, null, false),
                syncSnackbarState = null,
                syncStatus = null
            )
            // Any non-null result other than false runs the action. For example, true or a route
            // value triggers it, while false or null skips it.
            if (result != false && result != null)
                onUiEvent(AttributeEditorUiEvent.DomainItemActionEvent(action.id, true), onNavigate, onNavigateForResult)
        }

    }


}
