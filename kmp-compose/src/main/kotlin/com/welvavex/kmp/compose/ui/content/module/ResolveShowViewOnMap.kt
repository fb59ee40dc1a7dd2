/*
 * Looks up the cached classification of a list item and decodes its quick action JSON into a
 * QuickActionConfig. It then writes that config's showViewOnMap flag into the caller's boolean
 * reference.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json

private suspend fun ModuleViewModel.resolveShowViewOnMap(
        domainItemListItem: DomainItemListItem,
        showViewOnMap: Ref.BooleanRef
    ) {
        // The async block is awaited straight away, so the lookup runs in sequence. coroutineScope
        // returns only after the reference has been set.
        coroutineScope {
            async {
                configCacheInterface.domainItemClassificationCache.get(domainItemListItem.classificationId)
            }.await().let { domainItemClassification ->
                // Fall back to an empty config when the classification has none
                domainItemClassification?.quickActionConfig?.let { quickActionConfigJson ->
                    Json.decodeFromString<QuickActionConfig>(quickActionConfigJson)
                } ?: QuickActionConfig(emptyList(), emptyList(), emptyList())
            }.also { quickActionConfig ->
                showViewOnMap.element = quickActionConfig.showViewOnMap
            }
        }
    }
