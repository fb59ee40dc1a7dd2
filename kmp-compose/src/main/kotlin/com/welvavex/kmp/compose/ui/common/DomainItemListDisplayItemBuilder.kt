/*
 * Builds the display model for one card in a domain item list from a DomainItemListItem, its card
 * configuration, the GIS creation permission and the active activity types. build is the entry
 * point: it gets the card body content from the helper, joins its titles, subtitles and rows into
 * text, prepends a project line when needed, collects badges through getDomainItemBadges, decides
 * whether the map action is offered, and packs it all into a DomainItemListDisplayItem. The object
 * keeps no state between calls, so the two public helpers can also be called on their own.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.runtime.internal.StabilityInferred

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CardConfig
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.theme.draftBadgeBackgroundColor
import com.welvavex.kmp.compose.theme.draftBadgeBorderColor
import com.welvavex.kmp.compose.theme.statusBadgeBackground
import com.welvavex.kmp.compose.theme.statusBadgeText
import com.welvavex.kmp.compose.theme.tertiaryBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.ui.content.module.CardBodyContent
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RowItem
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.model.DomainItemSyncStatus

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json

@StabilityInferred(parameters = 1)
object DomainItemListDisplayItemBuilder {

    /**
     * Suspends only for the classification cache lookup, which happens only when GIS creation is
     * not allowed; canCreateDomainItemFromGIS is read once, at its current value.
     */
    suspend fun build(
        configCacheInterface: ConfigCacheInterface,
        domainItemRepository: DomainItemRepositoryInterface,
        configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
        domainItemListItem: DomainItemListItem,
        canCreateDomainItemFromGIS: StateFlow<Boolean>,
        activityTypes: ImmutableList<ActivityTypeDisplayItem>
    ): DomainItemListDisplayItem {

        val onDemandLoadingSupported = domainItemRepository.supportsOnDemandLoading()
        val cardConfigBodyContent = getCardConfigBodyContent(configurableDomainItemHelper, domainItemListItem)

        // Display names are joined with " • ", so titles "A" and "B" become "A • B"; when titles
        // or their name list are null the title is an empty string.
        val title = cardConfigBodyContent.titles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
        val description = cardConfigBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
        // Each row yields one detail line, and rows whose name list is null are dropped by
        // mapNotNull rather than turned into empty lines.
        val details = cardConfigBodyContent.rows?.mapNotNull {
            it.notEmptyDisplayNames?.joinToString(" • ")
        } ?: persistentListOf()

        // A mutable copy lets the project line be inserted without changing details.
        val extDetails = details.toMutableList()

        // The project line is added only when some activity type has the id "ALL_ACTIVITY_TYPES"
        // and the item holds a String under "Project". It goes in at index 0, so "Project: X"
        // (with a localized label) comes before every configured row.
        if (activityTypes.any { it.classificationId == "ALL_ACTIVITY_TYPES" }) {
            val projName = domainItemListItem.domainItem?.get("Project") as? String
            if (projName != null) {
                extDetails.add(0, "${text(SharedRes.strings.project)}: $projName")
            }
        }

        val domainBadges = getDomainItemBadges(cardConfigBodyContent, domainItemListItem)

        val cardFooterDetails = configurableDomainItemHelper.parseCardFooter(domainItemListItem)
        // Any value under "cw_url" that is not a String leaves the link null.
        val openInWebAppUrl = domainItemListItem.domainItem?.get("cw_url") as? String
        // Without GIS creation rights, the classification's quick action config decides whether the map action is shown
        val showViewOnMap: Boolean =
            if (!canCreateDomainItemFromGIS.value) {
                // The async is awaited at once, so the lookup runs in sequence; coroutineScope
                // only bounds it to this call.
                coroutineScope {
                    val classification =
                        async { configCacheInterface.domainItemClassificationCache.get(domainItemListItem.classificationId) }.await()
                    // A missing classification or config string falls back to a config with empty
                    // action lists. Malformed JSON makes decodeFromString throw, which fails the
                    // whole build.
                    val quickActionConfig = classification?.quickActionConfig?.let {
                        Json.decodeFromString(QuickActionConfig.serializer(), it)
                    } ?: QuickActionConfig(
                        listActions = listOf(),
                        detailActions = listOf(),
                        domainItemContextActions = listOf()
                    )

                    quickActionConfig.showViewOnMap
                }
            } else domainItemListItem.geometry != null
        // A null classificationId becomes an empty string, and a null sync status counts as
        // "SYNCED". Any status string that is not a DomainItemSyncStatus name makes valueOf throw.
        return DomainItemListDisplayItem(
            domainItemId = domainItemListItem.id,
            title = title,
            description = description,
            details = extDetails,
            isUnsynced = domainItemRepository.isDomainItemUnsynced(domainItemListItem.domainItem),
            isDraft = domainItemListItem.isDraft,
            badges = domainBadges.toPersistentList(),
            relatedItemType = domainItemListItem.relatedItemType,
            domainItemTypeId = domainItemListItem.domainItemTypeId,
            classificationId = domainItemListItem.classificationId.orEmpty(),
            openInWebAppUrl = openInWebAppUrl,
            showViewOnMap = showViewOnMap,
            cardFooter = cardFooterDetails,
            cardRow = cardConfigBodyContent.toPropertiesList(),
            syncStatus = DomainItemSyncStatus.valueOf(domainItemListItem.domainItem?.syncStatus ?: "SYNCED"),
            supportsOnDemandLoading = onDemandLoadingSupported
        )
    }

    /**
     * Items without a card config use a default CardConfig(); the form definition id is passed so
     * the helper can resolve fields.
     */
    fun getCardConfigBodyContent(configurableDomainItemHelper: ConfigurableDomainItemHelperInterface, domainItem: DomainItemListItem): CardBodyContent {
        return configurableDomainItemHelper.getCardConfigBodyContent(
            domainItem = domainItem.domainItem,
            cardConfig = domainItem.cardConfig ?: CardConfig(),
            formDefinitionId = domainItem.formDefinition._id
        )
    }

    /**
     * isLocalDraft comes from the list item's own flag and isDraft from the status id "DRAFT".
     * Both can be true, which yields two draft badges.
     */
    fun getDomainItemBadges(cardBodyContent: CardBodyContent, domainItem: DomainItemListItem): List<DomainItemBadge> {
        return domainItemBadges(
            isLocalDraft = domainItem.isDraft,
            isDraft = domainItem.domainItem?.domainitemstatus_id == "DRAFT",
            cardRowBadges = cardBodyContent.badges
        )
    }

    private fun domainItemBadges(
        isLocalDraft: Boolean,
        isDraft: Boolean,
        cardRowBadges: CardRow?,
    ): List<DomainItemBadge> {
        // Badge order is fixed: configured badges in card item order, then the local draft badge,
        // then the draft badge.
        return mutableListOf<DomainItemBadge>().apply {
            // Items with a null or blank display name get no badge; missing colors fall back to
            // the tertiary badge colors.
            cardRowBadges?.cardItems?.forEach { cardDisplayItem ->
                if (!cardDisplayItem.displayName.isNullOrBlank()) {
                    add(
                        DomainItemBadge(
                            text = cardDisplayItem.displayName,
                            textColor = cardDisplayItem.foregroundColor ?: tertiaryBadgeText,
                            backgroundColor = cardDisplayItem.backgroundColor ?: tertiaryBadgeBackground
                        )
                    )
                }
            }
            // Only the draft badges set a border color, which sets them apart from the configured
            // badges.
            if (isLocalDraft) add(
                DomainItemBadge(
                    text = text(SharedRes.strings.local_draft),
                    textColor = tertiaryBadgeText,
                    backgroundColor = draftBadgeBackgroundColor,
                    borderColor = draftBadgeBorderColor
                )
            )
            if (isDraft) add(
                DomainItemBadge(
                    text = text(SharedRes.strings.draft),
                    textColor = statusBadgeText,
                    backgroundColor = statusBadgeBackground,
                    borderColor = statusBadgeBackground
                )
            )
        }
    }
}
