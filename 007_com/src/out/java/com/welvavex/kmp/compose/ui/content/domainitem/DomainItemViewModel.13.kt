/*
 * Builds the display data for a domain item screen. It turns related domain items into list rows
 * with a sync flag, groups those rows by domain item type into related-item sections, and reads
 * the quick action configuration stored on a classification. The row builder's output can be fed
 * straight into the grouping extension.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.internal.StabilityInferred
import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.viewmodel.ViewModel

@StabilityInferred(parameters = 0)
class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Returns null when the map has no entry for the attribute's definition id, but an empty list
     * when the entry exists and is empty. Items for which the helper yields no list item are
     * dropped.
     */
    private suspend fun getTypeViewDomainItemDisplayItems(
        domainItemDataHelper: DomainItemDataHelperInterface,
        relatedDomainItems: Map<String, List<DomainItemDisplayItem>>,
        aui: AttributeUiState
    ): PersistentList<DomainItemListDisplayItem>? {
        relatedDomainItems[aui.attributeDefinitionId]?.let { domainItems ->
            return domainItems.mapNotNull { relatedDomainItem ->
                val domainItem = relatedDomainItem.domainItem
                val domainItemListItem = domainItemDataHelper.getChildDomainItemListItem(domainItem)
                domainItemListItem?.let {
                    val displayItem = buildChildDomainItemListDisplayItem(it)
                    // A related GeoServices feature that has edits counts as unsynced
                    it.domainItem?.let{ domainItem ->
                        val editsData = if(domainItem.relateditemtype == "GeoServices"){
                            domainItemRepository.featureDomainItemHasEdits(domainItem)
                        }else{
                            false
                        }
                        displayItem.copy(isUnsynced = it.isUnsynced() || editsData)
                    } ?: displayItem.copy(isUnsynced = it.isUnsynced())
                }
            }.toPersistentList()
        } ?: return null
    }

    /**
     * Null and empty receivers both give an empty list. Rows without a type id are discarded.
     * Groups keep first-seen order, so type ids A, B, A give two sections: A with two rows, then B
     * with one.
     */
    fun PersistentList<DomainItemListDisplayItem>?.toRelatedDomainItemDisplayItem(domainItemAttributeType: DomainItemAttributeType): PersistentList<RelatedDomainItemDisplayItem> {
        if (this.isNullOrEmpty())
            return persistentListOf()
        return this.filter { it.domainItemTypeId != null }.groupBy {
            it.domainItemTypeId!!
        }.map { (domainItemTypeId, relatedItems) ->
            RelatedDomainItemDisplayItem(
                title = relatedItems.first().title.ifBlank { relatedItems.first().description },
                domainItemTypeDescription = configCache.domainItemTypeCache.get(domainItemTypeId)?.description,
                attributeType = domainItemAttributeType,
                displayItems = relatedItems
            )
        }.toPersistentList()
    }

    /**
     * For the "assetToInspect" column, the first "WOC" classification row is used and the id
     * argument is ignored. Otherwise a null id falls back to the global current classification id.
     */
    fun getQuickActionConfig(domainItemDataHelper: DomainItemDataHelperInterface, classificationId: String?, columnName: String): QuickActionConfig {
        val currentClassification = if (columnName == "assetToInspect") {
            configDatabase.domainItemClassificationQueries.findByShortCode(
                "WOC"
            ).executeAsList()[0]
        }else {
            domainItemDataHelper.getDomainItemClassificationById(
                classificationId ?: GlobalState.currentClassificationId.orEmpty()
            )
        }
        // A missing classification or missing config text yields a config of three empty lists.
        // Malformed JSON makes the decoder throw.
        return currentClassification?.quickActionConfig?.let {
            Json.decodeFromString(QuickActionConfig.serializer(), it)
        } ?: QuickActionConfig(emptyList(), emptyList(), emptyList())
    }


}
