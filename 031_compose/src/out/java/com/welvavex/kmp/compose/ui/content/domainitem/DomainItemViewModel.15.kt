/*
 * Turns repository list items into card display items for child domain items, and runs the
 * document-signature action flow for the current domain item. Card text comes from the helper's
 * card-config body content, with each group of non-empty display names joined by " • ". The
 * signature flow checks connectivity, saves pending edits behind a progress view and waits for the
 * signature screen's result. It dispatches the action event only when that result is positive.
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
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel (
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    val domainItemId: Long,
    val applicationScope: CoroutineScope,
    val dismissAlertDialog:() -> Unit,
    val updateToleranceAttributeUiState:(Boolean, AnnotatedString, () -> Unit) -> Unit
): ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Builds one card. A missing card config falls back to a default CardConfig, and missing
     * titles, subtitles or rows give an empty string or empty list instead of null.
     */
    private fun buildChildDomainItemListDisplayItem(
        domainItemListItem: DomainItemListItem
    ):DomainItemListDisplayItem{
        val cardConfigBodyContent = configurableDomainItemHelper.getCardConfigBodyContent(
            domainItem = domainItemListItem.domainItem,
            cardConfig = domainItemListItem.cardConfig ?: CardConfig(),
            formDefinitionId = domainItemListItem.formDefinition._id
        )
        // For example, title names "Pump" and "A1" give "Pump • A1".
        val title = cardConfigBodyContent.titles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
        val description = cardConfigBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
        // Rows with no non-empty names are dropped, so there can be fewer details than rows.
        val details = cardConfigBodyContent.rows?.mapNotNull {
            it.notEmptyDisplayNames?.joinToString(" • ")
        } ?: persistentListOf()
        val badges = domainItemBadges(domainItemListItem.isDraft, cardConfigBodyContent.badges)
        val photoURL = getOpenInWebAppUrl(domainItemListItem.domainItem)
        val cardFooter = configurableDomainItemHelper.parseCardFooter(domainItemListItem)
        // Elvis binds tighter than &&, so this is (showViewOnMap ?: false) && geometry != null. A
        // null card config or a missing geometry hides the map option.
        val showViewOnMap = domainItemListItem.cardConfig?.showViewOnMap?:false && domainItemListItem.geometry!=null

        return  DomainItemListDisplayItem(
                domainItemId = domainItemListItem.id,
                title = title,
                body = description,
                details = details,
                isDraft = domainItemListItem.isDraft,
                isUnSynced = domainItemRepository.isDomainItemUnsynced(domainItemListItem.domainItem),
                badges = badges.toPersistentList(),
                relatedItemType = domainItemListItem.relatedItemType,
                domainItemTypeId = domainItemListItem.domainItemTypeId,
                itemTypeId = domainItemListItem.classificationId,
                photoURI = photoURL,
                showViewOnMap = showViewOnMap,
                viewState = cardFooter,
                domainDateModified = domainItemListItem.domainItem?.lastupdated
            )
    }

    /**
     * Returns at once, because all the work runs in applicationScope instead of a view-model
     * scope.
     */
    private fun handleDocumentSignatureAction(
        action: ActionDisplayItem,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?) {

        applicationScope.launch {
            // When offline, only the internet dialog is shown, and nothing is saved or opened.
            if (!connectivityUtil.isConnected.value) {
                dialogDelegate.showInternetConnectionRequiredDialog()
                return@launch
            }

            // Save pending changes while blocking the UI, before opening the signature screen
            updateSyncProgressView(
                syncProgessViewState.value.copy(
                    text(SharedRes.strings.loading_text),
                    true,
                    null,
                    false
                ),
                null,
                null
            )
            // Runs before the route is built, so the signature screen opens only after this call
            // returns.
            onSaveEvent(
                showValidation = true,
                showProgress = true,
                closeOnSave = true
            )

            var navPath = "/document-signature-state-screen"
            // Each call adds one query parameter. The route carries the item id and the action's
            // description as ACTION_NAME.
            navPath = navPath.addQueryParamToRoutePath("DOMAIN_ID", domainItemId.toString())
            navPath = navPath.addQueryParamToRoutePath("ACTION_NAME", action.description)
            val result = onNavigateForResult(navPath)

            // Cleared before the result check, so a cancelled signature never leaves the progress
            // view showing.
            updateSyncProgressView(syncProgessViewState.value.copy(
                "",
                false,
                null,
                false
            ), null, null)
            // Only false or null stops here. Any other result, such as true or an object, goes on.
            if (result == false || result == null) return@launch

            // Dispatches the action with true and passes on the same navigation callbacks.
            onUiEvent(AttributeEditorUiEvent.DomainItemActionEvent(action.id, true),onNavigate,onNavigateForResult)
        }
    }

}
