/*
 * Holds the display data for a domain item's details header and works out which quick actions that
 * header offers. Quick-action lists are decoded from JSON strings into QuickActionConfig with
 * kotlinx.serialization. A non-null gisFeatureId takes precedence and uses a built config.
 * Otherwise the classification's own config string is used, with empty lists as the fallback.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.Immutable
import com.welvavex.data.FeatureType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions3DModelConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionsGisFeatureItemConfig
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import kotlinx.collections.immutable.ImmutableList
import kotlinx.serialization.json.Json
import tables.domain.DomainItemClassification

@Immutable
data class DetailsHeader(
    val title: String,
    val description: String,
    val details: ImmutableList<String>,
    val isLocalDraft: Boolean = false,
    val badges: ImmutableList<DomainItemBadge>,
    val domainItemId: Long? = null,
    val gisFeatureId: String? = null,
    val domainItemClassification: DomainItemClassification? = null,
    val type: FeatureType? = null,
    val isDomainItemContextHeader: Boolean = false,
    val openInWebAppUrl: String? = null,
    val isUnsynced: Boolean = false,
    val shouldShowHierarchy: Boolean = false,
    val isDetailsMultiLine: Boolean = false,
    val dateText: String? = null,
    val imagePath: String? = null
) {
    fun getQuickActionConfig(isOpenInWebSupported: Boolean): QuickActions {
        // This branch returns before the classification is read, so a header with both ids gets
        // GIS feature actions.
        gisFeatureId?.let {
            return Json.decodeFromString<QuickActionConfig>(
                QuickActionsGisFeatureItemConfig.buildConfig(
                    isOpenInWebSupported
                )
            ).run {
                QuickActions(detailActions)
            }
        }
        // A null classification or config string gives three empty lists and so no actions; a
        // non-null string that is not valid JSON makes decoding throw.
        val quickActionConfig = domainItemClassification?.quickActionConfig?.let {
            Json.decodeFromString<QuickActionConfig>(it)
        } ?: QuickActionConfig(emptyList(), emptyList(), emptyList())
        // The context header uses the domainItemContextActions list, while any other header uses
        // detailActions.
        return QuickActions(
            if(isDomainItemContextHeader) quickActionConfig.domainItemContextActions else quickActionConfig.detailActions
        )
    }

    fun get3dModelsQuickActions(): QuickActions {
        val config = QuickActions3DModelConfig.config
        // The domainItemContextActions list is returned whatever isDomainItemContextHeader holds.
        return Json.decodeFromString<QuickActionConfig>(config).run {
            QuickActions(domainItemContextActions)
        }
    }
}
