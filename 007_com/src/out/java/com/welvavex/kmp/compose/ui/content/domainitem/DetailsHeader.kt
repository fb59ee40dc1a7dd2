/*
 * Holds the immutable data shown at the top of a details view and chooses which quick actions it
 * offers. Both methods decode a JSON QuickActionConfig with kotlinx Json and wrap one of its
 * action lists in QuickActions. A GIS feature id takes precedence over the classification, and
 * otherwise the context-header flag selects the list. No state is shared between calls, so they
 * may run in any order.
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
    val gisFeatureId: Long? = null,
    val domainItemClassification: DomainItemClassification? = null,
    val type: FeatureType? = null,
    val isDomainItemContextHeader: Boolean = false,
    val openInWebAppUrl: String? = null,
    val isUnsynced: Boolean = false,
    val shouldShowHierarchy: Boolean = false,
    val isDetailsMultiLine: Boolean = false
) {
    /**
     * Decodes on every call, so a malformed JSON string throws a SerializationException here
     * rather than at construction.
     */
    fun getQuickActionConfig(isOpenInWebSupported: Boolean): QuickActions {
        // A non-null gisFeatureId wins even when a classification is set, and
        // isDomainItemContextHeader is then ignored.
        return if (gisFeatureId != null) {
            val quickActionConfig = Json.decodeFromString<QuickActionConfig>(
                QuickActionsGisFeatureItemConfig.buildConfig(isOpenInWebSupported = isOpenInWebSupported)
            )
            QuickActions(quickActionConfig.detailActions)
        } else {

            // Without a classification config, fall back to an empty one
            val quickActionConfig = domainItemClassification?.quickActionConfig?.let { value ->
                Json.decodeFromString<QuickActionConfig>(value)
            } ?: QuickActionConfig(emptyList(), emptyList(), emptyList())

            QuickActions(
                if (isDomainItemContextHeader) {
                    quickActionConfig.domainItemContextActions
                } else {
                    quickActionConfig.detailActions
                }
            )
        }
    }

    /**
     * Uses no header field; the result depends only on QuickActions3DModelConfig.config.
     */
    fun get3dModelsQuickActions(): QuickActions {
        val quickActionConfig =
            Json.decodeFromString<QuickActionConfig>(QuickActions3DModelConfig.config)
        return QuickActions(quickActionConfig.domainItemContextActions)
    }
}
