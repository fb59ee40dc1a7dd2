package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.theme.draftBadgeBackgroundColor
import com.welvavex.kmp.compose.theme.draftBadgeBorderColor
import com.welvavex.kmp.compose.theme.tertiaryBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /** Builds the child list display items related to the given attribute, flagging unsynced ones. */
    private suspend fun getTypeViewDomainItemDisplayItems(
        domainItemDataHelper: DomainItemDataHelperInterface,
        pRelatedDomainItems: Map<String, List<DomainItemDisplayItem>>,
        aui: AttributeUiState
    ): PersistentList<DomainItemListDisplayItem>? {
        // Null means the attribute has no entry at all, which differs from an empty list when
        // every child was dropped below.
        val items = pRelatedDomainItems[aui.attributeDefinitionId] ?: return null
        return items.mapNotNull { item ->
            val domainItem = item.domainItem
            // Children the helper cannot resolve are dropped, so the result can be shorter than
            // the related list.
            val domainItemListItem = domainItemDataHelper.getChildDomainItemListItem(domainItem) ?: return@mapNotNull null
            val childDisplayItem = buildChildDomainItemListDisplayItem(domainItemListItem)
            // Only items related as "GeoServices" ask the repository for pending feature edits;
            // other children count as unsynced only through isUnsynced().
            val spatialUnsynced = if (domainItemListItem.domainItem?.relateditemtype == "GeoServices") {
                domainItemRepository.featureDomainItemHasEdits(domainItemListItem.domainItem)
            } else false
            val isChildUnsynced = domainItemListItem.isUnsynced() || spatialUnsynced
            childDisplayItem.copy(isUnsynced = isChildUnsynced)
        }.toPersistentList()
    }

    /**
     * Groups the display items by domain item type id and wraps each group in a
     * [RelatedDomainItemDisplayItem], labelled with the first item's title (or its description when blank).
     */
    fun PersistentList<DomainItemListDisplayItem>?.toRelatedDomainItemDisplayItem(
        domainItemAttributeType: DomainItemAttributeType
    ): PersistentList<RelatedDomainItemDisplayItem> {
        if (this.isNullOrEmpty()) return persistentListOf()
        // Items without a type id fall out of every group, which keeps the later non-null
        // assertions from throwing.
        val grouped = this.filter { it.domainItemTypeId != null }
            .groupBy { it.domainItemTypeId!! }
        val displayItems = ArrayList<RelatedDomainItemDisplayItem>()

        // groupBy keeps keys in first-seen order and never makes an empty group, so first() always
        // has an element.
        for ((_, list) in grouped) {
            val sample = list.first()
            val typeLabel = sample.title.ifBlank { sample.description }
            // The icon is the cached type's description, and stays null when the type is not in
            // the cache.
            val domainItemType = configCache.domainItemTypeCache.get(sample.domainItemTypeId!!)
            val displayItem = RelatedDomainItemDisplayItem(
                type = typeLabel,
                domainItemAttributeType = domainItemAttributeType,
                startingIcon = domainItemType?.description,
                domainItemList = list
            )
            displayItems.add(displayItem)
        }
        return displayItems.toPersistentList()
    }

    /**
     * Reads the classification with short code "WOC" when [columnName] is "assetToInspect",
     * otherwise the given or current classification, and returns its [QuickActionConfig];
     * falls back to an empty config.
     */
    fun getQuickActionConfig(
        domainItemDataHelper: DomainItemDataHelperInterface,
        classificationId: String?,
        columnName: String
    ): QuickActionConfig {
        // For "assetToInspect" the passed classificationId is ignored.
        val classification = if (columnName == "assetToInspect")
            configDatabase.domainItemClassificationQueries
                .findByShortCode("WOC").executeAsList()[0]
        else domainItemDataHelper.getDomainItemClassificationById(
            classificationId ?: GlobalState.currentClassificationId ?: ""
        )
        // A missing classification or a null config string yields a config of three empty lists.
        return classification?.quickActionConfig?.let {
            Json.decodeFromString(QuickActionConfig.serializer(), it)
        } ?: QuickActionConfig(emptyList(), emptyList(), emptyList())
    }


    /** Builds the configured badges; the draft badge is appended for drafts. */
    private fun domainItemBadges(
        isDraft: Boolean,
        cardRowBadges: CardRow?,
    ): List<DomainItemBadge> {
        val incomingBadges = ArrayList<DomainItemBadge>()
        // Entries with a null or blank displayName get no badge, and missing colours use the
        // tertiary defaults.
        cardRowBadges?.cardItems?.forEach { item ->
            if (!item.displayName.isNullOrBlank()) {
                incomingBadges.add(
                    DomainItemBadge(
                        text = item.displayName,
                        foregroundColor = item.foregroundColor ?: tertiaryBadgeText,
                        backgroundColor = item.backgroundColor ?: tertiaryBadgeBackground,
                        icon = item.badgeIcon
                    )
                )
            }
        }
        // The draft badge is added after the configured badges, so it always comes last.
        if (isDraft) {
            incomingBadges.add(
                DomainItemBadge(
                    text = SharedRes.strings.local_draft.text(),
                    foregroundColor = tertiaryBadgeText,
                    backgroundColor = draftBadgeBackgroundColor,
                    border = draftBadgeBorderColor
                )
            )
        }
        return incomingBadges
    }

}
