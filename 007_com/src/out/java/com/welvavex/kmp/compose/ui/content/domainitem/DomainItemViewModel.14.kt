/*
 * Turns repository list items into display items for child item cards, and runs the document
 * signature step for an action on the item with id domainItemId.
 * buildChildDomainItemListDisplayItem asks the helper for the card body and joins each group of
 * non-empty names with a bullet. It then adds badges from domainItemBadges, which puts a local
 * draft badge after the row's own badges. handleDocumentSignatureAction runs in an IO coroutine:
 * it checks connectivity, shows a loading state, saves, waits for the signature route's result,
 * clears the loading state and only then fires the action event.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString
import com.welvavex.data.repository.domainitem.CardConfig
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.theme.draftBadgeBackgroundColor
import com.welvavex.kmp.compose.theme.draftBadgeBorderColor
import com.welvavex.kmp.compose.theme.tertiaryBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    private val domainItemId: Long,
    val dismissAlertDialog: () -> Unit,
    val updateToleranceAttributeUiState: (Boolean, AnnotatedString, () -> Unit) -> Unit
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Builds badges from the card row's items. Items whose display name is null or blank are
     * skipped, and missing colors fall back to the tertiary badge colors. A null row or a null
     * item list gives an empty mutable list, so the draft badge can still be added. Example: items
     * named "Open" and " " with isLocalDraft true give two badges, Open and then the draft badge.
     */
    private fun domainItemBadges(isLocalDraft: Boolean, cardRow: CardRow?): List<DomainItemBadge> {
        val domainItemBadges: MutableList<DomainItemBadge> =
            cardRow?.cardItems?.mapNotNull { rowItem ->
                if (rowItem.displayName.isNullOrBlank()) {
                    null
                } else {
                    DomainItemBadge(
                        text = rowItem.displayName,
                        textColor = rowItem.foregroundColor ?: tertiaryBadgeText,
                        background = rowItem.backgroundColor ?: tertiaryBadgeBackground,
                        badgeIcon = rowItem.badgeIcon,
                    )
                }
            }?.toMutableList() ?: mutableListOf()

        if (isLocalDraft) {
            domainItemBadges.add(
                DomainItemBadge(
                    text = SharedRes.strings.local_draft.text(),
                    textColor = tertiaryBadgeText,
                    background = draftBadgeBackgroundColor,
                    border = draftBadgeBorderColor
                )
            )
        }

        return domainItemBadges
    }

    /**
     * Maps one repository list item to a card display item. A missing card config falls back to a
     * default CardConfig, so the helper always receives one.
     */
    private fun buildChildDomainItemListDisplayItem(listItem: DomainItemListItem): DomainItemListDisplayItem {
        val cardBodyContent = configurableDomainItemHelper.getCardConfigBodyContent(
            listItem.domainItem,
            listItem.cardConfig ?: CardConfig(),
            listItem.formDefinition._id
        )
        with(cardBodyContent) {
            // Names are joined with " • ". A null group or a null name list gives an empty string.
            // For example, names A and B give "A • B".
            val domainItemTitle = titles?.notEmptyDisplayNames?.joinToString(" \u2022 ") ?: ""
            val domainItemSubtitle = subtitles?.notEmptyDisplayNames?.joinToString(" \u2022 ") ?: ""
            // Rows whose name list is null are dropped rather than shown as empty lines, and a
            // null rows list becomes an empty list.
            val childRows: List<String> =
                rows?.mapNotNull { it.notEmptyDisplayNames?.joinToString(" \u2022 ") } ?: persistentListOf()
            // showViewOnMap needs both the config flag set to true and a geometry; a null config
            // counts as false. The draft flag feeds both isLocalDraft and the badge list.
            return DomainItemListDisplayItem(
                id = listItem.id,
                title = domainItemTitle,
                subtitle = domainItemSubtitle,
                rows = childRows,
                isLocalUnsynced = domainItemRepository.isDomainItemUnsynced(listItem.domainItem),
                isLocalDraft = listItem.isDraft,
                badges = domainItemBadges(listItem.isDraft, cardBodyContent.badges).toPersistentList(),
                domainItemTypeId = listItem.domainItemTypeId,
                classificationId = listItem.classificationId,
                relatedDomainItemTypeName = listItem.relatedItemType,
                openInWebAppUrl = getOpenInWebAppUrl(listItem.domainItem),
                showViewOnMap = listItem.cardConfig?.showViewOnMap == true && listItem.geometry != null,
                footers = configurableDomainItemHelper.parseCardFooter(listItem),
            )
        }
    }

    // Saves the item, opens the signature screen and runs the action once signing returned a result.
    private fun handleDocumentSignatureAction(
        selectedDomainItemAction: ActionDisplayItem,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // Each call builds an IO scope tied to the view model, so the wait for the signature result
        // does not run on the caller's thread.
        val scope = CoroutineScope(viewModelScope.coroutineContext + Dispatchers.IO)
        scope.launch {
            // Without a connection, the dialog is shown and nothing is saved or navigated.
            if (connectivityUtil.isConnected().value.not()) {
                dialogDelegate.showInternetConnectionRequiredDialog()
                return@launch
            }

            // Puts the loading text into a copy of the current progress state with its second
            // value set to true, while the save and the signature screen are pending.
            updateSyncProgressView(
                syncProgessViewState.value.copy(
                    SharedRes.strings.loading_text.text(),
                    true,
                    null,
                    false,
                ),
                null,
                null
            )

            // The save runs before the signature route is opened, since the route carries only the
            // item id and the action name.
            onSaveEvent(immediate = true, prompt = true, navigate = true)

            // Builds the signature route with DOMAIN_ID and ACTION_NAME query parameters, then
            // suspends until that screen returns a result.
            val signFormResult = onNavigateForResult.invoke(
                "/document-signature-state-screen".addQueryParamToRoutePath(
                    "DOMAIN_ID",
                    domainItemId.toString()
                ).addQueryParamToRoutePath(
                    "ACTION_NAME",
                    selectedDomainItemAction.description
                )
            )

            // The progress state is reset with empty text and the flag set to false whatever the
            // result, so a cancelled signature does not leave the loading view up.
            updateSyncProgressView(
                syncProgessViewState.value.copy(
                    "",
                    false,
                    null,
                    false,
                ),
                null,
                null
            )

            // Only a result other than false or null continues. For example, true or any other
            // object runs the action.
            if (signFormResult == false || signFormResult == null) {
                return@launch
            }

            // Sends the action event for the selected action id with true, passing on the same
            // navigation callbacks.
            onUiEvent(
                AttributeEditorUiEvent.DomainItemActionEvent(
                    selectedDomainItemAction.id,
                    true
                ),
                onNavigate,
                onNavigateForResult
            )
        }
    }
}
