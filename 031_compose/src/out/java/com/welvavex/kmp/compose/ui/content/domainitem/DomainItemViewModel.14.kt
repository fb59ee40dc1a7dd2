/*
 * Builds the display data for domain item screens: related item lists grouped by type, quick
 * action configuration read from classification records, and badge lists for item cards.
 * getTypeViewDomainItemDisplayItems selects one attribute's related items, turns each into a child
 * list entry and flags unsynced ones. toRelatedDomainItemDisplayItem then groups such a list by
 * domain item type, taking type descriptions from the config cache. getQuickActionConfig decodes
 * stored JSON and falls back to an empty config, while domainItemBadges merges card row badges
 * with a draft badge.
 */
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
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface
) : ViewModel(),
    DbClient,
    SyncProgressListenerInterface {
    /**
     * Returns null when the map has no entry for the attribute's definition id, and an empty list
     * when that entry is empty. Items for which the helper returns no child list entry are dropped
     * by mapNotNull.
     */
    private suspend fun getTypeViewDomainItemDisplayItems(
        domainItemDataHelper: DomainItemDataHelperInterface,
        pRelatedDomainItems: Map<String, List<DomainItemDisplayItem>>,
        aui: AttributeUiState
    ): PersistentList<DomainItemListDisplayItem>? {
        val relatedDomainItems = pRelatedDomainItems[aui.attributeDefinitionId]
        relatedDomainItems?.let { domainItems ->
            return domainItems
                .mapNotNull { domainItemDataHelper.getChildDomainItemListItem(it.domainItem) }
                .map {
                    val domainItemListDisplayItem = buildChildDomainItemListDisplayItem(it)
                    // GeoServices features also count as unsynced when they carry local edits
                    val isGeoServicesUnsynced = if (it.domainItem?.relateditemtype == "GeoServices") {
                        domainItemRepository.featureDomainItemHasEdits(it.domainItem)
                    } else {
                        false
                    }
                    // The flag is set when the item reports itself unsynced or, for GeoServices
                    // features only, when the repository reports edits; any other type relies on
                    // isUnsynced alone.
                    domainItemListDisplayItem.copy(isUnsynced = it.isUnsynced() || isGeoServicesUnsynced)
                }
                .toPersistentList()
        }
        return null
    }


    /**
     * Callable on a null receiver; a null or empty list gives an empty persistent list. Items
     * without a domainItemTypeId are dropped before grouping, and groupBy keeps the order in which
     * each type id first appears.
     */
    fun PersistentList<DomainItemListDisplayItem>?.toRelatedDomainItemDisplayItem(
        domainItemAttributeType: DomainItemAttributeType
    ): PersistentList<RelatedDomainItemDisplayItem> {
        return if (this?.isEmpty() != false) persistentListOf()
        else this.mapNotNull { item -> item.domainItemTypeId?.let { it to item } }
            .groupBy(
                keySelector = { it.first },
                valueTransform = { it.second }
            ).map { (domainItemTypeId, items) ->
                val firstItem = items.first()
                RelatedDomainItemDisplayItem(
                    itemTitle = firstItem.title.ifBlank { firstItem.description },
                    domainItemAttributeType = domainItemAttributeType,
                    domainItemTypeDescription = configCache.getDomainItemTypeCache()[domainItemTypeId]?.description,
                    domainItemDisplayItems = items
                )
            }
            .toPersistentList()
    }

    fun getQuickActionConfig(
        domainItemDataHelper: DomainItemDataHelperInterface,
        classificationId: String?,
        columnName: String
    ): QuickActionConfig {
        return when {
            // This column ignores classificationId and reads the classification with short code
            // WOC; at least one such row must exist, since indexing an empty list throws.
            columnName == "assetToInspect" -> {
                configDatabase.domainItemClassificationQueries.findByShortCode("WOC")
                    .executeAsList()[0].quickActionConfig
            }

            else -> {
                // Otherwise the passed id is used, or the global current classification id when
                // that is null.
                domainItemDataHelper.getDomainItemClassificationById(classificationId
                    ?: GlobalState.getCurrentClassificationId() ?: "")?.quickActionConfig
            }
        }?.let { config ->
            Json.decodeFromString<QuickActionConfig>(config)
        } ?: QuickActionConfig(emptyList(), emptyList(), emptyList())
    }

    private fun domainItemBadges(
        isDraft: Boolean,
        cardRowBadges: CardRow?
    ): List<DomainItemBadge> {
        val badges = mutableListOf<DomainItemBadge>()

        // Card items with a null or blank display name are skipped; missing colors default to the
        // tertiary badge theme colors.
        cardRowBadges?.cardItems?.forEach {
            if (!it.displayName.isNullOrBlank()) {
                badges.add(
                    DomainItemBadge(
                        label = it.displayName,
                        textColor = it.foregroundColor ?: tertiaryBadgeText,
                        backgroundColor = it.backgroundColor ?: tertiaryBadgeBackground,
                        badgeIcon = it.badgeIcon
                    )
                )
            }
        }

        // The draft badge always comes after every card row badge, and it is the only badge that
        // sets a border color.
        if (isDraft) {
            badges.add(
                DomainItemBadge(
                    label = text(SharedRes.strings.local_draft),
                    textColor = tertiaryBadgeText,
                    backgroundColor = draftBadgeBackgroundColor,
                    borderColor = draftBadgeBorderColor
                )
            )
        }

        return badges
    }
}
